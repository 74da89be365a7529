/*
 * Chooses a video view by protocol name, using the two subclass hooks; any other name gives null.
 */
package com.privilin.hmcp.widgets;

import android.content.Context;

import com.privilin.hmcp.IHmcpVideoView;
import com.privilin.hmcp.listeners.IViewFactory;

abstract class BaseVideoViewFactory implements IViewFactory {
    @Override
    public IHmcpVideoView getHmcpVideoView(Context context, String protocol) {
        // The match is exact and case-sensitive, and a null protocol throws NullPointerException.
        switch (protocol) {
            case "RTMP":
                return getRtmpView(context);
            case "WEBRTC":
                return getRtcView(context);
            default:
                return null;
        }
    }

    abstract IHmcpVideoView getRtmpView(Context context);

    abstract IHmcpVideoView getRtcView(Context context);
}
