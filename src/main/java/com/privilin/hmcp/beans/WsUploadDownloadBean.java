/*
 * Type, code, package name and a list of file names, all public, with no accessors.
 */
package com.privilin.hmcp.beans;

import java.util.ArrayList;

public class WsUploadDownloadBean {

    public String type;
    public String code;
    public String package_name;
    public ArrayList<String> fileNames;
}
