/*
 * Adds a pull-to-refresh header and end-of-list callbacks to a ListView. init wraps the inflated
 * header in a LinearLayout at height 0. While the top row shows, onTouchEvent resizes the header
 * with the finger, and on release it either starts a refresh through OnRefreshListner or snaps
 * back; the owner ends a refresh with onRefreshComplete. When scrolling stops on the last row,
 * onScrollStateChanged calls addFoot then onFootLoading, and it cannot fire again until the owner
 * calls onFootLoadingComplete.
 */
package com.garsarel.yikeedu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garsarel.yikeedu.R;

/**
 * ListView with a pull-to-refresh header (its only header) that asks its owner for a footer
 * and more rows when scrolled to the end.
 */
public class CustomListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Finger travel is divided by this before it becomes header height, so a 90 px drag adds 50
     * px.
     */
    private static final float PULL_RATIO = 1.8f;

    private OnRefreshListner mRefreshListener;
    private OnFootLoadingListener mFootLoadingListener;
    private OnAddFootListener mAddFootListener;

    private LinearLayout mHeaderView;
    private LinearLayout mHeaderContainer;
    private TextView mHeaderHint;
    /**
     * Layout height of the header content: a header taller than this starts a refresh on release,
     * and a running refresh holds the header at exactly this height.
     */
    private int mHeaderHeight;

    private boolean mRefreshing = false;
    private boolean mFootLoading = false;
    /**
     * Set when a move in the current gesture resized the header and cleared on ACTION_DOWN; it
     * keeps that gesture's scroll stop from triggering foot loading.
     */
    private boolean mPulled = false;
    private float mLastY = -1;

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mHeaderView = new LinearLayout(context);
        mHeaderContainer = (LinearLayout) LayoutInflater.from(context)
                .inflate(R.layout.xlistview_header, mHeaderView, false);
        mHeaderView.addView(mHeaderContainer, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0));
        mHeaderHint = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_hint);
        mHeaderHeight = mHeaderContainer.findViewById(R.id.xlistview_header_content)
                .getLayoutParams().height;
        addHeaderView(mHeaderView, null, false);
        // Registers the list as its own scroll listener; an outside setOnScrollListener call would
        // replace it and end the foot-loading callbacks.
        super.setOnScrollListener(this);
    }

    public void setOnRefreshListner(OnRefreshListner listener) {
        mRefreshListener = listener;
    }

    public void setOnFootLoadingListener(OnFootLoadingListener listener) {
        mFootLoadingListener = listener;
    }

    public void setOnAddFootListener(OnAddFootListener listener) {
        mAddFootListener = listener;
    }

    public void onRefreshComplete() {
        // Cleared before resizing because setHeaderHeight picks the hint text from mRefreshing.
        mRefreshing = false;
        setHeaderHeight(0);
    }

    public void onFootLoadingComplete() {
        mFootLoading = false;
    }

    private void setHeaderHeight(int height) {
        if (height < 0) {
            height = 0;
        }
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContainer.getLayoutParams();
        lp.height = height;
        mHeaderContainer.setLayoutParams(lp);
        // The refreshing text wins; otherwise the height is compared with mHeaderHeight, so with
        // 60 a height of 61 asks the user to release and 60 asks them to keep pulling.
        if (mRefreshing) {
            mHeaderHint.setText("正在刷新");
        } else if (height > mHeaderHeight) {
            mHeaderHint.setText("松开刷新");
        } else {
            mHeaderHint.setText("下拉刷新");
        }
    }

    private int getHeaderHeight() {
        return mHeaderContainer.getLayoutParams().height;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // If the gesture began without an ACTION_DOWN here, the first event becomes the baseline,
        // so the delta is not measured from -1.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                mPulled = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // A downward move starts a pull only with the header row first on screen; once the
                // header has height, upward moves shrink it too, and setSelection(0) keeps the
                // list pinned while it changes.
                if (getFirstVisiblePosition() == 0 && (getHeaderHeight() > 0 || deltaY > 0)) {
                    mPulled = true;
                    setHeaderHeight(getHeaderHeight() + (int) (deltaY / PULL_RATIO));
                    setSelection(0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLastY = -1;
                if (getFirstVisiblePosition() == 0 && getHeaderHeight() > 0) {
                    // Release past mHeaderHeight starts a refresh held at that height; otherwise
                    // the header goes back to mHeaderHeight during a refresh, or to 0.
                    if (!mRefreshing && getHeaderHeight() > mHeaderHeight) {
                        mRefreshing = true;
                        setHeaderHeight(mHeaderHeight);
                        if (mRefreshListener != null) {
                            mRefreshListener.onRefresh();
                        }
                    } else {
                        setHeaderHeight(mRefreshing ? mHeaderHeight : 0);
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // once per scroll gesture ending on the last row; not again until onFootLoadingComplete()
        if (scrollState == SCROLL_STATE_IDLE && !mFootLoading && !mRefreshing && !mPulled
                && getCount() > getHeaderViewsCount() + getFooterViewsCount()
                && getLastVisiblePosition() == getCount() - 1) {
            // The flag is set before the callbacks so a later idle event cannot repeat them;
            // getCount() includes headers and footers, so the check above needs at least one data
            // row.
            mFootLoading = true;
            if (mAddFootListener != null) {
                mAddFootListener.addFoot();
            }
            if (mFootLoadingListener != null) {
                mFootLoadingListener.onFootLoading();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    public interface OnRefreshListner {
        void onRefresh();
    }

    public interface OnFootLoadingListener {
        void onFootLoading();
    }

    public interface OnAddFootListener {
        void addFoot();
    }
}
