/*
 * Keeps at most one countdown timer per string tag in a static map and uses one of them to keep a
 * CID cache expiry time fresh in shared preferences. createCidCacheTimer starts an effectively
 * endless timer whose every tick writes now plus the interval as the expiry. cancel(tag, context)
 * writes the expiry once more from the stored interval before stopping the timer. newTimer cancels
 * any timer under the same tag before starting a new one, and a finished timer removes itself
 * through cancel.
 */
package com.privilin.hmcp.utils;

import android.content.Context;

import com.privilin.hmcp.Constants;
import com.privilin.hmcp.widgets.CountDownTimer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CountDownUtil {


    /**
     * Map key of the CID cache refresh timer; prepareCancel writes the expiry only for this tag.
     */
    public static final String CID_CACHE_TIMER="cidCacheTimer";


    /**
     * Tick period in milliseconds, so the expiry is rewritten every ten seconds while the timer
     * runs.
     */
    private static final long CID_COUNT_DOWN_INTERVAL=10*1000;

    private static final String  TAG ="CountDownUtil";

    /**
     * Shared by all callers; entries leave it through cancel, cancelAll or a timer finishing.
     */
    private static Map<String, CidCacheTimer> mCountdownMap = new HashMap<>();


    /**
     * Passes ticks and the finish on to its listener while one is set; cancel clears the listener,
     * so any callback arriving after cancellation reaches nobody.
     */
    private static class CidCacheTimer extends CountDownTimer {
        CountDownListener listener;
        String tag;

        CidCacheTimer(long millisInFuture, long countDownInterval, String tag,
                      CountDownListener listener) {
            super(millisInFuture, countDownInterval);
            this.listener = listener;
            this.tag = tag;
        }

        @Override
        public void onFinish() {
            if (listener != null) {
                listener.onFinish();
            }
            // Drops this finished timer from the map so the tag can be used again.
            CountDownUtil.cancel(tag);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (listener != null) {
                listener.onTick(millisUntilFinished);
            }
        }
    }

    /**
     * cidCacheInterval is in seconds; zero or negative values are logged and no timer is started.
     */
    public static void createCidCacheTimer(Context context, long cidCacheInterval){
        if (cidCacheInterval<=0) {
            LogUtils.e(TAG, "cidCacheInterval wrong value: "+cidCacheInterval);
            return;
        }
        LogUtils.d(TAG, "createCidCacheTimer(): --- "+cidCacheInterval+"s");
        // Long.MAX_VALUE as the duration means the timer in practice never finishes, so only a
        // cancel stops the refreshing.
        newTimer(Long.MAX_VALUE, CID_COUNT_DOWN_INTERVAL, CID_CACHE_TIMER, new CountDownListener() {
            @Override
            public void onFinish() {
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Example: an interval of 300 gives an expiry 300000 ms after this tick, so the
                // expiry keeps moving forward while the timer runs.
                long expireTime=System.currentTimeMillis() + (cidCacheInterval*1000);//单位换算成毫秒级，再+当前系统时间
                DataUtils.getSharedInstance(context.getApplicationContext()).putPreferences(
                        DataUtils.CID_CACHE_EXPIRE_TIME,
                        expireTime);
                LogUtils.d(TAG, "cidCacheTimer onTick:  --- "+toDateStr(expireTime));
            }
        });
    }



    public static void newTimer(long millisInFuture, long countDownInterval,
                                String tag, CountDownListener listener) {
        // Stops and drops any earlier timer with this tag, so two timers never share one map
        // entry.
        cancel(tag);
        CidCacheTimer timer = new CidCacheTimer(millisInFuture, countDownInterval, tag,
                listener);
        mCountdownMap.put(tag, timer);
        start(tag);
    }

    private static void start(String tag) {
        // Only called right after put, so the lookup always finds the timer.
        mCountdownMap.get(tag).start();
    }

    public static void cancel(String tag) {
        if (mCountdownMap.containsKey(tag) && mCountdownMap.get(tag) != null) {
            LogUtils.d(TAG, tag+" cancel");
            mCountdownMap.get(tag).cancel();
            // With tag cleared, a later onFinish from this stopped timer, if it still fires, calls
            // cancel(null) and cannot remove a newer timer registered under the same tag.
            mCountdownMap.get(tag).listener = null;
            mCountdownMap.get(tag).tag = null;
            mCountdownMap.remove(tag);
        }
    }

    /**
     * Refreshes the CID expiry first, then stops the timer, so the cache stays valid for one full
     * interval after stopping.
     */
    public static void cancel(String tag, Context context) {
        prepareCancel(tag, context);
        cancel(tag);
    }

    private static void prepareCancel(String tag, Context context) {
        if (mCountdownMap.containsKey(tag) && mCountdownMap.get(tag) != null) {
            if(tag.equals(CID_CACHE_TIMER)){
                // Interval in seconds from preferences, falling back to
                // Constants.DEFAULT_CID_CACHE_INTERVAL when none is stored.
                long cidCacheInterval = DataUtils.getSharedInstance(context.getApplicationContext()).
                        getPreferences(DataUtils.CID_CACHE_INTERVAL, Constants.DEFAULT_CID_CACHE_INTERVAL);
                // A non-positive interval leaves the stored expiry unchanged.
                if(cidCacheInterval>0){
                    long expireTime=System.currentTimeMillis() + (cidCacheInterval*1000);//单位换算成毫秒级，再+当前系统时间
                    DataUtils.getSharedInstance(context.getApplicationContext()).putPreferences(
                            DataUtils.CID_CACHE_EXPIRE_TIME,
                            expireTime);
                    LogUtils.d(TAG, tag+"update expireTime: " + " --- " + toDateStr(expireTime));
                }
            }
        }
    }



    public static void cancelAll(){
        for (Map.Entry<String, CidCacheTimer> entry : mCountdownMap.entrySet()) {
            CidCacheTimer value = entry.getValue();
            value.cancel();
        }
        // Cleared once after the loop, since removing entries inside the loop would modify the map
        // while iterating it.
        mCountdownMap.clear();
    }

    public interface CountDownListener {
        void onTick(long millisUntilFinished);

        void onFinish();
    }

    public static String toDateStr(long millis){
        // A new formatter per call, using the device's default time zone; e.g. 0 gives 1970-01-01
        // 08:00:00 in UTC+8.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        Date curDate = new Date(millis);
        return formatter.format(curDate);
    }
}
