package com.privilin.hmcp.beans;

/**
 * Envelope of a message on the access or transfer socket. ack 0 is a message for the app; any
 * other value acknowledges the SDK message with the same mid. type is a MessageType ordinal.
 */
public class Message {
    public String from;
    public String to;
    public String payload;
    public String mid;
    public String uid;
    public int ack;
    public int type;

    @Override
    public String toString() {
        return "Message{" +
                "from='" + from + '\'' +
                ", to='" + to + '\'' +
                ", payload='" + payload + '\'' +
                ", mid='" + mid + '\'' +
                ", uid='" + uid + '\'' +
                ", ack=" + ack +
                ", type=" + type +
                '}';
    }
}
