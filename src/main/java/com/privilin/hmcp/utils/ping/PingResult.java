/*
 * Collects text lines from a ping run and parses its two summary lines. The packet line gives
 * transmitted, received and loss counts, and the rtt line gives min, avg, max and mdev.
 * successAppend appends each line and feeds it to both parsers; errorAppend only records text.
 * Until a valid rtt line arrives the four timings stay at -1, and isValidate and both string forms
 * reflect that.
 */
package com.privilin.hmcp.utils.ping;

import android.text.TextUtils;

import com.privilin.hmcp.utils.LogUtils;

/**
 * ping探测结果
 * 成功时：[min, avg, max, mdev] 有值
 * 失败时：[min, avg, max, mdev] 无值
 */
public class PingResult implements Cloneable {
    private static final String TAG = "PingResult";
    private final static String LINE_SEP = System.getProperty("line.separator");
    /**
     * -1 marks a timing not yet parsed or unreadable; isValidate needs all four above it.
     */
    public double min = -1;//toMillisecond
    public double avg = -1;
    public double max = -1;
    public double mdev = -1;// 平均偏差

    private int packetsTransmitted = 0;
    private int received = 0;
    private int packetLoss = 0;

    /**
     * Every appended line is prefixed with the platform line separator, so non-empty message text
     * starts with a separator.
     */
    private StringBuilder successMsg = new StringBuilder();
    private StringBuilder errorMsg = new StringBuilder();
    private String mDelayString;
    private String mTimeOutString;

    public void successAppend(String msg) {
        this.successMsg.append(LINE_SEP).append(msg);
        checkTimeOut(msg);
        checkDelay(msg);//将avg源数据的值赋值
    }

    public void errorAppend(String msg) {
        this.errorMsg.append(LINE_SEP).append(msg);
    }

    /**
     * Fills min, avg, max and mdev in order from "a/b/c/d", and a non-numeric field becomes -1.
     * "1.670/1.865/2.061/0.195" sets min to 1.670 and mdev to 0.195. Fewer than four fields leave
     * the rest as they were; a fifth field returns false after the first four are already set.
     */
    public boolean parseData(String delay) {
        String[] data = delay.split("/");
        if (data == null || data.length == 0) {
            LogUtils.d(TAG, "delay is null");
            return false;
        }

        //data的顺序 最小值/平均值/最大值/平均偏差
        for (int i = 0; i < data.length; i++) {
            double value = formatDelay(data[i]);
            if (i == 0) {
                min = value;
            } else if (i == 1) {
                avg = value;
            } else if (i == 2) {
                max = value;
            } else if (i == 3) {
                mdev = value;
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * The comparison is strict, so an unparsed -1 fails while 0.0 passes.
     */
    public boolean isValidate() {
        return min > -1 && avg > -1 && max > -1 && mdev > -1;
    }

    /**
     * 有丢包即为失败
     *
     * @return
     */
    public boolean isTimeout() {
        // Example: 15 sent, 14 received and 6.66667% loss gives true. If the loss percentage fails
        // to parse it is 0, and the result is false.
        return packetsTransmitted > received && packetLoss > 0;
    }

    public String getSuccessMsg() {
        return successMsg.toString();
    }

    public String getErrorMsg() {
        return errorMsg.toString();
    }

    public String getDelayMsg() {
        return mDelayString;
    }

    public String getTimeOutMsg() {
        return mTimeOutString;
    }

    /**
     * The copy is shallow, so the clone shares both StringBuilders and appending through one shows
     * in the other.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * toString and toReportString print the same four timings, separated by | and by -
     * respectively; unparsed values show as -1.0.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(min).append("|")
                .append(avg).append("|")
                .append(max).append("|")
                .append(mdev);
        return builder.toString();
    }

    public String toReportString() {
        StringBuilder builder = new StringBuilder();
        builder.append(min).append("-")
                .append(avg).append("-")
                .append(max).append("-")
                .append(mdev);
        return builder.toString();
    }

    /**
     * 拆分延迟信息
     *
     * @param msg
     */
    private void checkDelay(String msg) {
        // 2 packets transmitted, 2 received, 0% packet loss, time 1001ms
        // rtt min/avg/max/mdev = 1.670/1.865/2.061/0.195 ms
        if (!msg.contains("avg")) {
            return;
        }
        // The raw line is kept for getDelayMsg before parsing, so it is stored even when the
        // numbers cannot be read.
        this.mDelayString = msg;
        // Splitting on spaces gives "rtt", "min/avg/max/mdev", "=" and then the values, which is
        // why index 3 is parsed.
        String[] array = msg.split(" ");
        if (array == null || array.length == 0) {
            return;
        }

        // 787.914/814.137/856.682/26.850 ms
        parseData(array[3]);
    }

    private double formatDelay(String delay) {
        if (TextUtils.isEmpty(delay)) {
            return -1;
        }

        try {
            return Double.parseDouble(delay);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return -1;
        }
    }

    // 1 packets transmitted, 1 received, 0% packet loss, time 0ms
    private void checkTimeOut(String timeout) {
        if (!timeout.contains("packet loss")) {
            return;
        }
        this.mTimeOutString = timeout;
        // For "15 packets transmitted, 14 received, 6.66667% packet loss, time 14020ms" the comma
        // split gives four parts, and parts 0, 1 and 2 yield 15, 14 and 7.
        String[] array = timeout.split(",");
        if (array == null || array.length == 0) {
            return;
        }
        // At least four comma parts are required; with fewer, the counters keep their previous
        // values.
        if (array.length > 3) {
            packetsTransmitted = getPacketsTransmitted(array[0]);
            received = getReceived(array[1]);
            packetLoss = getPacketLoss(array[2]);
        }
    }

    /**
     * Takes the first space-separated token after trimming, so " 15 packets transmitted" gives 15
     * and non-numeric text gives 0.
     */
    private int getPacketsTransmitted(String transmitted) {
        if (TextUtils.isEmpty(transmitted)) {
            return 0;
        }
        String[] data = transmitted.trim().split(" ");
        if (data == null || data.length == 0) {
            return 0;
        }
        String str = data[0];

        int val = 0;
        try {
            val = Integer.parseInt(str);
        } catch (NumberFormatException e) {
            val = 0;
        }
        return val;
    }

    /**
     * Same first-token rule, so " 14 received" gives 14.
     */
    private int getReceived(String received) {
        if (TextUtils.isEmpty(received)) {
            return 0;
        }
        String[] data = received.trim().split(" ");
        if (data == null || data.length == 0) {
            return 0;
        }
        String str = data[0];

        int val = 0;
        try {
            val = Integer.parseInt(str);
        } catch (NumberFormatException e) {
            val = 0;
        }
        return val;
    }

    private int getPacketLoss(String loss) {
        if (TextUtils.isEmpty(loss)) {
            return 0;
        }
        String[] data = loss.trim().split(" ");
        if (data == null || data.length == 0) {
            return 0;
        }
        String str = data[0];
        if (TextUtils.isEmpty(str)) {
            return 0;
        }

        int val = 0;
        try {
            if (str.contains("%")) {
                // Strips a trailing percent sign, so "0%" becomes 0. A decimal such as "6.67%"
                // is rounded up to 7, so any loss stays above 0.
                str = str.substring(0, str.length() - 1);
            }
            val = (int) Math.ceil(Double.parseDouble(str));
        } catch (NumberFormatException e) {
            val = 0;
        }
        return val;
    }
}
