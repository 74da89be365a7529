/*
 * Picks a polling interval from a config string of "useTime,interval" pairs separated by
 * semicolons, both values in seconds. The constructor parses the pairs into IntervalInfo entries,
 * keeps only valid ones and sorts them by descending useTime. getIntervalTimeByUseTime then
 * returns the interval of the first entry whose threshold the given use time has reached, in
 * milliseconds.
 */
package com.privilin.hmcp.business;

import android.text.TextUtils;

import com.privilin.hmcp.utils.LogUtils;

import java.util.ArrayList;
import java.util.Collections;

public class IntervalUtils {
    //默认轮询间隔
    private final static int DEFAULT_INTERVAL = 60;
    //最小间隔
    private final static int MIN_INTERVAL = 5;
    /**
     * Sorted by descending useTime after construction; the lookup's first-match loop relies on
     * that order to find the largest threshold not above useTime.
     */
    ArrayList<IntervalInfo> intervalInfos = new ArrayList<>();
    private boolean isInitSuccess = false;

    public IntervalUtils(String config) {
        isInitSuccess = initIntervalInfos(config);
    }

    public boolean isInitSuccess() {
        return isInitSuccess;
    }

    /**
     * 根据使用时间获取轮询间隔：取第一个使用时间不大于 useTime 的配置项的间隔（单位：秒），转为毫秒返回；
     * 无匹配项时使用默认间隔，useTime 为负数时直接返回 MIN_INTERVAL（同样转为毫秒）
     *
     * @param useTime 使用时间
     * @return 轮询间隔
     */
    public int getIntervalTimeByUseTime(long useTime) {
        if (useTime < 0)
            return MIN_INTERVAL * 1000;

        // Example with "20,10;10,20;0,60", sorted as 20, 10, 0: useTime 16 skips 20, matches 10
        // and gives 20 s, so 20000 ms; useTime 26 gives 10000 ms; if no threshold is reached, the
        // 60 s default applies.
        int intervalTime = DEFAULT_INTERVAL;
        for (int i = 0; i < intervalInfos.size(); i++) {
            if (useTime >= intervalInfos.get(i).useTime) {
                intervalTime = intervalInfos.get(i).intervalTime;
                break;
            }
        }
        //转毫秒
        intervalTime = intervalTime * 1000;
        return intervalTime;
    }

    /**
     * Segments that fail to parse, have a negative use time or an interval under MIN_INTERVAL are
     * dropped. Returns true only when at least one valid entry remains, so it is false for a null
     * or empty config.
     */
    private boolean initIntervalInfos(String config) {
        if (!TextUtils.isEmpty(config)) {
            String[] strs = config.split(";");
            for (String str : strs) {
                IntervalInfo intervalInfo = new IntervalInfo(str);
                if (intervalInfo.isVaild()) {
                    intervalInfos.add(intervalInfo);
                }
            }
            Collections.sort(intervalInfos);
        }
        return intervalInfos.size() > 0;
    }

    public static void test() {
        //sim config
        String simConfig = "20,10;10,20;0,60";
        IntervalUtils intervalUtils = new IntervalUtils(simConfig);
        LogUtils.d("test", " useTime 6  interval ：" + intervalUtils.getIntervalTimeByUseTime(-1000));
        LogUtils.d("test", " useTime 6  interval ：" + intervalUtils.getIntervalTimeByUseTime(6));
        LogUtils.d("test", " useTime 16  interval ：" + intervalUtils.getIntervalTimeByUseTime(16));
        LogUtils.d("test", " useTime 26  interval ：" + intervalUtils.getIntervalTimeByUseTime(26));
        LogUtils.d("test", " useTime 36  interval ：" + intervalUtils.getIntervalTimeByUseTime(36));
        LogUtils.d("test", " useTime 6  interval ：" + intervalUtils.getIntervalTimeByUseTime(1000));
    }

    static class IntervalInfo implements Comparable {
        private final String TAG = "IntervalUtils";
        /**
         * Both start at -1, so a segment with fewer than two comma parts, or a number that fails
         * to parse, leaves the entry invalid; parts after the second are ignored.
         */
        private int useTime = -1;
        private int intervalTime = -1;

        public IntervalInfo(String str) {
            if (!TextUtils.isEmpty(str)) {
                String strs[] = str.split(",");
                if (null != strs && strs.length > 1) {
                    try {
                        useTime = Integer.parseInt(strs[0]);
                        intervalTime = Integer.parseInt(strs[1]);
                    } catch (Exception e) {
                        LogUtils.e(TAG, e.toString());
                    }
                }
            }
        }

        public boolean isVaild() {
            return useTime >= 0 && intervalTime >= MIN_INTERVAL;
        }

        @Override
        public int compareTo(Object o) {
            if (o instanceof IntervalInfo) {
                return ((IntervalInfo) o).useTime - useTime;
            }
            return 0;
        }
    }
}
