/*
 * Common envelope for websocket messages whose data field has the type T. Subclasses override
 * dataIsValid to check their own payload.
 */
package com.privilin.hmcp.beans;

public abstract class BaseWsMessage<T> {
    public String type;
    public String cid;
    public String bid;
    public String mid;
    public T data;

    @Override
    public String toString() {
        return "BaseWsMessage{" +
                "type='" + type + '\'' +
                ", cid='" + cid + '\'' +
                ", bid='" + bid + '\'' +
                ", mid='" + mid + '\'' +
                ", data=" + data +
                '}';
    }

    /**
     * The base accepts any data, including null; ClipBoardWsMessage replaces this with a real
     * check.
     */
    public boolean dataIsValid() {
        return true;
    }
}
