/*
 * Result carrying a sign string; toString puts the sign in front of BaseResult's text.
 */
package com.privilin.hmcp.beans;

public class RequestUpdataUIDResult extends BaseResult {

    public String sign;


    @Override
    public String toString() {
        return "sign = " + sign + super.toString();
    }
}
