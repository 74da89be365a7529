/*
 * Serializable description of one resolution option. It holds an id, a name, the resolution, peak
 * bit rate, bit rate, frame rate, and defaultChoice and close values. Every field is a string
 * except frameRate.
 */
package com.privilin.hmcp.beans;

import java.io.Serializable;

public class ResolutionInfo implements Serializable {

    public String id;

    public String name;

    public String resolution;

    public String peakBitRate;

    public int frameRate;

    public String bitRate;

    public String defaultChoice;

    public String close;

    @Override
    public String toString() {
        // frameRate is an int but prints inside quotes like the string fields.
        return "ResolutionInfo{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", resolution='" + resolution + '\'' +
                ", peakBitRate='" + peakBitRate + '\'' +
                ", frameRate='" + frameRate + '\'' +
                ", bitRate=' " + bitRate + '\'' +
                ", defaultChoice='" + defaultChoice + '\'' +
                ", close='" + close + '\'' +
                '}';
    }
}
