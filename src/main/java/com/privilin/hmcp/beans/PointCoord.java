package com.privilin.hmcp.beans;

import java.util.List;

/**
 * One key-mapping point: screen position (x, y) and stick radius (rx, ry) and speed (sp), the key
 * it stands for, an optional fn key, and for macro keys the points it runs through. type 3 is the
 * fire button, 4 the view (sight) area.
 */
public class PointCoord {
    public float x;
    public float y;
    public float rx;
    public float ry;
    public float sp;
    public int keyCode;
    public int toKeyCode;
    public int fnKeyCode;
    public int type;
    public String buttonName;
    public boolean isFn;
    public List<PointCoord2> pointList;

    public PointCoord() {
    }

    @Override
    public String toString() {
        return "x = " + x + ", y = " + y + ", rx = " + rx + ", ry = " + ry + ", sp = " + sp
                + ", keyCode = " + keyCode + ", toKeyCode = " + toKeyCode + ", fnKeyCode = " + fnKeyCode
                + ", type = " + type + ", buttonName = " + buttonName + ", isFn = " + isFn
                + ", pointList = " + pointList;
    }
}
