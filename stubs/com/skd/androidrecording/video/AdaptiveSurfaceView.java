/*
 * Small stand-in for the android-recording library (com.skd.androidrecording, in the modified
 * form this app uses), written for this project.
 */
package com.skd.androidrecording.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * A SurfaceView that keeps the aspect ratio of the preview size it is given.
 */
public class AdaptiveSurfaceView extends SurfaceView {

    private int previewWidth;
    private int previewHeight;

    public AdaptiveSurfaceView(Context context) {
        super(context);
    }

    public AdaptiveSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdaptiveSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setPreviewSize(int width, int height) {
        previewWidth = width;
        previewHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        if (previewWidth > 0 && previewHeight > 0 && w > 0 && h > 0) {
            // camera sizes are landscape; the view is shown in portrait
            float ratio = (float) previewWidth / previewHeight;
            if (w * ratio > h) {
                w = (int) (h / ratio);
            } else {
                h = (int) (w * ratio);
            }
            setMeasuredDimension(w, h);
            return;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
