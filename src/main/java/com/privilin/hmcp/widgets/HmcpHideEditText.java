/*
 * Edit text that passes raw key-down and key-up events to an optional OnHmKeyListener and gives
 * the input method an HmcpInputConnection wrapping its own default connection, carrying the
 * keyboard listener set through setKeyBoardListener. Each new connection detaches that listener
 * from the previous one, and release detaches it from the current one.
 */
package com.privilin.hmcp.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.utils.HmIMEManager;
import com.privilin.hmcp.utils.HmcpInputConnection;

public class HmcpHideEditText extends EditText {

    public HmcpHideEditText(final Context context) {
        this(context, null);
    }

    public HmcpHideEditText(final Context context, final AttributeSet attrs) {
        // Passes 0 as the default style attribute, so the theme's default edit-text style is not
        // applied through this path.
        super(context, attrs, 0);
    }

    public HmcpHideEditText(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private OnHmKeyListener onHmKeyListener;
    private HmIMEManager.HmKeyBoardListener mListener;

    private void init(Context context) {

    }

    public void setOnHmKeyListener(OnHmKeyListener onHmKeyListener) {
        this.onHmKeyListener = onHmKeyListener;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        Log.i("键盘输入KeyDown", "onKeyDown:" + keyCode);
        if (onHmKeyListener != null) {
            // The listener's boolean result is ignored, and EditText still handles the event
            // afterwards; onKeyUp does the same.
            onHmKeyListener.onKeyDown(keyCode, keyEvent);
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
        Log.i("键盘输入KeyUp", "onKeyUp:" + keyCode);
        if (onHmKeyListener != null) {
            onHmKeyListener.onKeyUp(keyCode, keyEvent);
        }
        return super.onKeyUp(keyCode, keyEvent);
    }

    public void setKeyBoardListener(HmIMEManager.HmKeyBoardListener l) {
        mListener = l;
    }

    private HmcpInputConnection hmcpInputConnection;

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        CountlyUtil.recordEvent("12702", "onCreateInputConnection：show");
        // The old connection is detached first, so only the newest one reports to the keyboard
        // listener.
        if (hmcpInputConnection != null) {
            hmcpInputConnection.clearHmKeyBoardListener();
        }
        // The listener is captured when the connection is built, so setKeyBoardListener must be
        // called before the input method connects.
        hmcpInputConnection = new HmcpInputConnection(super.onCreateInputConnection(outAttrs), false, mListener);
        return hmcpInputConnection;
    }

    public void release() {
        if (hmcpInputConnection != null) {
            hmcpInputConnection.clearHmKeyBoardListener();
        }

    }

    public interface OnHmKeyListener {

        boolean onKeyDown(int keyCode, KeyEvent event);

        boolean onKeyUp(int keyCode, KeyEvent event);
    }
}
