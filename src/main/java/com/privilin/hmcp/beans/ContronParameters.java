/*
 * Stream types, location, ISP, routing IP, pin and input method type sent in the control request.
 */
package com.privilin.hmcp.beans;

import java.util.List;

public class ContronParameters implements IParameter {
    // control接口请求的参数
    public List<String> streamingTypes ;
    public String masterId;
    public String clientProvince;
    public String pin ;
    public String clientCity;
    public String clientISP;
    public int imeType ;
    public String routingIp;
}
