package com.melribex.viscoop.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that shows every touch to its gesture detector before its children get it, so
 * swipes over a child that consumes touches (the player) still reach the detector.
 */
public class SwippeableRelativeLayout extends RelativeLayout {

    private GestureDetector gestureDetector;

    public SwippeableRelativeLayout(Context context) {
        super(context);
    }

    public SwippeableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGestureDetector(GestureDetector gestureDetector) {
        this.gestureDetector = gestureDetector;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (gestureDetector != null) gestureDetector.onTouchEvent(ev);
        return super.onInterceptTouchEvent(ev);
    }
}
