/*
 * Process-wide singleton over HmcpRequestManager. getInstance builds it lazily under
 * double-checked locking on a volatile field. release clears its context and passes null to its
 * player, SaaS-request and websocket setters, then drops the instance so the next getInstance
 * builds a new one.
 */
package com.privilin.hmcp.business;

import android.content.Context;

import com.privilin.hmcp.listeners.OnInitCallBackListener;

public class HmcpRequest extends HmcpRequestManager {
    public HmcpRequest(Context context) {
        super(context);
    }

    public HmcpRequest(Context context, OnHmcpSaasRequestListener onHmcpSaasRequestListener, OnInitCallBackListener onInitCallBackListener) {
        super(context, onHmcpSaasRequestListener, onInitCallBackListener);
    }

    private volatile static HmcpRequest instance;

    /**
     * The context is used only by the call that creates the instance; later calls ignore their
     * argument.
     */
    public static HmcpRequest getInstance(Context context) {
        if (instance == null) {
            synchronized (HmcpRequest.class) {
                if (instance == null) {
                    instance = new HmcpRequest(context);
                }
            }
        }
        return instance;
    }

    public static void release() {
        if (instance != null) {
            instance.mContext = null;
            instance.setHmcpPlayerListener(null);
            instance.setHmcpSaasRequestListener(null);
            instance.setWebSocketManager(null);
            instance = null;
        }
    }
}
