/*
 * Request parameters holding client location, ISP, routing IP, an integer type, and a demo-test
 * flag with optional interface and instance ids.
 */
package com.privilin.hmcp.beans;

public class RequestSpecialInfo implements IParameter {

    public String clientCity;

    public int type;


    // 是否为demo接入测试
    public boolean demoTest = false;
    public Integer demoTestInterfaceId;
    public Integer demoTestInstanceId;

    public String clientProvince;
    public String clientISP;
    public String routingIp;
}
