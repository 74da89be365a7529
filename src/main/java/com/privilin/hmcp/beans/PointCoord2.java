package com.privilin.hmcp.beans;

/**
 * A step of a macro key: where to touch, with which key type, for how long and how often.
 */
public class PointCoord2 {
    public float x;
    public float y;
    public int keyType;
    public int runTime;
    public int repeatCount;

    public PointCoord2() {
    }

    @Override
    public String toString() {
        return "PointCoord2{x=" + x + ", y=" + y + ", keyType=" + keyType + ", runTime=" + runTime
                + ", repeatCount=" + repeatCount + '}';
    }
}
