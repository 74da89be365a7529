/*
 * Holds the cloud id, living id and push stream URL of a living request; toString prints all
 * three, each in single quotes.
 */
package com.privilin.hmcp.beans;

/**
 * Parameters of the start (219) and stop (223) living requests.
 */
public class LivingParameters implements IParameter {
    public String cid;
    public String livingId;
    public String pushStreamUrl;

    @Override
    public String toString() {
        return "LivingParameters{" +
                "cid='" + cid + '\'' +
                ", livingId='" + livingId + '\'' +
                ", pushStreamUrl='" + pushStreamUrl + '\'' +
                '}';
    }
}
