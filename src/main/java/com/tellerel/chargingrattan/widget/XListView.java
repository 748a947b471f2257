/*
 * Extends the pull-to-refresh list with an inflated header showing a hint, a progress bar and the
 * last refresh time, plus a tap-to-load-more footer. It replaces the base header hooks so height
 * changes resize the inflated content and state changes update its text and progress visibility.
 * Load-more is guarded by `mLoadingMore` until the owner calls `stopLoadMore`. The footer is added
 * or removed to match `setPullLoadEnable`.
 */
package com.tellerel.chargingrattan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tellerel.chargingrattan.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新、点击底部加载更多的ListView
 */
public class XListView extends PullLoadMoreListView {

    // 以下字段在父类构造中经createHeader赋值，不能写初始值
    private View mHeaderContent;
    private TextView mHeaderHint;
    private TextView mHeaderTime;
    private ProgressBar mHeaderProgress;

    /**
     * Set to true in `initFooter` after the parent constructor, so pulling is enabled by default.
     */
    private boolean mEnablePullRefresh;
    private boolean mLoadingMore;
    private boolean mFooterAdded;
    private TextView mFooterView;

    public XListView(Context context) {
        super(context);
        initFooter(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFooter(context);
    }

    @Override
    protected View createHeader(Context context) {
        // The wrapper's bottom gravity keeps the hint at the bottom edge as the content's height
        // grows from 0.
        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.BOTTOM);
        mHeaderContent = LayoutInflater.from(context).inflate(R.layout.xlistview_header, header, false);
        header.addView(mHeaderContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        mHeaderHint = (TextView) mHeaderContent.findViewById(R.id.xlistview_header_hint_textview);
        mHeaderTime = (TextView) mHeaderContent.findViewById(R.id.xlistview_header_time);
        mHeaderProgress = (ProgressBar) mHeaderContent.findViewById(R.id.xlistview_header_progressbar);
        return header;
    }

    /**
     * Runs after the parent constructor, so the footer exists before `setPullLoadEnable` can add
     * it.
     */
    private void initFooter(Context context) {
        mEnablePullRefresh = true;
        mFooterView = (TextView) LayoutInflater.from(context).inflate(R.layout.xlistview_footer, this, false);
        mFooterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps while a load is running, so `onLoadMore` fires once per load until
                // `stopLoadMore` resets the flag.
                if (!mLoadingMore && getListener() != null) {
                    mLoadingMore = true;
                    mFooterView.setText("正在加载...");
                    getListener().onLoadMore();
                }
            }
        });
    }

    @Override
    protected void setHeaderHeight(int height) {
        // Only the inner content is resized; the wrapper follows its height.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContent.getLayoutParams();
        lp.height = height;
        mHeaderContent.setLayoutParams(lp);
    }

    @Override
    protected void setHeaderState(int state) {
        // The progress bar is `INVISIBLE` rather than `GONE`, so the hint does not shift when it
        // appears.
        boolean refreshing = state == PullLoadMoreListViewHeader.STATE_REFRESHING;
        mHeaderProgress.setVisibility(refreshing ? View.VISIBLE : View.INVISIBLE);
        mHeaderHint.setText(refreshing ? "正在刷新..."
                : state == PullLoadMoreListViewHeader.STATE_READY ? "松开刷新数据" : "下拉刷新");
    }

    @Override
    protected boolean canPull() {
        return mEnablePullRefresh;
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
    }

    @Override
    public void setPullLoadEnable(boolean enable) {
        super.setPullLoadEnable(enable);
        // `mFooterAdded` tracks whether the footer is attached, so repeated calls never add it
        // twice or remove a footer that was never added.
        if (enable && !mFooterAdded) {
            addFooterView(mFooterView);
        } else if (!enable && mFooterAdded) {
            removeFooterView(mFooterView);
        }
        mFooterAdded = enable;
    }

    /**
     * Starts a refresh from code, opening the header and calling `onRefresh` just as a released
     * drag does.
     */
    public void startRefresh() {
        refresh();
    }

    public void setRefreshTime(long millis) {
        // Zero or negative clears the label; other values are formatted in the default time zone.
        mHeaderTime.setText(millis > 0 ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis)) : "");
    }

    public boolean isRefresh() {
        return mRefreshing;
    }

    public boolean isLoadMore() {
        return mLoadingMore;
    }

    /**
     * Resets the footer text and allows the next tap to load again.
     */
    public void stopLoadMore() {
        mLoadingMore = false;
        mFooterView.setText("加载更多");
    }

    public interface IXListViewListener extends XListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
