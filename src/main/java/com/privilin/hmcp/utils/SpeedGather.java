/*
 * Turns a growing cumulative length into speed samples, one each time at least gather milliseconds
 * have passed since the previous sample. It then summarises them as an average, a one-sided spread
 * below the average, and quarter and median picks. myStd sorts the sample list in place, so
 * getQuarter and getMedian return order statistics only after it has run.
 */
package com.privilin.hmcp.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SpeedGather {
    private static final String TAG = "SpeedGather";
    private int gather;
    private long realTime, totalLen = 0;
    private List<Float> realSpeeds;
    private URLInfo info;


    public SpeedGather(int gather, long realTime, URLInfo info) {
        super();
        this.gather = gather;
        this.realTime = realTime;
        this.info = info;
        realSpeeds = new ArrayList<Float>();
    }

    public float avg() {
        float sum = 0;
        for (Float item : realSpeeds) {
            sum = sum + item;
        }
        // Float division, so an empty list gives NaN rather than throwing.
        return sum / realSpeeds.size();
    }

    public float getSpeed(float avg, float std) {
        return avg;
    }

    public float myStd(float avg) {
        int pre = info.skipNumber;
        Collections.sort(realSpeeds);
        // Example: sorted samples 1, 2, 3, 4, 10, 12 with skipNumber 3 and avg 5 add 5 - 4 = 1 for
        // the 4, then stop at 10 with n = 1, giving 1. The result stays 0 if no sample below the
        // average follows the skipped ones, or if none reaches the average.
        float sum = 0;
        float ans = 0;
        // 跳过前pre个值后，累计低于平均值部分的偏差，遇到不低于平均值的值时求均值
        for (int i = pre; i < realSpeeds.size(); i++) {
            float value = realSpeeds.get(i);
            if (value >= avg) {
                int n = i - pre;
                if (n >= 1)
                    ans = sum / n;
                break;
            }
            sum = sum + (avg - value);
        }
        return ans;
    }

    public List<Float> getList() {
        return realSpeeds;
    }


    public float getQuarter() {
        // Takes index size / 4 of the current order, so 12 samples give index 3. An empty list
        // throws IndexOutOfBoundsException.
        return realSpeeds.get(realSpeeds.size() / 4);
    }

    public float getMedian() {
        return realSpeeds.get(realSpeeds.size() / 2);
    }

    public String getListString() {
        StringBuilder sb = new StringBuilder();
        for (Float item : realSpeeds) {
            sb.append(",").append(item);
        }
        return sb.toString();
    }

    public void speedTest(long lapTime, long totalLen) {
        long currGather = lapTime - realTime;
        // Calls before gather ms have passed are ignored and do not move the reference time or
        // length.
        if (currGather >= gather) {
            long lastLen = this.totalLen;
            this.totalLen = totalLen;
            this.realTime = lapTime;
            // Length gained per second, divided by 1000. For example, 500,000 more units over 500
            // ms gives 500000 / 0.5 / 1000 = 1000.
            float ans = (totalLen - lastLen) / (currGather / 1000f) / 1000f;
            realSpeeds.add(ans);
            LogUtils.i(TAG, "CloudTest>> speed_test_time(" + gather + "): " + (long) ans);
        }
    }

    public static class URLInfo {
        public String url = "https://speedtest.example/saas_test_20M.data";
        public int playTime = 3;
        public int skipNumber = 3;
        public float peakRateCoefficient = 1f;
        public float standardDeviationCoefficient = 0.8f;
        public float speedCoefficient = 1f;
    }
}
