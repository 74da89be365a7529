/*
 * Enumerates four WebSocket instance kinds, each holding a numeric code from 1 to 4 that getType
 * maps to a lowercase name; an unmatched code would fall back to "transfer".
 */
package com.privilin.hmcp.business;

public enum WebSocketInstanceType {

    ACCESS(1),
    INPUT(2),
    SCREEN(3),
    TRANSFER(4);

    private int type;

    private WebSocketInstanceType(int type) {
        this.type = type;
    }

    public String getType() {
        switch (type) {
            case 1:
                return "access";
            case 2:
                return "input";
            case 3:
                return "screen";
            case 4:
                return "transfer";
            default:
                return "transfer";
        }
    }
}
