/*
 * Plain public-field holder for ids, a code, and a file's name, size, type and md5.
 */
package com.privilin.hmcp.cloud;

public class OrderBean {
    public String bid;
    public String code;
    public String cid;
    public String md5;
    public String type;
    public String fileName;
    public long fileSize;
    public String fileType;
}
