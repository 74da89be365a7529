/*
 * Base for managers: keeps the Context passed to the constructor and a player listener set
 * afterwards, both protected for subclasses.
 */
package com.privilin.hmcp.business;

import android.content.Context;

import com.privilin.hmcp.listeners.HmcpPlayerListener;

public class BaseManager {
    protected Context mContext;
    protected HmcpPlayerListener mPlayerListener;


    public static final String TAG = "BaseManager";

    public BaseManager(Context context) {
        mContext = context;
    }

    public void setHmcpPlayerListener(HmcpPlayerListener listener) {
        mPlayerListener = listener;
    }
}
