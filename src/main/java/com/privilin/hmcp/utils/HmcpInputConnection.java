package com.privilin.hmcp.utils;

import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

/**
 * The hidden input field's connection to the input method. It passes everything on and tells the
 * keyboard listener when the input method hides its keyboard while input goes on (the user closed
 * it): the input method then finishes the composing text.
 */
public class HmcpInputConnection extends InputConnectionWrapper {

    private volatile HmIMEManager.HmKeyBoardListener mListener;

    public HmcpInputConnection(InputConnection target, boolean mutable, HmIMEManager.HmKeyBoardListener listener) {
        super(target, mutable);
        mListener = listener;
    }

    /** This connection reports nothing more. */
    public void clearHmKeyBoardListener() {
        mListener = null;
    }

    @Override
    public boolean finishComposingText() {
        reportHide();
        return super.finishComposingText();
    }

    @Override
    public void closeConnection() {
        reportHide();
        super.closeConnection();
    }

    private void reportHide() {
        HmIMEManager.HmKeyBoardListener listener = mListener;
        if (listener != null && HmIMEManager.getInstance().markHidden()) {
            LogUtils.d(HmIMEManager.TAG, "input method hid the keyboard");
            listener.onKeyBoardHide();
        }
    }
}
