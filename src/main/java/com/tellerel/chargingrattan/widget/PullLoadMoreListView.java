/*
 * Adds drag-down-to-refresh to a `ListView` by growing a header at position 0. `onTouchEvent`
 * tracks finger movement while the list is at the top: it resizes the header, sets its state to
 * normal or ready, and on release either starts a refresh or collapses the header.
 * `mHeaderHeight`, `mState` and `mRefreshing` form the shared state. Refresh ends only when the
 * owner calls `stopRefresh`. Subclasses replace the header through `createHeader`,
 * `setHeaderHeight` and `setHeaderState`.
 */
package com.tellerel.chargingrattan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * 下拉显示更多记录的ListView，头部为PullLoadMoreListViewHeader（列表第0项）
 */
public class PullLoadMoreListView extends ListView {

    /**
     * Finger travel is divided by this ratio, so a 90px drag grows the header by 50px.
     */
    private static final float OFFSET_RADIO = 1.8f;

    private PullLoadMoreListViewHeader mHeaderView;
    private XListViewListener mListener;
    /**
     * -1 marks that no move has been recorded since the last release.
     */
    private float mLastY = -1;
    /** 头部当前高度（自己记录，不依赖布局） */
    private int mHeaderHeight;
    /** 超过此高度松手即刷新 */
    protected int mReadyHeight;
    private int mState = PullLoadMoreListViewHeader.STATE_NORMAL;
    protected boolean mRefreshing;
    protected boolean mEnablePullLoad;

    public PullLoadMoreListView(Context context) {
        super(context);
        initView(context);
    }

    public PullLoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // About 60dp in pixels; at density 2 the header must pass 120px before a release triggers
        // a refresh.
        mReadyHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
        // Runs during construction, so an overriding `createHeader` executes before the subclass's
        // own fields are initialised.
        addHeaderView(createHeader(context));
    }

    /** 创建头部，子类可换成自己的头部 */
    protected View createHeader(Context context) {
        mHeaderView = new PullLoadMoreListViewHeader(context);
        return mHeaderView;
    }

    protected void setHeaderHeight(int height) {
        mHeaderView.setVisiableHeight(height);
    }

    protected void setHeaderState(int state) {
        mHeaderView.setState(state);
    }

    /** 是否允许下拉 */
    protected boolean canPull() {
        return true;
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
    }

    public void setXListViewListener(XListViewListener listener) {
        mListener = listener;
    }

    protected XListViewListener getListener() {
        return mListener;
    }

    /**
     * Resets the header to zero height and normal state; the owner calls this after its
     * `onRefresh` work is done.
     */
    public void stopRefresh() {
        mRefreshing = false;
        updateHeight(0);
        updateState(PullLoadMoreListViewHeader.STATE_NORMAL);
    }

    /** 头部显示刷新中并回调onRefresh */
    protected void refresh() {
        mRefreshing = true;
        updateHeight(mReadyHeight);
        updateState(PullLoadMoreListViewHeader.STATE_REFRESHING);
        if (mListener != null) {
            mListener.onRefresh();
        }
    }

    private void updateHeight(int height) {
        // Clamps to zero so an upward drag can shrink the header but never make it negative.
        mHeaderHeight = Math.max(height, 0);
        setHeaderHeight(mHeaderHeight);
    }

    private void updateState(int state) {
        mState = state;
        setHeaderState(state);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canPull()) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A move can arrive without a preceding down event, so the first move only sets
                // the baseline and gives a delta of 0.
                if (mLastY == -1) {
                    mLastY = ev.getRawY();
                }
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // The header reacts only while the first row is visible, and only when it is
                // already open or the finger moves down. An upward drag on a closed header scrolls
                // the list normally.
                if (getFirstVisiblePosition() == 0 && (mHeaderHeight > 0 || deltaY > 0)) {
                    updateHeight(mHeaderHeight + (int) (deltaY / OFFSET_RADIO));
                    if (!mRefreshing) {
                        // While a refresh is running the state stays `REFRESHING`; otherwise it
                        // becomes ready once the height passes `mReadyHeight`.
                        updateState(mHeaderHeight > mReadyHeight ? PullLoadMoreListViewHeader.STATE_READY
                                : PullLoadMoreListViewHeader.STATE_NORMAL);
                    }
                    // Pins the list to its top while the header is being resized, so the drag does
                    // not also scroll the rows.
                    setSelection(0);
                }
                break;
            // Up, cancel and any other action end the drag: a running refresh snaps back to the
            // ready height, a ready state starts a refresh, and a partly open header collapses.
            default:
                mLastY = -1;
                if (mRefreshing) {
                    updateHeight(mReadyHeight);
                } else if (mState == PullLoadMoreListViewHeader.STATE_READY) {
                    refresh();
                } else if (mHeaderHeight > 0) {
                    updateHeight(0);
                }
                break;
        }
        // The event is always passed on, so normal scrolling and clicks keep working.
        return super.onTouchEvent(ev);
    }

    /**
     * `onLoadMore` is not called by this class; only subclasses trigger it.
     */
    public interface XListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
