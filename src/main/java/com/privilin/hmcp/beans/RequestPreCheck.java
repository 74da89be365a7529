/*
 * Pre-check result that by default allows the request and has an empty message.
 */
package com.privilin.hmcp.beans;

public class RequestPreCheck {

    public boolean requestAllow = true;

    public String msg = "";

    public RequestPreCheck() {
        requestAllow = true;
        msg = "";
    }
}
