/*
 * Common contract for video render views: set rotation and video size, capture frames, map touch
 * points to portrait or landscape fractions of the view, and expose the backing View.
 */
package com.privilin.hmcp.rtc.widgets;

import android.view.View;

import com.privilin.hmcp.listeners.FrameCaptureCallback;

import org.hmwebrtc.EglRenderer;

public interface IRenderView {
    void setVideoRotation(int rotation);
    void setVideoSize(int videoWidth, int videoHeight);
    void frameCapture(FrameCaptureCallback frameCaptureCallback);
    float getPortaitX(float x, float y);
    float getPortaitY(float x, float y);
    float getLandscapeX(float x, float y);
    float getLandscapeY(float x, float y);
    View getView();
    void setFrameProxy(EglRenderer.FrameCallback frameCallback);
}
