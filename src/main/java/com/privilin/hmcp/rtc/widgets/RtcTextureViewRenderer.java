/*
 * Renders incoming video on a TextureView and sizes itself through MeasureHelper. It keeps no
 * rotation of its own: setVideoRotation passes the degree to MeasureHelper and rotates the view
 * with setRotation, and onMeasure never swaps axes. Touch mapping always uses the centered
 * portrait formulas and the plain landscape fractions. frameCapture reads the current TextureView
 * bitmap synchronously and passes it to the callback on the calling thread.
 */
package com.privilin.hmcp.rtc.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import com.privilin.hmcp.listeners.FrameCaptureCallback;
import com.privilin.hmcp.rtmp.widgets.MeasureHelper;
import com.privilin.hmcp.utils.LogUtils;

import org.hmwebrtc.EglRenderer;
import org.hmwebrtc.TextureViewRenderer;

public class RtcTextureViewRenderer extends TextureViewRenderer implements IRenderView {
    private final String TAG = RtcTextureViewRenderer.class.getSimpleName();
    private MeasureHelper mMeasureHelper;

    public RtcTextureViewRenderer(Context context) {
        super(context);
        initView();
    }

    public RtcTextureViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        mMeasureHelper = new MeasureHelper(this);
    }

    @Override
    public void setVideoRotation(int rotation) {
        mMeasureHelper.setVideoRotation(rotation);
        // View.setRotation turns the view as drawn around its pivot without changing its layout
        // bounds.
        setRotation(rotation);
    }

    @Override
    public void setVideoSize(int videoWidth, int videoHeight) {
        // Sizes of zero or less are dropped, and no relayout is requested.
        if (videoWidth <= 0 || videoHeight <= 0) {
            return;
        }
        mMeasureHelper.setVideoSize(videoWidth, videoHeight);
        requestLayout();
    }

    @Override
    public float getPortaitX(float x, float y) {
        Point point = new Point();
        point.x = getMeasuredWidth();
        float videoViewTop = getY();
        float videoViewBottom = getBottom();
        // Same centered formula as the SurfaceView renderer: top 0, bottom 1000 and width 600 map
        // y 500 to 0.5.
        return (y - (videoViewTop + videoViewBottom - point.x) / 2F) / point.x * 100F / 100F;
    }

    @Override
    public float getPortaitY(float x, float y) {
        Point point = new Point();
        point.y = getMeasuredHeight();
        float videoViewLeft = getX();
        float videoViewRight = getRight();
        // Counted from the right of a centered measured height: left 0, right 1000 and height 600
        // map x 350 to 0.75.
        return (point.y - (x - (videoViewLeft + videoViewRight - point.y) / 2F)) / point.y * 100F / 100F;
    }

    @Override
    public float getLandscapeX(float x, float y) {
        Point point = new Point();
        point.x = getMeasuredWidth();
        float videoViewLeft = getX();
        // x 300, left 100 and width 800 give 0.25; the * 100F / 100F pair has no effect.
        return (x - videoViewLeft) / point.x * 100F / 100F;
    }

    @Override
    public float getLandscapeY(float x, float y) {
        Point point = new Point();
        point.y = getMeasuredHeight();
        float videoViewTop = getY();
        // y 400, top 200 and height 800 give 0.25; a zero measured height yields infinity or NaN.
        return (y - videoViewTop) / point.y * 100F / 100F;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mMeasureHelper.doMeasure(widthMeasureSpec, heightMeasureSpec);
        // The helper's size is applied unswapped at every rotation.
        setMeasuredDimension(mMeasureHelper.getMeasuredWidth(), mMeasureHelper.getMeasuredHeight());
    }

    @Override
    public void frameCapture(FrameCaptureCallback frameCaptureCallback) {
        if (frameCaptureCallback == null) {
            LogUtils.d(TAG, "callback is null when getBitmp from RtcSurfaceViewRenderer");
            return;
        }
        // TextureView.getBitmap copies the current content, or returns null when the surface is
        // not available; the value is passed on as it is.
        Bitmap bitmap = getBitmap();
        frameCaptureCallback.onFrameCapture(bitmap);
    }

    @Override
    public void setFrameProxy(EglRenderer.FrameCallback frameCallback) {
        setFrameCallback(frameCallback);
    }

    @Override
    public View getView() {
        return this;
    }
}
