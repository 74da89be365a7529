/*
 * Result that adds an ip, a url and a minimum speed to BaseResult. toString starts with
 * BaseResult's text and then appends url, ip and minimumSpeed in that order.
 */
package com.privilin.hmcp.beans;

public class ResponseSpecialInfo extends BaseResult {

    public String ip;

    public String url;

    public String minimumSpeed;

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append("ResponseSpecialInfo{ ").append(super.toString());
        sb.append(", url = ").append(url);
        sb.append(", ip = ").append(ip);
        sb.append(", minimumSpeed = ").append(minimumSpeed);

        return sb.toString();
    }
}
