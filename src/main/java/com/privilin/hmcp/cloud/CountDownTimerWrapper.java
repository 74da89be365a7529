/*
 * Runs one countdown at a time and, when it finishes, passes the value given at start to the
 * subclass's onTimeOut. Starting again cancels the pending countdown first, and cancelling drops
 * it so that no timeout fires.
 */
package com.privilin.hmcp.cloud;

import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.widgets.CountDownTimer;

public abstract class CountDownTimerWrapper<T> {
    private static final String TAG = CountDownTimerWrapper.class.getSimpleName();

    private OrderCountDownTimer mCountDownTimer;

    /**
     * 开始倒计时
     *
     * @param ms millis
     */
    public void startTimeCountDown(long ms, T data) {
        LogUtils.d(TAG, "cloud-file: : start order timer");

        if (mCountDownTimer != null)
            cancelTimeCountDown();

        //开始倒计时
        mCountDownTimer = new OrderCountDownTimer(ms, 100L);
        mCountDownTimer.setData(data);
        mCountDownTimer.start();
    }

    /**
     * 取消定时器
     */
    public void cancelTimeCountDown() {
        LogUtils.d(TAG, "cloud-file: : cancel order timer");
        if (mCountDownTimer == null) {
            return;
        }
        mCountDownTimer.cancel();
        mCountDownTimer = null;
    }

    protected abstract void onTimeOut(T data);

    /**
     * Declared as an inner class so that onFinish can call the enclosing wrapper's onTimeOut with
     * the data stored before start.
     */
    class OrderCountDownTimer extends CountDownTimer {

        OrderCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        private T data;

        public void setData(T data) {
            this.data = data;
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            LogUtils.d(TAG, "cloud-file: : order time out");
            onTimeOut(data);
        }
    }
}
