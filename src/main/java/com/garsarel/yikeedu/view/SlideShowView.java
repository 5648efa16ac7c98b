/*
 * Builds a banner of coloured pages in code. init adds a ViewPager and a row of dot views, gives
 * the pager an adapter that makes one ImageView per colour, and lights the dot of the selected
 * page. mTurn advances the pager and reposts itself every INTERVAL. onAttachedToWindow starts that
 * loop and onDetachedFromWindow stops it, so pages turn only while the view is attached.
 */
package com.garsarel.yikeedu.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Banner carousel: a ViewPager of a few coloured slides with dots, turning every few seconds
 * while the view is attached to a window.
 */
public class SlideShowView extends FrameLayout {

    private static final int[] COLORS = {Color.parseColor("#3F9FE0"),
            Color.parseColor("#F5A623"), Color.parseColor("#7ED321"), Color.parseColor("#E8555A")};
    /**
     * Delay between automatic page turns, in milliseconds.
     */
    private static final long INTERVAL = 4000;

    private ViewPager mViewPager;
    private View[] mDots;
    private final Handler mHandler = new Handler();
    private final Runnable mTurn = new Runnable() {
        @Override
        public void run() {
            // Wraps from the last page to the first: with four colours, page 3 goes to 0.
            mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % COLORS.length);
            mHandler.postDelayed(this, INTERVAL);
        }
    };

    public SlideShowView(Context context) {
        super(context);
        init(context);
    }

    public SlideShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mViewPager = new ViewPager(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Dots are 8 dp squares with 4 dp on each side, and the dot row sits 8 dp above the
        // bottom.
        int size = (int) (8 * getResources().getDisplayMetrics().density);
        LinearLayout dots = new LinearLayout(context);
        dots.setOrientation(LinearLayout.HORIZONTAL);
        mDots = new View[COLORS.length];
        for (int i = 0; i < COLORS.length; i++) {
            mDots[i] = new View(context);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.setMargins(size / 2, 0, size / 2, 0);
            dots.addView(mDots[i], lp);
        }
        LayoutParams dotsLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        dotsLp.bottomMargin = size;
        addView(dots, dotsLp);

        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return COLORS.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Pages are the ImageViews themselves, so the match is by identity.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView iv = new ImageView(container.getContext());
                iv.setBackgroundColor(COLORS[position]);
                container.addView(iv);
                return iv;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removed pages are dropped; the pager calls instantiateItem for a new view when
                // it needs that page again.
                container.removeView((View) object);
            }
        });
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showDot(position);
            }
        });
        // Lights the first dot before any page change is reported.
        showDot(0);
    }

    private void showDot(int position) {
        for (int i = 0; i < mDots.length; i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            // A fresh oval drawable is made for each dot on every call; the current page's dot is
            // opaque white and the others use the translucent colour.
            dot.setColor(i == position ? Color.WHITE : 0x88FFFFFF);
            mDots[i].setBackgroundDrawable(dot);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing first keeps a second attach from queuing two loops.
        mHandler.removeCallbacks(mTurn);
        mHandler.postDelayed(mTurn, INTERVAL);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the loop so the handler does not keep posting to a detached view.
        mHandler.removeCallbacks(mTurn);
        super.onDetachedFromWindow();
    }
}
