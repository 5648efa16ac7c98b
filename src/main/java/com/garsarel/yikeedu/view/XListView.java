/*
 * Adds a pull-to-refresh header and a load-more footer to a ListView, both added in init. While
 * the top row shows, the header's height follows the finger in onTouchEvent; release past
 * mHeaderHeight calls onRefresh, and the header holds until the owner calls stopRefresh. The
 * footer content is hidden until setPullLoadEnable(true). A tap on the footer, or with auto load a
 * scroll stop on the last row, goes through startLoadMore to onLoadMore, and stopLoadMore ends it.
 * A load does not start during a refresh.
 */
package com.garsarel.yikeedu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garsarel.yikeedu.R;

/**
 * ListView with a pull-to-refresh header (always the first header) and a "load more" footer.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Finger travel is divided by this, so a 90 px drag grows the header by 50 px.
     */
    private static final float PULL_RATIO = 1.8f;

    private IXListViewListener mListener;

    private LinearLayout mHeaderView;
    private View mHeaderContainer;
    private TextView mHeaderHint, mHeaderTime;
    /**
     * Layout height of the header content: release above it starts a refresh, and a refresh holds
     * the header at this height.
     */
    private int mHeaderHeight;

    private View mFooterContent;
    private TextView mFooterHint;
    private ProgressBar mFooterProgress;

    private boolean mEnablePullRefresh = true;
    private boolean mEnablePullLoad = false;
    /**
     * Auto load only works while mEnablePullLoad is also true, because startLoadMore checks that
     * first.
     */
    private boolean mEnableAutoLoad = false;
    private boolean mRefreshing = false;
    private boolean mLoading = false;
    /**
     * True once a move in this gesture resized the header; it blocks auto load when the gesture
     * ends and is reset on ACTION_DOWN.
     */
    private boolean mPulled = false;
    private float mLastY = -1;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // header: a wrapper whose child's height is the visible part of the header
        mHeaderView = new LinearLayout(context);
        mHeaderContainer = inflater.inflate(R.layout.xlistview_header, mHeaderView, false);
        mHeaderView.addView(mHeaderContainer, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0));
        mHeaderHint = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_hint);
        mHeaderTime = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_time);
        mHeaderHeight = mHeaderContainer.findViewById(R.id.xlistview_header_content)
                .getLayoutParams().height;
        // Added in the constructor, so it is always the first header; isSelectable false keeps it
        // from acting as a row.
        addHeaderView(mHeaderView, null, false);

        // The list is passed only for layout params and addFooterView adds the footer. Only its
        // content is hidden, so the footer row always exists.
        View footer = inflater.inflate(R.layout.xlistview_footer, this, false);
        mFooterContent = footer.findViewById(R.id.xlistview_footer_content);
        mFooterHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint);
        mFooterProgress = (ProgressBar) footer.findViewById(R.id.xlistview_footer_progressbar);
        mFooterContent.setVisibility(View.GONE);
        mFooterContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        addFooterView(footer, null, false);

        // Registered through super; an outside setOnScrollListener call would replace it and stop
        // auto load.
        super.setOnScrollListener(this);
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        if (!enable) {
            // Collapses the header but leaves mRefreshing as it is, so a running refresh still
            // needs stopRefresh.
            setHeaderHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
        if (enable) {
            setFooterLoading(mLoading);
        }
    }

    public void setAutoLoadEnable(boolean enable) {
        mEnableAutoLoad = enable;
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    public void stopRefresh() {
        // Both stop methods do nothing unless their operation is running, so extra calls have no
        // effect.
        if (mRefreshing) {
            mRefreshing = false;
            setHeaderHeight(0);
        }
    }

    public void stopLoadMore() {
        if (mLoading) {
            mLoading = false;
            setFooterLoading(false);
        }
    }

    public void setRefreshTime(String time) {
        mHeaderTime.setText("最近更新: " + time);
        mHeaderTime.setVisibility(View.VISIBLE);
    }

    private void setHeaderHeight(int height) {
        if (height < 0) {
            height = 0;
        }
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContainer.getLayoutParams();
        lp.height = height;
        mHeaderContainer.setLayoutParams(lp);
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

    private void setFooterLoading(boolean loading) {
        mFooterHint.setText(loading ? "正在加载" : "查看更多");
        mFooterProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    private void startLoadMore() {
        // Blocked while disabled, already loading or refreshing, so a tap and an auto load cannot
        // both call onLoadMore for one load.
        if (!mEnablePullLoad || mLoading || mRefreshing) {
            return;
        }
        mLoading = true;
        setFooterLoading(true);
        if (mListener != null) {
            mListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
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
                // Only with pull refresh enabled and the header row first on screen: a downward
                // move starts the pull, and once the header has height, upward moves shrink it.
                if (mEnablePullRefresh && getFirstVisiblePosition() == 0
                        && (getHeaderHeight() > 0 || deltaY > 0)) {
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
                    // the header goes to mHeaderHeight during a refresh, or to 0.
                    if (!mRefreshing && mEnablePullRefresh && getHeaderHeight() > mHeaderHeight) {
                        mRefreshing = true;
                        setHeaderHeight(mHeaderHeight);
                        if (mListener != null) {
                            mListener.onRefresh();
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
        // one automatic load per scroll gesture that ends on the last row
        if (scrollState == SCROLL_STATE_IDLE && mEnableAutoLoad && !mPulled
                && getCount() > getHeaderViewsCount() + getFooterViewsCount()
                && getLastVisiblePosition() == getCount() - 1) {
            // getCount() includes the header and the footer, so the check above needs one data
            // row, and the last position is the footer row.
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
