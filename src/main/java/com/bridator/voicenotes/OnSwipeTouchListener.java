package com.bridator.voicenotes;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that sees a right swipe: a fling mostly horizontal, left to right, past a small
 * distance. Callers override onSwipeRight.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {

    private static final int SWIPE_MIN_DISTANCE = 100;

    private final GestureDetector gestureDetector;

    public OnSwipeTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new SwipeListener());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Called with the down and up events of a right swipe.
     */
    public void onSwipeRight(MotionEvent e1, MotionEvent e2) {
    }

    private class SwipeListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Taking the down event keeps the rest of the gesture coming to this listener.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (e1 == null)
                return false;
            float diffX = e2.getX() - e1.getX();
            float diffY = e2.getY() - e1.getY();
            if (diffX > SWIPE_MIN_DISTANCE && Math.abs(diffX) > Math.abs(diffY)) {
                onSwipeRight(e1, e2);
                return true;
            }
            return false;
        }
    }
}
