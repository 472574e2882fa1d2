/*
 * Sends each touch event of a view to a GestureDetector whose listener turns a single tap into
 * onClick and a mostly vertical fling into onSwipeTop or onSwipeBottom; subclasses override those
 * empty hooks to react.
 */
package nl.weldeno.slappshot.support.helpers;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns touches on a view into a tap, an upward swipe or a downward swipe. Override the ones
 * needed; by default they do nothing.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {

    private static final int SWIPE_DISTANCE = 100;
    private static final int SWIPE_VELOCITY = 100;

    private final GestureDetector mGestureDetector;

    public OnSwipeTouchListener(Context context) {
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true claims the gesture from its first event, so the view keeps
                // getting the later events the detector needs to see a tap-up or a fling.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onClick();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY) {
                if (start == null) {
                    return false;
                }
                float distanceY = end.getY() - start.getY();
                // A fling counts only if it moves at least 100 px vertically, at at least 100 px
                // per second, and more vertically than horizontally; for example dy -150 with dx
                // 40 is an upward swipe.
                if (Math.abs(distanceY) < SWIPE_DISTANCE || Math.abs(velocityY) < SWIPE_VELOCITY
                        || Math.abs(distanceY) < Math.abs(end.getX() - start.getX())) {
                    return false;
                }
                // Screen Y grows downward, so a positive distance means the finger moved down.
                if (distanceY > 0) {
                    onSwipeBottom();
                } else {
                    onSwipeTop();
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return mGestureDetector.onTouchEvent(event);
    }

    public void onSwipeTop() {
    }

    public void onSwipeBottom() {
    }

    public void onClick() {
    }
}
