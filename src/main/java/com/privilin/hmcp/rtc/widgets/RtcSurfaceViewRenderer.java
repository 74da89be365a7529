/*
 * Renders incoming video on a SurfaceView and sizes itself through MeasureHelper. setVideoSize and
 * setVideoRotation feed MeasureHelper, and the rotation is also stored here; onMeasure reads both
 * and swaps width and height at 90 degrees. The getPortait and getLandscape methods turn a touch
 * point into a fraction of the measured size, so they depend on a finished measure pass.
 * frameCapture hands the frame to the callback asynchronously, through a frame listener on the
 * base renderer.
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
import org.hmwebrtc.SurfaceViewRenderer;

public class RtcSurfaceViewRenderer extends SurfaceViewRenderer implements IRenderView {
    private final String TAG = RtcSurfaceViewRenderer.class.getSimpleName();
    private MeasureHelper mMeasureHelper;
    /**
     * Last rotation passed to setVideoRotation; a value of 90 selects the swapped-axis paths in
     * onMeasure, getPortaitX and getPortaitY.
     */
    private int mRotateDegree;

    public RtcSurfaceViewRenderer(Context context) {
        super(context);
        initView();
    }

    public RtcSurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        mMeasureHelper = new MeasureHelper(this);
        mRotateDegree = 0;
    }

    @Override
    public void setVideoRotation(int rotation) {
        LogUtils.i("", "SurfaceView doesn't support rotation (" + rotation + ")!\n");
        // The rotation goes to the base renderer's layout, to this field and to MeasureHelper, so
        // measuring and touch mapping use the same degree.
        setRotateLayout(rotation);
        mRotateDegree = rotation;
        mMeasureHelper.setVideoRotation(rotation);
    }

    @Override
    public void setVideoSize(int videoWidth, int videoHeight) {
        // Non-positive sizes are ignored, so MeasureHelper keeps the last valid size and no layout
        // pass is requested.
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
        point.y = getMeasuredHeight();
        float videoViewTop = getY();
        float videoViewBottom = getBottom();
        if (mRotateDegree == 90) {
            // At 90 degrees the offset from the view top is divided by the measured height: top 0,
            // height 1000 and y 250 give 0.25. The * 100F / 100F pair leaves the value unchanged.
            return (y - videoViewTop) / point.y * 100F / 100F;
        } else {
            // Otherwise the measured width is centered between top and bottom: top 0, bottom 1000
            // and width 600 put the start at 200, so y 500 maps to 0.5.
            return (y - (videoViewTop + videoViewBottom - point.x) / 2F) / point.x * 100F / 100F;
        }
    }

    @Override
    public float getPortaitY(float x, float y) {
        Point point = new Point();
        point.x = getMeasuredWidth();
        point.y = getMeasuredHeight();
        float videoViewLeft = getX();
        float videoViewRight = getRight();
        if (mRotateDegree == 90) {
            // At 90 degrees the horizontal fraction is inverted: left 0, width 800 and x 200 give
            // 1 - 0.25 = 0.75.
            return 1.0f - (x - videoViewLeft) / point.x * 100F / 100F;
        } else {
            // Otherwise the measured height is centered horizontally and counted from the right:
            // left 0, right 1000 and height 600 put the start at 200, so x 350 gives (600 - 150) /
            // 600 = 0.75.
            return (point.y - (x - (videoViewLeft + videoViewRight - point.y) / 2F)) / point.y * 100F / 100F;
        }
    }

    @Override
    public float getLandscapeX(float x, float y) {
        Point point = new Point();
        point.x = getMeasuredWidth();
        float videoViewLeft = getX();
        // Fraction across the measured width from the left edge: x 300, left 100 and width 800
        // give 0.25. Before measuring, the width is 0 and float division yields infinity or NaN.
        return (x - videoViewLeft) / point.x * 100F / 100F;
    }

    @Override
    public float getLandscapeY(float x, float y) {
        Point point = new Point();
        point.y = getMeasuredHeight();
        float videoViewTop = getY();
        // Fraction down the measured height from the top: y 400, top 200 and height 800 give 0.25.
        return (y - videoViewTop) / point.y * 100F / 100F;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MeasureHelper computes the size from the specs and the stored video size and rotation;
        // at 90 degrees its width and height are applied swapped.
        mMeasureHelper.doMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mRotateDegree == 90) {
            setMeasuredDimension(mMeasureHelper.getMeasuredHeight(), mMeasureHelper.getMeasuredWidth());
        } else {
            setMeasuredDimension(mMeasureHelper.getMeasuredWidth(), mMeasureHelper.getMeasuredHeight());
        }
    }

    @Override
    public void frameCapture(final FrameCaptureCallback frameCaptureCallback) {
        // A null callback is only logged, and no frame listener is registered.
        if (frameCaptureCallback == null) {
            LogUtils.d(TAG, "callback is null when getBitmp from RtcSurfaceViewRenderer");
            return;
        }
        EglRenderer.FrameListener frameListener = new EglRenderer.FrameListener() {
            @Override
            public void onFrame(Bitmap bitmap) {
                frameCaptureCallback.onFrameCapture(bitmap);
            }
        };
        // The 1.0f scale requests the frame bitmap at full size; the listener forwards it to the
        // callback when the renderer delivers a frame.
        addFrameListener(frameListener, 1.0f);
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
