package com.privilin.hmcp.utils;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.privilin.hmcp.beans.IMEListMessage;
import com.privilin.hmcp.beans.IMESwitchMessage;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.Map;

/**
 * Shows and hides the local soft keyboard for the hidden input field, and passes the keyboard's
 * height, floating mode and hiding on to one {@link HmKeyBoardListener}.
 */
public class HmIMEManager {
    public static String TAG = "HmIMEManager";

    /** The show request waits this long so a view made visible just before is laid out. */
    private static final long SHOW_DELAY_MS = 100;
    /** A show request this soon after the previous one is a fast (repeated) call. */
    private static final long FAST_CALL_INTERVAL_MS = 500;

    private static volatile HmIMEManager sInstance;

    private int mInputOffset;
    private boolean mShowInput;
    private boolean mFastCall;
    private long mLastShowTime;
    private WeakReference<View> mInputView;
    private Runnable mPendingShow;
    private volatile HmKeyBoardListener mListener;
    private WeakReference<Activity> mListenActivity;

    public interface HmKeyBoardListener {
        /** The keyboard covers heightPx pixels of the window. */
        boolean onKeyBoardShowHeight(int heightPx);

        boolean onKeyBoardHide();

        /** The keyboard floats and covers no fixed strip. */
        void onKeyBoardFlowMode();

        /** Keyboard changes can't be watched. */
        void onError();
    }

    private HmIMEManager() {
    }

    public static HmIMEManager getInstance() {
        if (sInstance == null) {
            synchronized (HmIMEManager.class) {
                if (sInstance == null) {
                    sInstance = new HmIMEManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * The activity of this process that is not paused, read from the ActivityThread's records, or
     * null when there is none or they can't be read.
     */
    public static Activity getGlobleActivity() {
        try {
            Class<?> threadClass = Class.forName("android.app.ActivityThread");
            Object thread = threadClass.getMethod("currentActivityThread").invoke(null);
            Field activitiesField = threadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            Map<?, ?> activities = (Map<?, ?>) activitiesField.get(thread);
            if (activities == null) {
                return null;
            }
            for (Object record : activities.values()) {
                Class<?> recordClass = record.getClass();
                Field pausedField = recordClass.getDeclaredField("paused");
                pausedField.setAccessible(true);
                if (!pausedField.getBoolean(record)) {
                    Field activityField = recordClass.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    return (Activity) activityField.get(record);
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "getGlobleActivity:" + e.getMessage());
        }
        return null;
    }

    /** Pixels added to the keyboard height before it is turned into a share of the picture. */
    public int getInputOffset() {
        return mInputOffset;
    }

    public void setInputOffset(int inputOffset) {
        mInputOffset = inputOffset;
    }

    /** True from the moment the keyboard was brought up until it is hidden. */
    public synchronized boolean isShowInput() {
        return mShowInput;
    }

    /** True when the last show request came within 500 ms of the one before. */
    public synchronized boolean isFastCall() {
        return mFastCall;
    }

    /**
     * Focuses the view and asks the input method for the keyboard, 100 ms later on the view's
     * thread. A request still waiting is replaced.
     */
    public synchronized void showInput(final View view) {
        if (view == null) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        mFastCall = mLastShowTime != 0 && now - mLastShowTime < FAST_CALL_INTERVAL_MS;
        mLastShowTime = now;
        cancelPendingShow();
        mInputView = new WeakReference<>(view);
        mPendingShow = new Runnable() {
            @Override
            public void run() {
                synchronized (HmIMEManager.this) {
                    if (mPendingShow != this) {
                        return;
                    }
                    mPendingShow = null;
                }
                view.setFocusable(true);
                view.setFocusableInTouchMode(true);
                view.requestFocus();
                InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                boolean shown = imm != null && imm.showSoftInput(view, 0);
                LogUtils.d(TAG, "showInput:" + shown);
                synchronized (HmIMEManager.this) {
                    mShowInput = mShowInput || shown;
                }
            }
        };
        view.postDelayed(mPendingShow, SHOW_DELAY_MS);
    }

    /**
     * Drops a waiting show request, hides the keyboard and takes the focus off the input view. If
     * the keyboard was up, the listener hears it hide.
     */
    public void hideInput() {
        View view;
        synchronized (this) {
            cancelPendingShow();
            view = mInputView != null ? mInputView.get() : null;
        }
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            view.clearFocus();
        }
        HmKeyBoardListener listener = mListener;
        if (markHidden() && listener != null) {
            listener.onKeyBoardHide();
        }
    }

    /**
     * Sets the listener and watches the window of the current activity for keyboard height
     * changes (once per activity). Without an activity the listener's onError is called.
     */
    public void setKeyBoardListener(HmKeyBoardListener listener) {
        mListener = listener;
        Activity activity = getGlobleActivity();
        if (activity == null) {
            LogUtils.e(TAG, "setKeyBoardListener: no activity");
            if (listener != null) {
                listener.onError();
            }
            return;
        }
        synchronized (this) {
            if (mListenActivity != null && mListenActivity.get() == activity) {
                return;
            }
            mListenActivity = new WeakReference<>(activity);
        }
        SoftKeyBoardListener.clearVisibleHeight();
        SoftKeyBoardListener.setListener(activity, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShowHeight(int height) {
                synchronized (HmIMEManager.this) {
                    mShowInput = true;
                }
                HmKeyBoardListener l = mListener;
                if (l != null) {
                    l.onKeyBoardShowHeight(height);
                }
            }

            @Override
            public void keyBoardFlowMode() {
                HmKeyBoardListener l = mListener;
                if (l != null) {
                    l.onKeyBoardFlowMode();
                }
            }
        });
    }

    /**
     * The switch-IME list reply as a bean, or null when it does not parse.
     */
    public IMEListMessage toIMEListBean(JSONObject json) {
        return json == null ? null : JsonUtil.fromJson(json.toString(), IMEListMessage.class);
    }

    /**
     * The switch-IME result (event, code, message) as a bean, or null when it does not parse.
     */
    public IMESwitchMessage toIMESwitchBean(JSONObject json) {
        return json == null ? null : JsonUtil.fromJson(json.toString(), IMESwitchMessage.class);
    }

    /**
     * Clears the shown mark; true when it was set, so a hide is reported once.
     */
    synchronized boolean markHidden() {
        boolean wasShown = mShowInput;
        mShowInput = false;
        return wasShown;
    }

    private void cancelPendingShow() {
        View view = mInputView != null ? mInputView.get() : null;
        if (mPendingShow != null && view != null) {
            view.removeCallbacks(mPendingShow);
        }
        mPendingShow = null;
    }
}
