/*
 * One queue entry: index, rank, time strings and an array of priorities.
 */
package com.privilin.hmcp.beans;

public class CommonPayloadDataQueues {
    public int index;
    public int rank;
    public String time;
    public String timeStr;
    public Integer[] priorities;
}
