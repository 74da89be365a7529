package com.privilin.hmcp.beans;

/**
 * Parameters of the pin-code request (220).
 */
public class PinCodeParameters implements IParameter {
    public String cid;

    @Override
    public String toString() {
        return "PinCodeParameters{cid='" + cid + "'}";
    }
}
