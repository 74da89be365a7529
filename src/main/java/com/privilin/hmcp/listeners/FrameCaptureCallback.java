/*
 * Receives the Bitmap produced when a render view captures a video frame.
 */
package com.privilin.hmcp.listeners;

import android.graphics.Bitmap;

public interface FrameCaptureCallback {
    void onFrameCapture(Bitmap bitmap);
}
