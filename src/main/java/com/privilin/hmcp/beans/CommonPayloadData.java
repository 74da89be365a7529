/*
 * Payload data made up of index, time as a number and as text, a total waiting count, tips, and a
 * list of queue entries.
 */
package com.privilin.hmcp.beans;

import java.util.List;

public class CommonPayloadData extends Payload {
    public int index;
    public int time;
    public String timeStr;
    public int waitTotalNum;
    public String tips;
    public List<CommonPayloadDataQueues> queues;
}
