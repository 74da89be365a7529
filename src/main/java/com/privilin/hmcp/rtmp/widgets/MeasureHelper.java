package com.privilin.hmcp.rtmp.widgets;

import android.view.View;

/**
 * Measures a render view so the video keeps its aspect ratio inside the given specs. At 90 or 270
 * degrees the specs are swapped before fitting, because the picture is turned on screen.
 */
public class MeasureHelper {
    private int mVideoWidth;
    private int mVideoHeight;
    private int mVideoRotation;
    private int mMeasuredWidth;
    private int mMeasuredHeight;

    /**
     * @param view the render view this helper measures for (it applies the result itself)
     */
    public MeasureHelper(View view) {
    }

    public void setVideoSize(int videoWidth, int videoHeight) {
        mVideoWidth = videoWidth;
        mVideoHeight = videoHeight;
    }

    public void setVideoRotation(int videoRotation) {
        mVideoRotation = videoRotation;
    }

    public void doMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mVideoRotation == 90 || mVideoRotation == 270) {
            int spec = widthMeasureSpec;
            widthMeasureSpec = heightMeasureSpec;
            heightMeasureSpec = spec;
        }
        int width = View.getDefaultSize(mVideoWidth, widthMeasureSpec);
        int height = View.getDefaultSize(mVideoHeight, heightMeasureSpec);
        if (mVideoWidth > 0 && mVideoHeight > 0) {
            int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
            int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
            int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
            int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
            boolean widthBound = widthMode != View.MeasureSpec.UNSPECIFIED;
            boolean heightBound = heightMode != View.MeasureSpec.UNSPECIFIED;
            if (widthBound && heightBound) {
                // The side that overflows first decides: e.g. 1280x720 in 1000x1000 gives 1000x562.
                if ((long) mVideoWidth * heightSize > (long) widthSize * mVideoHeight) {
                    width = widthSize;
                    height = (int) ((long) widthSize * mVideoHeight / mVideoWidth);
                } else {
                    height = heightSize;
                    width = (int) ((long) heightSize * mVideoWidth / mVideoHeight);
                }
            } else if (widthBound) {
                width = widthSize;
                height = (int) ((long) widthSize * mVideoHeight / mVideoWidth);
            } else if (heightBound) {
                height = heightSize;
                width = (int) ((long) heightSize * mVideoWidth / mVideoHeight);
            } else {
                width = mVideoWidth;
                height = mVideoHeight;
            }
        }
        mMeasuredWidth = width;
        mMeasuredHeight = height;
    }

    public int getMeasuredWidth() {
        return mMeasuredWidth;
    }

    public int getMeasuredHeight() {
        return mMeasuredHeight;
    }
}
