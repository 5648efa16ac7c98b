/*
 * Lets a row follow a horizontal swipe and reports swipes that go far enough. dispatchTouchEvent
 * records the touched row on ACTION_DOWN, takes over once a move is mostly horizontal, moves the
 * row with setTranslationX, and on release calls finishSlide. finishSlide either animates the row
 * back or slides it off and then calls RemoveListener with the direction and position. With no
 * RemoveListener set, all events pass straight to the list.
 */
package com.garsarel.yikeedu.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * ListView whose rows can be swiped left or right; a swipe past a third of the width
 * reports the row to the RemoveListener.
 */
public class SlideCutListView extends ListView {

    private RemoveListener mRemoveListener;
    private int mTouchSlop;
    private float mDownX, mDownY;
    private int mSlidePosition = INVALID_POSITION;
    private View mSlideView;
    private boolean mSliding;

    public SlideCutListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setRemoveListener(RemoveListener removeListener) {
        mRemoveListener = removeListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mRemoveListener == null) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mSliding = false;
                // The position from pointToPosition counts header rows; the child index is that
                // position minus the first visible one.
                mSlidePosition = pointToPosition((int) mDownX, (int) mDownY);
                mSlideView = mSlidePosition == INVALID_POSITION ? null
                        : getChildAt(mSlidePosition - getFirstVisiblePosition());
                break;
            case MotionEvent.ACTION_MOVE:
                if (mSlideView == null) {
                    break;
                }
                float dx = ev.getX() - mDownX;
                // The slide starts at most once per gesture, when the horizontal move passes the
                // touch slop and exceeds the vertical move.
                if (!mSliding && Math.abs(dx) > mTouchSlop
                        && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
                    mSliding = true;
                    // the list itself stops handling this gesture
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (mSliding) {
                    mSlideView.setTranslationX(dx);
                    // While sliding, moves are kept from the list so it does not scroll.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mSliding) {
                    mSliding = false;
                    finishSlide(ev.getX() - mDownX);
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void finishSlide(float dx) {
        // Copied before mSlideView is cleared, so the animation and the callback keep this row
        // even if a new gesture begins.
        final View view = mSlideView;
        final int position = mSlidePosition;
        mSlideView = null;
        // The threshold is an integer third of the width: at 900 px, a 250 px swipe springs back
        // and a 300 px swipe removes the row.
        if (Math.abs(dx) < getWidth() / 3) {
            // Clearing the listener keeps one left from an earlier removal from firing again on
            // this animator.
            view.animate().setListener(null).translationX(0).setDuration(150);
            return;
        }
        final RemoveDirection direction = dx > 0 ? RemoveDirection.RIGHT : RemoveDirection.LEFT;
        view.animate().translationX(dx > 0 ? getWidth() : -getWidth()).setDuration(150)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.animate().setListener(null);
                        // The translation is reset before removeItem because ListView reuses row
                        // views for other items.
                        view.setTranslationX(0);
                        if (mRemoveListener != null) {
                            mRemoveListener.removeItem(direction, position);
                        }
                    }
                });
    }

    public enum RemoveDirection {
        RIGHT, LEFT
    }

    public interface RemoveListener {
        void removeItem(RemoveDirection direction, int position);
    }
}
