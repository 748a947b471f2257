/*
 * Header view for a pull-to-load list, showing a hint and a progress bar. Its inflated content
 * sits in a container that starts at zero height; setVisiableHeight grows or shrinks it, and
 * setState switches the hint text and spinner among normal, ready and refreshing.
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

/**
 * 自定义PullLoadMore刷新的HeaderView
 */
public class PullLoadMoreListViewHeader extends LinearLayout {
	
	private LinearLayout mContainer;  
    private TextView mHintTextView;  
    private ProgressBar mProgressBar;  
    
    /**
     * Starts as STATE_NORMAL, so a first setState(STATE_NORMAL) returns early without touching the
     * views.
     */
    private int mState = STATE_NORMAL;
    
	public final static int STATE_NORMAL = 0;  
    public final static int STATE_READY = 1;  
    public final static int STATE_REFRESHING = 2;
	
	public PullLoadMoreListViewHeader(Context context) {
		super(context);
        initView(context);
	}
	
	public PullLoadMoreListViewHeader(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    initView(context);
	}
	
	private void initView(Context context) {  
        // 初始情况，设置下拉刷新view高度为0
        LayoutParams lp = new LayoutParams(  
                LayoutParams.MATCH_PARENT, 0);  
        mContainer = (LinearLayout) LayoutInflater.from(context).inflate(  
                R.layout.pull_loadmore_header, null);    
        addView(mContainer, lp);  
        // Bottom gravity keeps the container pinned to the header's bottom edge as its height
        // changes.
        setGravity(Gravity.BOTTOM);  
  
        // The lookups run after addView because findViewById searches this view's children, which
        // include the inflated container only once it is added.
        mHintTextView = (TextView) findViewById(R.id.xlistview_header_hint_textview);  
        mProgressBar = (ProgressBar) findViewById(R.id.xlistview_header_progressbar);  
    }
	
	public void setState(int state) {  
        // Repeating the current state is ignored, so text and visibility change only on a real
        // transition.
        if (state == mState)  
            return;  
  
        if (state == STATE_REFRESHING) {  
            mProgressBar.setVisibility(View.VISIBLE);  
        } else {  
            mProgressBar.setVisibility(View.INVISIBLE);  
        }  
  
        switch (state) {  
        case STATE_NORMAL:
            mHintTextView.setVisibility(View.VISIBLE);  
            mHintTextView.setText("显示更多记录");  
            break;  
        case STATE_READY:  
            if (mState != STATE_READY) {  
                mHintTextView.setVisibility(View.VISIBLE);  
                mHintTextView.setText("释放即可显示");  
            }  
            break;  
        case STATE_REFRESHING:  
            mHintTextView.setVisibility(View.GONE);  
            break;  
        default:  
        }  
  
        mState = state;  
    }

	//设置header可以显示的高度
	public void setVisiableHeight(int height) {  
        // Negative heights clamp to 0, e.g. setVisiableHeight(-20) collapses the container to 0.
        if (height < 0)  
            height = 0;  
        LayoutParams lp = (LayoutParams) mContainer.getLayoutParams();  
        lp.height = height;  
        mContainer.setLayoutParams(lp);  
    }  
	
	//取得已设置header可显示的高度
    public int getVisiableHeight() {  
        // Returns the laid-out height, which can lag a value just passed to setVisiableHeight
        // until the next layout pass.
        return mContainer.getHeight();  
    }  
}
