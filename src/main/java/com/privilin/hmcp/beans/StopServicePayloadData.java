/*
 * Stop-service data: cid, start and end times as strings, an end-time text and a type code.
 */
package com.privilin.hmcp.beans;

public class StopServicePayloadData extends Payload {

    public String cid;
    public String startTime;
    public String endTime;
    public String endTimeText;
    public int type;

}
