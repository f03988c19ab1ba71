/*
 * A WebView that reports each touch release to a single click listener, while still passing every
 * touch event on to the normal WebView handling so that scrolling and links keep working.
 */
package com.dravavo.view.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

/**
 * 处理点击事件的WebView
 */
public class AlxWebView extends WebView {

    /**
     * Holds the listener given to setOnClickListener; it stays null until one is set.
     */
    private View.OnClickListener clickListener;

    public AlxWebView(Context context) {
        super(context);
    }

    public AlxWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlxWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AlxWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //单击事件
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Any gesture that ends in ACTION_UP, including the end of a scroll, counts as a click
            // here.
            if (clickListener != null) {
                clickListener.onClick(this);
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // The listener is only stored and super is not called, so the standard View click handling
        // is never armed and clicks come only from onTouchEvent.
        this.clickListener = l;
    }
}
