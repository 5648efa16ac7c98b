/*
 * Draws a two-state switch and flips it on tap. onMeasure asks for 50 by 30 dp, onDraw paints the
 * track and knob from mStatus, and performClick toggles mStatus, redraws and calls
 * OnChangeListener.
 */
package com.garsarel.yikeedu.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * On/off switch drawn on a Canvas: a rounded track (green when on, grey when off) and a white knob.
 * A tap toggles it and tells the OnChangeListener.
 */
public class CustomSwitchButton extends View {

    private static final int COLOR_ON = Color.parseColor("#4CD964");
    private static final int COLOR_OFF = Color.parseColor("#CCCCCC");

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private boolean mStatus;
    private OnChangeListener mListener;

    public CustomSwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setOnChangeListener(OnChangeListener listener) {
        mListener = listener;
    }

    /** Sets the state without calling the listener. */
    public void setStatus(boolean status) {
        mStatus = status;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // resolveSize keeps an exact size and caps the default at an AT_MOST limit; at density 2
        // the default is 100 by 60 px.
        setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float left = getPaddingLeft(), top = getPaddingTop();
        // A radius of half the inner height makes the track ends semicircles; the knob radius is
        // 5h/12, so h = 60 gives a track radius of 30, a knob radius of 25 and a 5 px rim.
        float radius = h / 2;
        mPaint.setColor(mStatus ? COLOR_ON : COLOR_OFF);
        mRect.set(left, top, left + w, top + h);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
        float knobRadius = radius - h / 12;
        // The knob centre sits one radius in from the right end when on, and from the left end
        // when off.
        float cx = mStatus ? left + w - radius : left + radius;
        mPaint.setColor(Color.WHITE);
        canvas.drawCircle(cx, top + radius, knobRadius, mPaint);
    }

    // a tap reaches performClick() through View.onTouchEvent (the view is clickable)
    @Override
    public boolean performClick() {
        // The state flips before the listener runs so it receives the new value;
        // super.performClick then runs any OnClickListener.
        mStatus = !mStatus;
        invalidate();
        if (mListener != null) {
            mListener.onChange(this, mStatus);
        }
        return super.performClick();
    }

    public interface OnChangeListener {
        void onChange(CustomSwitchButton sb, boolean state);
    }
}
