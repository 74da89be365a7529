/*
 * Counts pings and pongs; isNormal holds only while every ping has been answered by a pong.
 */
package com.privilin.hmcp.business;

/**
 * 记录心跳和pong
 */
class WebSocketHeartBeatRecorder {

    private int pingCount;
    private int pongCount;

    void ping(){
        ++pingCount;
    }

    void pong(){
        ++pongCount;
    }

    boolean isNormal(){
        return pingCount == pongCount ;
    }
}
