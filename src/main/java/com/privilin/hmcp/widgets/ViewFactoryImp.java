/*
 * Supplies the concrete views for BaseVideoViewFactory: a new RtmpVidewView for RTMP and a new
 * RtcVideoView for WEBRTC, built on each call and never cached.
 */
package com.privilin.hmcp.widgets;

import android.content.Context;

import com.privilin.hmcp.IHmcpVideoView;
import com.privilin.hmcp.rtc.widgets.RtcVideoView;
import com.privilin.hmcp.rtmp.widgets.RtmpVidewView;

public class ViewFactoryImp extends BaseVideoViewFactory {

    @Override
    IHmcpVideoView getRtmpView(Context context) {
        return new RtmpVidewView(context);
    }

    @Override
    IHmcpVideoView getRtcView(Context context) {
        return new RtcVideoView(context);
    }
}
