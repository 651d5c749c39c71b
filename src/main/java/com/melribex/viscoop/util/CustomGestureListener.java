package com.melribex.viscoop.util;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns the gestures on a view into swipe-left, swipe-right and tap calls. A fling counts as a
 * swipe when it is mostly horizontal and long and fast enough.
 */
public class CustomGestureListener extends GestureDetector.SimpleOnGestureListener {

    private static final int SWIPE_MIN_DISTANCE = 100;
    private static final int SWIPE_MIN_VELOCITY = 100;

    private final View view;

    public CustomGestureListener(View view) {
        this.view = view;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return onTouch();
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (e1 == null || e2 == null) return false;
        float dx = e2.getX() - e1.getX();
        float dy = e2.getY() - e1.getY();
        if (Math.abs(dx) > Math.abs(dy) && Math.abs(dx) > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_MIN_VELOCITY) {
            return dx > 0 ? onSwipeRight() : onSwipeLeft();
        }
        return false;
    }

    public boolean onSwipeRight() {
        return false;
    }

    public boolean onSwipeLeft() {
        return false;
    }

    public boolean onTouch() {
        return false;
    }
}
