/*
 * Singleton that decides whether to run a ping probe and drives a PingTask with the chosen
 * parameters. Callers set a context, a cloud id and optionally a PingPara, then call start. start
 * gates on the cloud id and a gray percentage, hands the context and parameters to the task, and
 * registers this manager as its failure callback. On failure it stops and releases the task. If
 * the failed run used a custom host (type 1), it retries once with a new task and default
 * parameters, keeping the same gray percentage.
 */
package com.privilin.hmcp.utils.ping;

import android.content.Context;
import android.text.TextUtils;

import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.websocket.WebSocketConnection;

public class PingManager implements PingCallback {
    private static final String TAG = "NetPingManager";

    /**
     * Creates the single instance on the first call, locking on the class only while the field is
     * still null.
     */
    public static PingManager getInstance() {
        if (mPingManager == null) {
            synchronized (PingManager.class) {
                if (mPingManager == null) {
                    mPingManager = new PingManager();
                }
            }
        }
        return mPingManager;
    }

    private static PingManager mPingManager = null;
    private Context mContext;
    private PingPara mPingPara;
    private String mCloudId;
    private PingTask mPingTask = new PingTask();

    private PingManager() {
    }

    /**
     * With this default of 0, a PingPara left at its defaults never passes isEnable, so pinging
     * stays off unless the parameters raise pingGrayPercent.
     */
    final static int PING_GRAY_ENABLE_PERCENT = 0; // 1-100, 小于等于0时禁用ping
    final static int PING_COUNTS_DEFAULT = 15;
    final static int PING_COUNTS_MIN = 1;
    final static int PING_COUNTS_MAX = 60;
    final static int PING_INTERVAL_DEFAULT = 1000;
    final static String PING_HOST_DEFAULT = "www.baidu.com";

    /***********************************Public*************************************************************/

    /**
     * 开始探测
     */
    public void start() {
        LogUtils.e(TAG + " " + WebSocketConnection.TAG, "ping start");
        // 是否满足ping的条件，总有不满足的时候，比如灰度
        final PingPara para = getPingPara();
        final boolean isEnable = isEnable(para);
        if (!isEnable) {
            return;
        }
        mPingTask.setContext(mContext);
        mPingTask.start(para);
        mPingTask.setPingCallback(this);
    }

     /**
     * 停止探测
     */
    public void stop() {
        LogUtils.e(TAG + " " + WebSocketConnection.TAG, "ping stop");
        mPingTask.stop();
        mPingTask.setPingCallback(null);
    }

    public void release() {
        LogUtils.e(TAG + " " + WebSocketConnection.TAG, "ping release");
        mPingTask.release();
    }

    public PingResult getPingResult() {
        return mPingTask.getPingResult();
    }

    /**
     * Stores a shallow clone, so later changes to the caller's scalar fields do not alter the
     * stored copy. A null para throws NullPointerException, which this catch does not cover.
     */
    public void setPingPara(PingPara para) {
        try {
            mPingPara = (PingPara) para.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            mPingPara = new PingPara();
        }
    }

    /**
     * 设置cloudId
     *
     * @param id
     */
    public void setCloudId(String id) {
        mCloudId = id;
    }

    public void setContext(Context context) {
        this.mContext = context;
    }

    /**
     * 如果没有传入or远端下发,使用默认配置
     *
     * @return
     */
    private PingPara getPingPara() {
        if (mPingPara == null) { // 如果没有传入或远端下发,使用默认配置
            mPingPara = new PingPara();
        }
        return mPingPara;
    }

    /**
     * 灰度功能，是否需要ping
     *
     * @param para
     * @return
     */
    private boolean isEnable(PingPara para) {
        // Without a cloud id there is nothing to bucket, so pinging is refused before the
        // percentage is looked at.
        if (TextUtils.isEmpty(mCloudId)) {
            LogUtils.d(TAG, "is not enable: cloud id is null");
            return false;
        }
        if (para != null && para.pingGrayPercent > 0) {
            // Buckets the cloud id by hash into 0..99 and enables it when the bucket is below the
            // percent. With pingGrayPercent 30, ids whose |hashCode| % 100 is 0 to 29 ping; a
            // value of 100 or more enables every id.
            if (Math.abs(mCloudId.hashCode()) % 100 < para.pingGrayPercent) {
                return true;
            }
        } else {
            if (para == null) {
                LogUtils.d(TAG, "is not enable: ping para is null");
            } else {
                LogUtils.d(TAG, "is not enable: pingGrayPercent is " + para.pingGrayPercent);
            }
            return false;
        }
        return false;
    }

    @Override
    public void pingFailed(PingPara para) {
        LogUtils.d(TAG, "ping failed and stop, release");
        stop();
        release();
        // 如果默认探测失败不再进行其他ping主机尝试
        // 如果ping主机探测失败，使用默认配置重试
        if (mPingPara == null || mPingPara.type == 0
                || mPingPara.type != 1) {
            return;
        }
        LogUtils.d(TAG, "set default ping para and start");
        final PingPara defaultPara = new PingPara();
        defaultPara.type = 0;
        defaultPara.pingGrayPercent = mPingPara.pingGrayPercent;
        mPingPara = defaultPara;
        mPingTask = new PingTask(); // release是清理，这里重新new
        this.start(); // 重试一次
    }
}
