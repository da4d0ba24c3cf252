/*
 * Detects horizontal flings anywhere on the screen and calls onSwipeLeft or onSwipeRight, which
 * subclasses override; the defaults do nothing. Every touch goes to the detector first and then on
 * to normal dispatch, so views on the screen still receive it.
 */
package com.obvono.learningtools.activity;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * A screen that reports horizontal swipes anywhere on it.
 */
public class SwipeActivity extends VTActivity {
    /**
     * In pixels. Velocity is in pixels per second, as GestureDetector reports it.
     */
    private static final int MIN_DISTANCE = 120;
    private static final int MIN_VELOCITY = 200;

    public GestureDetector gestureDetector;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Created lazily on the first touch.
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
                    if (event1 == null) return false;
                    float distanceX = event2.getX() - event1.getX();
                    float distanceY = event2.getY() - event1.getY();
                    // A fling counts only if it moves more sideways than vertically, at least 120
                    // px across and at least 200 px/s. For example, dx -150, dy 40, vx -800 is a
                    // left swipe, while dx 100 is rejected.
                    if (Math.abs(distanceX) < Math.abs(distanceY) || Math.abs(distanceX) < MIN_DISTANCE
                            || Math.abs(velocityX) < MIN_VELOCITY) {
                        return false;
                    }
                    if (distanceX < 0) {
                        onSwipeLeft(event1, event2);
                    } else {
                        onSwipeRight(event1, event2);
                    }
                    return true;
                }
            });
        }
        gestureDetector.onTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    public void onSwipeLeft(MotionEvent event1, MotionEvent event2) {
    }

    public void onSwipeRight(MotionEvent event1, MotionEvent event2) {
    }
}
