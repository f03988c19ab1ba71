/*
 * A SurfaceView that measures itself to keep the video's aspect ratio inside the space its parent
 * offers. Width and height specs are swapped when the view is rotated by 90 or 270 degrees.
 * setVideoSize and setRotation request a new layout only when their value actually changes.
 */
package com.dravavo.view.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;

/**
 * 视频视图
 */
public class AlxSurfaceView extends SurfaceView {
    /**
     * Both stay 0 until setVideoSize; while either is 0, onMeasure keeps the default size from the
     * specs.
     */
    private int videoWidth;
    private int videoHeight;

    /**
     * 构造函数
     *
     * @param context 上下文
     */
    public AlxSurfaceView(Context context) {
        this(context, null);
    }

    /**
     * 构造函数
     *
     * @param context 上下文
     * @param attrs   属性
     */
    public AlxSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoSize(int width, int height) {
        // The size is updated when the width or the height changes.
        if (videoWidth != width || videoHeight != height) {
            videoWidth = width;
            videoHeight = height;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float rotation = getRotation();
        // A quarter turn swaps the visual axes, so each spec is applied to the side that ends up
        // in that direction.
        if (rotation == 90 || rotation == 270) {
            int temp = widthMeasureSpec;
            widthMeasureSpec = heightMeasureSpec;
            heightMeasureSpec = temp;
        }

        // These defaults are used as they stand only when the video size is still unknown.
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        if (videoWidth > 0 && videoHeight > 0) {

            int widthSpecMode = View.MeasureSpec.getMode(widthMeasureSpec);
            width = View.MeasureSpec.getSize(widthMeasureSpec);
            int heightSpecMode = View.MeasureSpec.getMode(heightMeasureSpec);
            height = View.MeasureSpec.getSize(heightMeasureSpec);

            int widthCompensatedByHeight;
            // When both sides are fixed, cross-multiplying compares aspect ratios without
            // division. For example, 1920x1080 video in 1080x1080 gives a width of 1080 and a
            // height of 1080*1080/1920 = 607.
            if (widthSpecMode == View.MeasureSpec.EXACTLY && heightSpecMode == View.MeasureSpec.EXACTLY) {
                widthCompensatedByHeight = videoWidth * height;
                int heightCompensatedByWidth = width * videoHeight;
                if (widthCompensatedByHeight < heightCompensatedByWidth) {
                    width = widthCompensatedByHeight / videoHeight;
                } else if (widthCompensatedByHeight > heightCompensatedByWidth) {
                    height = heightCompensatedByWidth / videoWidth;
                }
            } else if (widthSpecMode == View.MeasureSpec.EXACTLY) {
                // With a fixed width, the height follows the aspect ratio; if an AT_MOST height is
                // exceeded, the width shrinks instead.
                widthCompensatedByHeight = videoHeight * width / videoWidth;
                if (heightSpecMode == View.MeasureSpec.AT_MOST && widthCompensatedByHeight > height) {
                    width = videoWidth * height / videoHeight;
                } else {
                    height = widthCompensatedByHeight;
                }
            } else if (heightSpecMode == View.MeasureSpec.EXACTLY) {
                // The mirror case: a fixed height sets the width, and an AT_MOST width cap shrinks
                // the height instead.
                int heightCompensatedByWidth = videoWidth * height / videoHeight;
                if (widthSpecMode == View.MeasureSpec.AT_MOST && heightCompensatedByWidth > width) {
                    height = videoHeight * width / videoWidth;
                } else {
                    width = heightCompensatedByWidth;
                }
            } else {
                // With neither side fixed, the video's natural size is scaled down first to any
                // AT_MOST height and then to any AT_MOST width.
                widthCompensatedByHeight = videoWidth;
                int heightCompensatedByWidth = videoHeight;
                if (heightSpecMode == View.MeasureSpec.AT_MOST && videoHeight > height) {
                    heightCompensatedByWidth = height;
                    widthCompensatedByHeight = videoWidth * height / videoHeight;
                }

                if (widthSpecMode == View.MeasureSpec.AT_MOST && widthCompensatedByHeight > width) {
                    widthCompensatedByHeight = width;
                    heightCompensatedByWidth = videoHeight * width / videoWidth;
                }

                width = widthCompensatedByHeight;
                height = heightCompensatedByWidth;
            }
        }

        setMeasuredDimension(width, height);
    }

    @Override
    public void setRotation(float rotation) {
        float oldRotation = getRotation();
        // Re-measuring only on a real change keeps repeated calls from triggering layout passes.
        if (rotation != oldRotation) {
            super.setRotation(rotation);
            requestLayout();
        }
    }
}
