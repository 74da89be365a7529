/*
 * Stores and reads typed settings in one private SharedPreferences file through a process-wide
 * singleton. Writes are queued on a single background thread and committed there in submission
 * order, while reads go straight to the preferences. A read right after a write may therefore
 * still see the old value until the queued task has run. Long string values also send a report
 * event through CountlyUtil before being stored.
 */
package com.privilin.hmcp.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.privilin.hmcp.countly.CountlyUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DataUtils {
    /**
     * volatile so the double-checked creation in getSharedInstance publishes a fully built object.
     */
    private static volatile DataUtils mInstance;
    /**
     * Strings longer than 320 characters are reported before being stored.
     */
    private static final int VALUE_MAX_LEN_TO_REPORT=10*32;
    /**
     * Only the first 120 characters of such a value go into the report.
     */
    private static final int REPORT_LEN=3*40;

    private static final String TAG = "DataUtils";

    private static final String PREFERENCE_NAME = "saas_sdk_preferences";
    /**
     * Static and set once, from the first context passed to getSharedInstance; later contexts are
     * ignored.
     */
    private static SharedPreferences sharedPreferences;
    public static final String SPEED_URL = "speed_url";
    public static final String SPEED_PLAY_TIME = "speed_play_time";
    public static final String ADVERT_NAME = "advert_name";
    public static final String CONFIG_INFO_KEY = "config_info_key";
    public static final String COUNTLY_DEVICE_ID = "countly_device_id";
    public static final String CID_CACHE_EXPIRE_TIME="cid_cache_expire_time";
    public static final String CID_CACHE_INTERVAL="cid_cache_interval";
    /**
     * One worker thread, so queued writes run one at a time in the order they were submitted.
     */
    ExecutorService executorService = Executors.newSingleThreadExecutor();

    //单例模式
    public static DataUtils getSharedInstance(Context context) {
        if (mInstance == null) {
            synchronized (DataUtils.class) {
                if (mInstance == null) {
                    // Runs once, under the class lock, for the first caller only.
                    sharedPreferences = context.getSharedPreferences(
                            PREFERENCE_NAME, Context.MODE_PRIVATE);
                    mInstance = new DataUtils();


                }
            }
        }
        return mInstance;
    }

    /**
     * 向SharedPreferences中写入String类型的值
     */
    public void putPreferences(final String key,final String value) {
        // A null key is dropped without any write.
        if(key==null)return;
      LogUtils.d(TAG, "Thread name1:" + Thread.currentThread().getName());
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                // Example: a 500-character value is stored in full, but the event carries "sp
                // key:", the key and only its first 120 characters.
                if(!TextUtils.isEmpty(value)&&value.length()>VALUE_MAX_LEN_TO_REPORT){
                CountlyUtil.recordEvent("12200","sp key:"+key+",value:"+value.substring(0,REPORT_LEN));
                }
              LogUtils.d(TAG, "Thread name:" + Thread.currentThread().getName());
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString(key, value);
                // commit blocks until written, which here costs only the worker thread, not the
                // caller.
                editor.commit();
            }
        });

    }

    /**
     * 向SharedPreferences中写入int类型的值
     */
    public void putPreferences(final String key, final int value) {
      LogUtils.d(TAG, "Thread name1:" + Thread.currentThread().getName());
        executorService.submit(new Runnable() {
            @Override
            public void run() {
              LogUtils.d(TAG, "Thread name:" + Thread.currentThread().getName());
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt(key, value);
                editor.commit();
            }
        });
    }

    /**
     * 向SharedPreferences中写入long类型的值
     */
    public void putPreferences(final String key, final long value) {
      LogUtils.d(TAG, "Thread name1:" + Thread.currentThread().getName());
        executorService.submit(new Runnable() {
            @Override
            public void run() {
              LogUtils.d(TAG, "Thread name:" + Thread.currentThread().getName());
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putLong(key, value);
                editor.commit();
            }
        });
    }

    /**
     * 从SharedPreferences中获取int数据
     */
    public int getPreferences(String key, int defValues) {
        return sharedPreferences.getInt(key, defValues);
    }

    /**
     * 从SharedPreferences中获取String数据
     */
    public String getPreferences(String key, String defValues) {
        return sharedPreferences.getString(key, defValues);
    }

    /**
     * 从SharedPreferences中获取long数据
     */
    public long getPreferences(String key, long defValues) {
        // Returns defValues when the key has never been written or its write is still queued.
        return sharedPreferences.getLong(key, defValues);
    }

    /**
     * 从SharedPreferences中获取CID关联的值(此接口非通用接口)
     */
    public String getCidPreferences(String key, String defValues) {
        // 仅当存储的CID与key一致时返回其关联的值
        if(key.equals(sharedPreferences.getString("HMCP_CID", defValues))) {
            // Reached when key equals the stored CID; with no CID stored, a key equal to defValues
            // also matches.
            return sharedPreferences.getString("HMCP_CID_VALUE", defValues);
        }
        // Any other key yields defValues.
        return defValues;
    }
}
