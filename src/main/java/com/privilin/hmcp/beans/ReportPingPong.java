/*
 * Event payload carrying a ping-pong cost, kept as a string, plus the event version inherited from
 * ReportEventDataVer; toString prints both for logs.
 */
package com.privilin.hmcp.beans;

import java.io.Serializable;

public class ReportPingPong extends ReportEventDataVer implements Serializable {

    public String pingpongCost;

    public ReportPingPong(String pingpongCost) {
        this.pingpongCost = pingpongCost;
    }


    @Override
    public String toString() {
        return "ReportPingPong{" +
                "pingpongCost='" + pingpongCost + '\'' +
                ", eventDataVer='" + eventDataVer + '\'' +
                '}';
    }
}
