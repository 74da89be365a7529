/*
 * Creates an IHmcpVideoView for a given Android Context and service id.
 */
package com.privilin.hmcp.listeners;

import android.content.Context;

import com.privilin.hmcp.IHmcpVideoView;

public interface IViewFactory {
    IHmcpVideoView getHmcpVideoView(Context context, String serviceId);
}
