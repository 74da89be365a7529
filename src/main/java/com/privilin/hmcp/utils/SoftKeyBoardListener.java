/*
 * Infers soft keyboard show and hide from changes in the window's visible height, measured on
 * every global layout pass of the activity's decor view. All instances share one static last-seen
 * height. The first pass while it is zero only records a baseline, and a drop of more than
 * REFER_HEIGHT pixels reports the keyboard height. A rise of more than REFER_HEIGHT either reports
 * flow mode, when HmIMEManager says input is showing, or just resets the baseline. Only the newest
 * instance per window reacts, as tracked in latestIds.
 */
package com.privilin.hmcp.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * 监听软键盘
 *
 */
public class SoftKeyBoardListener {
    private static final String TAG = "SoftKeyBoardListener";
    //根视图可见高度
    public static int rootViewVisibleHeight;
    private OnSoftKeyBoardChangeListener onSoftKeyBoardChangeListener;
    //定义界面变化参考
    private final int REFER_HEIGHT = 200;

    private View rootView;
    //每个窗口最新创建的监听的序号，窗口上只有它使用共享的可见高度
    private static final Map<View, Integer> latestIds = new WeakHashMap<>();
    /**
     * Incremented once per constructed instance, giving each an id unique in the process for
     * latestIds to compare against.
     */
    private static int count;
    private int id;

    public SoftKeyBoardListener(Activity activity) {
        // With a null activity nothing is registered, so a listener set afterwards is never
        // called.
        if (activity == null) return;
        rootView = activity.getWindow().getDecorView();
        id = ++count;
        latestIds.put(rootView, id);

        // Runs on every layout pass of the window. A newer SoftKeyBoardListener on the same window
        // replaces this one, which then removes its listener at its next layout pass.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (latestIds.get(rootView) != id) {
                    rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    return;
                }
                Rect rect = new Rect();
                // The visible display frame excludes areas covered by system windows such as the
                // soft keyboard, so its height shrinks when the keyboard opens.
                rootView.getWindowVisibleDisplayFrame(rect);
                //当前可见高度
                int visibleHeight = rect.height();

                LogUtils.i(TAG, "键盘视图判断：当前可见高度:" + visibleHeight + ",上次可见高度:" + rootViewVisibleHeight);

                // Zero means no baseline, either at start or after clearVisibleHeight, so this
                // pass only records one.
                if (rootViewVisibleHeight == 0) {
                    rootViewVisibleHeight = visibleHeight;
                    return;
                }
                if (rootViewVisibleHeight == visibleHeight) {
                    return;
                }
                //根据相隔距离超过指定高度来判断软件盘的显示和关闭
                if (rootViewVisibleHeight - visibleHeight > REFER_HEIGHT) {
                    // Example: a baseline of 2000 and a current height of 1200 gives 800, which is
                    // reported and becomes the new baseline. A drop to 1900, only 100, falls
                    // through and leaves the baseline at 2000.
                    int keyBoardShowHeight = rootViewVisibleHeight - visibleHeight;
                    if (onSoftKeyBoardChangeListener != null) {
                        onSoftKeyBoardChangeListener.keyBoardShowHeight(keyBoardShowHeight);
                    }
                    rootViewVisibleHeight = visibleHeight;
                    return;
                }

                if (visibleHeight - rootViewVisibleHeight > REFER_HEIGHT) {// 键盘收起
                    // keyBoardFlowMode is reported only on this path: a large rise while
                    // HmIMEManager still reports input shown.
                    if (HmIMEManager.getInstance().isShowInput()) {
                        // 输入法仍处于显示状态时键盘收起，走这里
                        if (onSoftKeyBoardChangeListener != null) {
                            onSoftKeyBoardChangeListener.keyBoardFlowMode();
                        }
                        rootViewVisibleHeight = visibleHeight;
                        return;
                    }
                }

                // 可见高度增大超过参考高度时，更新记录的可见高度
                if (visibleHeight - rootViewVisibleHeight > REFER_HEIGHT) {
                    // Otherwise a large rise only moves the baseline, and a rise of 200 or less
                    // never moves it.
                    rootViewVisibleHeight = visibleHeight;
                }
            }

        });


    }

    private void setOnSoftKeyBoardChangeListener(OnSoftKeyBoardChangeListener onSoftKeyBoardChangeListener) {
        this.onSoftKeyBoardChangeListener = onSoftKeyBoardChangeListener;
    }

    public static void clearVisibleHeight() {
        LogUtils.i(TAG, "键盘-可见高度清零");
        // Makes the next layout pass of each active listener record a fresh baseline instead of
        // comparing with the old height. This applies to every window, since the field is static.
        rootViewVisibleHeight = 0;
    }

    public interface OnSoftKeyBoardChangeListener {
        void keyBoardShowHeight(int height);

        void keyBoardFlowMode();
    }

    /**
     * The listener can be attached only through this factory, and each call replaces the listener
     * of an earlier call on the same window.
     */
    public static void setListener(Activity activity, OnSoftKeyBoardChangeListener listener) {
        SoftKeyBoardListener softKeyBoardListener = new SoftKeyBoardListener(activity);
        softKeyBoardListener.setOnSoftKeyBoardChangeListener(listener);
    }
}
