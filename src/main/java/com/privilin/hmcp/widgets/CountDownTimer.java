package com.privilin.hmcp.widgets;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.privilin.hmcp.beans.ReportTimer;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.utils.JsonUtil;

/**
 * 倒计时器：每隔 countDownInterval 回调一次 onTick，倒计时结束时回调 onFinish。
 * 创建、执行、取消都会上报到 Countly。
 */
public abstract class CountDownTimer {
    private static final int MSG = 1;
    /**
     * The interval in millis that the user receives callbacks
     */
    private final long mCountdownInterval;
    private String mTag;
    /**
     * millisInFuture表示总时长,countDownInterval表示时间间隔(想要获取回调的时间间隔)
     */
    private final long mMillisInFuture;
    /**
     * boolean representing if the timer was cancelled
     */
    private boolean mCancelled = false;

    /**
     * @param millisInFuture    The number of millis in the future from the call to {@link #start()}
     *                          until the countdown is done and {@link #onFinish()} is called.
     * @param countDownInterval The interval along the way to receive
     *                          {@link #onTick(long)} callbacks.
     */
    public CountDownTimer(long millisInFuture, long countDownInterval) {
        mMillisInFuture = millisInFuture;
        mCountdownInterval = countDownInterval;
        mTag = getClass().getSimpleName();
    }

    /**
     * Cancel the countdown.
     */
    public final synchronized void cancel() {
        // handleMessage checks this flag under the same lock, so a message that has already left
        // the queue is still dropped after cancel.
        mCancelled = true;
        // 从消息队列中移除所有未发送的消息
        mHandler.removeMessages(MSG);
        CountlyUtil.recordErrorEventRaw(JsonUtil.toJsonString(new ReportTimer(mTag, hashCode() + "", mMillisInFuture, false, ReportTimer.Action.CANCEL)));
    }

    /**
     * Start the countdown.
     */
    public synchronized final CountDownTimer start() {
        mCancelled = false;
        // A zero or negative duration calls onFinish synchronously inside start. No message is
        // sent and no CREATE event is reported.
        if (mMillisInFuture <= 0) {
            onFinish();
            return this;
        }

        // elapsedRealtime():自从该系统启动以来的毫秒数，包括深度睡眠时间
        mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisInFuture;
        // 从消息池里取Message对象，而不是new Message()
        mHandler.sendMessage(mHandler.obtainMessage(MSG));
        CountlyUtil.recordErrorEventRaw(JsonUtil.toJsonString(new ReportTimer(mTag, hashCode() + "", mMillisInFuture, false, ReportTimer.Action.CREATE)));
        return this;
    }

    /**
     * Callback fired on regular interval.
     *
     * @param millisUntilFinished The amount of time until finished.
     */
    public abstract void onTick(long millisUntilFinished);

    /**
     * Callback fired when the time is up.
     */
    public abstract void onFinish();

    /**
     * 结束时间
     */
    private long mStopTimeInFuture;

    /**
     * Handler() binds to the looper of the thread that constructs the timer, so onTick and
     * onFinish run there. The first message has no delay, so onTick fires right after start.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // 与 start()/cancel() 使用同一把锁，保证取消状态与回调一致
            synchronized (CountDownTimer.this) {
                if (mCancelled) {
                    CountlyUtil.recordErrorEventRaw(JsonUtil.toJsonString(new ReportTimer(mTag, CountDownTimer.this.hashCode() + "", mMillisInFuture, false, ReportTimer.Action.CANCEL)));
                    return;
                }

                // mStopTimeInFuture结束时间，减去当前时间就是剩余时间
                final long millisLeft = mStopTimeInFuture - SystemClock.elapsedRealtime();
                // 倒计时到了，回调 finish，并结束
                if (millisLeft <= 0) {
                    CountlyUtil.recordErrorEventRaw(JsonUtil.toJsonString(new ReportTimer(mTag, CountDownTimer.this.hashCode() + "", mMillisInFuture, false, ReportTimer.Action.EXECUTE)));
                    onFinish();
                } else {
                    // elapsedRealtime():自从该系统启动以来的毫秒数，包括深度睡眠时间
                    long lastTickStart = SystemClock.elapsedRealtime();
                    onTick(millisLeft);

                    // onTick 本身花费的时间
                    long tickDuration = SystemClock.elapsedRealtime() - lastTickStart;

                    long delay;
                    // Example: with 300 ms left, a 1000 ms interval and an onTick that took 50 ms,
                    // the next message comes in 250 ms and lands on the stop time.
                    if (millisLeft < mCountdownInterval) {
                        // 剩余时间不足一个间隔，直接延迟到结束
                        delay = millisLeft - tickDuration;
                        if (delay < 0) {
                            delay = 0;
                        }
                    } else {
                        // Example: with a 1000 ms interval and an onTick that took 2500 ms, the
                        // delay goes -1500, then -500, then 500. Missed ticks are skipped rather
                        // than queued.
                        delay = mCountdownInterval - tickDuration;

                        // special case: user's onTick took more than interval to
                        // complete, skip to next interval
                        while (delay < 0) {
                            delay += mCountdownInterval;
                        }
                    }

                    // 向 Message 队列添加信息，让其延迟 delay 长度时间
                    sendMessageDelayed(obtainMessage(MSG), delay);
                }
            }
        }
    };
}
