/*
 * Maps a joystick offset onto a unit disc. distencePC tests whether the (x, y) offset lies inside
 * radius 1. getPCdistence returns the limited pair as two strings and logs it.
 */
package com.privilin.hmcp.utils;

public class TrackBallUtil {

    /**
     * 判断摇杆滑动的长度是否超出圆盘的范围
     */
    public static boolean distencePC(float x, float y) {
        // A point exactly on the circle, such as (0.6, 0.8), counts as inside.
        double distence = Math.hypot(x, y);
        return distence <= 1.0f;
    }

    /**
     * 获取最终摇杆滑动的范围
     */
    public static String[] getPCdistence(float x, float y) {

        float distencex = 0;
        float distencey = 0;
        int dirx = 1, diry = 1;
        if (x >= 0) {
            dirx = 1;
        } else {
            dirx = -1;
        }
        if (y >= 0) {
            diry = 1;
        } else {
            diry = -1;
        }

        // At the origin both results stay 0, giving "0.0" and "0.0".
        if (x == 0 && y == 0) {

        } else {


            // On an axis each coordinate is only clamped to [-1, 1], so (0, -2.5) becomes (0, -1)
            // and (0.4, 0) is kept.
            if (x == 0 || y == 0) {
                if (Math.abs(x) > 1) {
                    distencex = 1 * dirx;
                } else {
                    distencex = x;
                }
                if (Math.abs(y) > 1) {
                    distencey = 1 * diry;
                } else {
                    distencey = y;
                }
            } else {
                // Off the axes the point is always moved onto the unit circle in the same
                // direction, even when it lies inside. For example, (3, -4) gives xratio 0.75, y =
                // sqrt(1 / 1.5625) = 0.8 and x = 0.6, so the result is (0.6, -0.8).
                float xratio = (float) (Math.abs(x) / Math.abs(y));
                // 利用勾股定理，已知直角三角形的两边长度比和斜边长为1，求两直角边的长度
                distencey = (float) Math.sqrt(1 / (xratio * xratio + 1));
                distencex = xratio * distencey * dirx;
                distencey = distencey * diry;

            }
        }

        String[] result = new String[2];
        result[0] = distencex + "";
        result[1] = distencey + "";
        LogUtils.d("ButtonMapp", "==getPCdistence = " + distencex + "   " + distencey);
        return result;
    }

}
