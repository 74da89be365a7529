package com.privilin.hmcp.rtmp.widgets;

import android.view.View;

import com.privilin.hmcp.listeners.FrameCaptureCallback;

/**
 * The view an RTMP player draws into: sized by MeasureHelper from the video size and rotation, and
 * able to hand its current frame to a capture callback.
 */
public interface IRenderView {
    void setVideoSize(int videoWidth, int videoHeight);

    void setVideoRotation(int rotation);

    void frameCapture(FrameCaptureCallback frameCaptureCallback);

    View getView();
}
