/*
 * Speed-test entry with a name, play time and URL; toString quotes playTime even though it is an
 * int.
 */
package com.privilin.hmcp.beans;

public class SpeedTestInfo {
    public String name;

    public int playTime;

    public String url;


    @Override
    public String toString() {
        return "SpeedTestInfo{" +
                "name='" + name + '\'' +
                ", playTime='" + playTime + '\'' +
                ", url='" + url + '\'' +
                '}';
    }
}
