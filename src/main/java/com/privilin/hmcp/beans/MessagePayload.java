package com.privilin.hmcp.beans;

/**
 * A message the SDK itself hands to HmcpPlayerListener.onMessage, e.g. code 101 for an invalid
 * user token.
 */
public class MessagePayload {
    public int code;
    public String uid;
    public String description;

    @Override
    public String toString() {
        return "MessagePayload{" +
                "code=" + code +
                ", uid='" + uid + '\'' +
                ", description='" + description + '\'' +
                '}';
    }
}
