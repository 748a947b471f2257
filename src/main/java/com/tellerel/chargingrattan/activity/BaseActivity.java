/*
 * Supplies the shared frame for the app's screens: a base layout with a status-bar spacer, a title
 * bar with back button, right-hand text and icon, a content container and an empty-page panel,
 * plus one reusable loading dialog, toast helpers and a handler that turns network, server and
 * client HTTP errors into short toasts. Subclasses call super.onCreate first, then setView to
 * place their own layout, then setTopbar, initView and initListener, as the screens shown here do.
 * Swipe-back from the left edge comes from SwipeBackActivity and is tuned in onCreate.
 */
package com.tellerel.chargingrattan.activity;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.litesuits.http.data.HttpStatus;
import com.litesuits.http.exception.ClientException;
import com.litesuits.http.exception.HttpClientException;
import com.litesuits.http.exception.HttpNetException;
import com.litesuits.http.exception.HttpServerException;
import com.litesuits.http.exception.NetException;
import com.litesuits.http.exception.ServerException;
import com.litesuits.http.exception.handler.HttpExceptionHandler;
import com.tellerel.chargingrattan.R;
import com.tellerel.chargingrattan.widget.CustomProgressDialog;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * BaseActivity
 */
public abstract class BaseActivity extends SwipeBackActivity {

    /** 加载布局 */
    private LinearLayout ll_content;
    /** 头部标题 */
    protected  TextView tv_title;
    /** 右侧文字 */
    protected TextView tv_right_title;
    /** 右侧图标 */
    protected ImageView iv_right_button;
    /** 进度对话框 */
    private CustomProgressDialog mLoadingDialog;
    /** 滑动返回布局 */
    protected SwipeBackLayout mSwipeBackLayout;
    /** 根布局 */
    private ViewGroup layout;
    /** 返回按钮 */
    protected ImageView iv_left_button;
    /** 空页面 */
    private LinearLayout ll_empty;
    /** 空页面描述信息 */
    private TextView tv_empty_des;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: activity_base must be the content view before any findViewById here and
        // before a subclass calls setView, which looks up ll_content inside it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        //初始化加载dialog
        mLoadingDialog = CustomProgressDialog.createDialog(this, "", false,null);
        /************************************* 滑动back *****************************************/
        //初始化滑动back
        mSwipeBackLayout = getSwipeBackLayout();
        //屏幕宽度
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        // The swipe starts only within the left quarter of the screen; on a 1080-pixel-wide
        // display that is a 270-pixel band from the left edge.
        int widthPixels = metric.widthPixels;
        //设置滑动触发size
        mSwipeBackLayout.setEdgeSize(widthPixels / 4);
        //设置监听单边滑动
        mSwipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
        /************************************** 滑动back ****************************************/
        if (Build.VERSION.SDK_INT >= 19) {
            //透明状态栏
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // On API 19 and up the status bar is translucent, so the layout draws beneath it; the
            // SysStatusBar spacer is given the status bar height and full width to push the title
            // bar below it. Below API 19 the spacer keeps its size from the layout.
            View systemStatusBar = findViewById(R.id.SysStatusBar);
            ViewGroup.LayoutParams params = systemStatusBar.getLayoutParams();
            params.height = getStatusHeight(this);
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            systemStatusBar.setLayoutParams(params);
        }
        /*************************** title ***********************************/
        iv_left_button = (ImageView) findViewById(R.id.iv_left_button);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_right_title = (TextView) findViewById(R.id.tv_right_title);
        //返回事件
        iv_left_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow only closes this screen; no result is set.
                finish();
            }
        });
        /*************************** title ***********************************/
        /************************** 右侧图片 *********************************/
        iv_right_button = (ImageView) findViewById(R.id.iv_right_button);
        /************************** 右侧图片 *********************************/

        /***************************** 空页面 ********************************/
        ll_empty = (LinearLayout) findViewById(R.id.ll_empty);
        tv_empty_des = (TextView) findViewById(R.id.tv_empty_des);
        /***************************** 空页面 ********************************/
    }

    /**
     * 显示空页面
     */
    protected void showEmptyPage(String des) {
        // Depends on ll_content, which is assigned only in setView, so setView must have run
        // first. It hides the whole content container, and nothing in this class makes it visible
        // again.
        ll_content.setVisibility(View.GONE);
        ll_empty.setVisibility(View.VISIBLE);
        tv_empty_des.setText(des);
    }

    /**
     * 设定为最底层父布局
     * @param layoutResID
     */
    protected void setView(final int layoutResID) {
        //获得根布局
        layout = (ViewGroup) getLayoutInflater().inflate(layoutResID, null);
        /************************** 加载内容父容器 ********************************/
        ll_content = (LinearLayout) findViewById(R.id.ll_content);
        // The layout was inflated with a null parent, so its root params are replaced by
        // MATCH_PARENT on both sides; clearing first means a second call swaps the content instead
        // of stacking it.
        ll_content.removeAllViews();
        ll_content.addView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * 设定顶部bar
     */
    protected void setTopbar(String tvTitle, String tvRightTitle, final RightTitleClickListener rightTitleClickListener) {
        // An empty right title leaves that slot blank; the click listener is attached anyway and
        // does nothing when the callback is null, as every screen shown here passes.
        tv_title.setText(tvTitle);
        tv_right_title.setText(tvRightTitle);
        tv_right_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rightTitleClickListener != null) {
                    rightTitleClickListener.rightTitleClick();
                }
            }
        });
    }

    /**
     * Callback for taps on the right-hand title text, handed to setTopbar.
     */
    public interface RightTitleClickListener {
        public void rightTitleClick();
    }

    /**
     * 初始化组件
     */
    protected abstract void initView();

    /**
     * 添加监听事件
     */
    protected abstract void initListener();
    /**
     * 显示进度对话框
     */
    protected void showLoadingDialog(String message) {
        // The single dialog created in onCreate is reused, so each call only updates its text
        // before showing it; an empty message still shows the dialog.
        mLoadingDialog.setMessage(message);
        mLoadingDialog.show();
    }

    /**
     * 关闭进度对话框
     */
    protected void dismissLoadingDialog() {
        mLoadingDialog.dismiss();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Dismisses the loading dialog when state is saved so it is not left showing across the
        // save.
        mLoadingDialog.dismiss();
    }

    /**
     * 短提示
     * @param text
     */
    protected void showShortToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * 短提示
     * @param text
     */
    protected void showShortToast(int text) {
        // The int overloads take a string resource id and resolve it with getString before showing
        // the toast.
        Toast.makeText(this, getString(text), Toast.LENGTH_SHORT).show();
    }

    /**
     * 长提示
     * @param text
     */
    protected void showLongToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    /**
     * 长提示
     * @param text
     */
    protected void showLongToast(int text) {
        Toast.makeText(this, getString(text), Toast.LENGTH_LONG).show();
    }

    /**
     * 获取状态栏高度
     * @param activity
     * @return
     */
    public int getStatusHeight(Activity activity){
        // Takes the top edge of the window's visible display frame as the status bar height.
        int statusHeight = 0;
        Rect localRect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(localRect);
        statusHeight = localRect.top;
        // When that top is 0, reads the platform's internal status_bar_height dimension id by
        // reflection and converts it to pixels; any failure is printed and 0 is returned, which
        // leaves the spacer zero pixels high.
        if (0 == statusHeight){
            Class<?> localClass;
            try {
                localClass = Class.forName("com.android.internal.R$dimen");
                Object localObject = localClass.newInstance();
                int statusBarHeightId = Integer.parseInt(localClass.getField("status_bar_height").get(localObject).toString());
                statusHeight = activity.getResources().getDimensionPixelSize(statusBarHeightId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return statusHeight;
    }
    /**
     * httpException 处理
     */
    protected HttpExceptionHandler mHttpExceptionHandler = new HttpExceptionHandler() {

        // Each error category shows one short toast from string resources; the switch on the
        // exception type has only a default branch, so the toast is the whole effect.
        @Override
        protected void onNetException(HttpNetException e, NetException netException) {
            showShortToast(getString(R.string.check_network_connection));

            switch (e.getExceptionType()) {
                default:
                    break;
            }
        }

        @Override
        protected void onServerException(HttpServerException e, ServerException serverException, HttpStatus httpStatus) {
            showShortToast(getString(R.string.server_error));

            switch (e.getExceptionType()) {
                default:
                    break;
            }
        }

        @Override
        protected void onClientException(HttpClientException e, ClientException clientException) {
            showShortToast(getString(R.string.client_error));

            switch (e.getExceptionType()) {
                default:
                    break;
            }
        }
    };
}
