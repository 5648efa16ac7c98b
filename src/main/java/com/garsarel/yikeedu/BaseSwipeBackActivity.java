/*
 * Lets any subclass close itself with a quick rightward fling. onCreate builds the
 * GestureDetector, and dispatchTouchEvent passes every touch to it, so a subclass must call
 * super.onCreate before any touch arrives or the detector is still null.
 */
package com.garsarel.yikeedu;

import android.app.Activity;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * 右滑返回：从屏幕左侧三分之一处向右快速滑动，关闭当前界面。
 */
public class BaseSwipeBackActivity extends Activity {
    private GestureDetector mGestureDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Without the starting down event there is no start point to measure from, so the
                // fling is ignored.
                if (e1 == null) {
                    return false;
                }
                int width = getWindow().getDecorView().getWidth();
                float dx = e2.getX() - e1.getX();
                // Example on a window 1080 wide: the fling must start left of x=360 (1080/3) and
                // move right more than 270 (1080/4). It must also move right more than twice its
                // vertical drift. Going from x=100 to x=500 while drifting 50 down gives dx=400,
                // which passes all three tests and closes the screen.
                if (e1.getX() < width / 3 && dx > width / 4 && dx > 2 * Math.abs(e2.getY() - e1.getY())) {
                    finish();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector only watches, and its result is ignored; the event still goes through
        // normal dispatch, so taps on child views keep working.
        mGestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
