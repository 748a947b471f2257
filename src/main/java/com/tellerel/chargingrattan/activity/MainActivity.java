/*
 * Home screen after login. A set of buttons and images each open another activity through one
 * shared click handler, and Back must be pressed twice within two seconds to send the task to the
 * background. Both charging images open CaptureActivity, differing only in the "type" extra.
 * getStatusHeight reads the status bar height from the window, with a reflection fallback.
 */
package com.tellerel.chargingrattan.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.tellerel.chargingrattan.R;
import com.tellerel.chargingrattan.zxing.activity.CaptureActivity;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_charge, iv_one_key_take;
    private Button btn_device_query, btn_my_wallet, btn_charge_record, btn_join_us, btn_my_info, btn_setting;

    /**
     * Starts at 0, so the first Back press is always far outside the two-second window.
     */
    private long lastBackPressed = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_main);
        tv_title.setText(getString(R.string.app_name));
        tv_right_title.setVisibility(View.GONE);
        iv_right_button.setVisibility(View.VISIBLE);
        iv_left_button.setVisibility(View.GONE);
        mSwipeBackLayout.setEnableGesture(false);

        initView();
        initListener();
    }

    @Override
    protected void initView() {
        iv_charge = (ImageView) findViewById(R.id.iv_charge);
        iv_one_key_take = (ImageView) findViewById(R.id.iv_one_key_take);
        btn_device_query = (Button) findViewById(R.id.btn_device_query);
        btn_my_wallet = (Button) findViewById(R.id.btn_my_wallet);
        btn_charge_record = (Button) findViewById(R.id.btn_charge_record);
        btn_join_us = (Button) findViewById(R.id.btn_join_us);
        btn_my_info = (Button) findViewById(R.id.btn_my_info);
        btn_setting = (Button) findViewById(R.id.btn_setting);
        // The right top-bar button's listener is set here rather than in initListener; both run in
        // onCreate, so every clickable view is wired before use.
        iv_right_button.setOnClickListener(this);
    }

    @Override
    protected void initListener() {
        iv_charge.setOnClickListener(this);
        iv_one_key_take.setOnClickListener(this);
        btn_device_query.setOnClickListener(this);
        btn_my_wallet.setOnClickListener(this);
        btn_charge_record.setOnClickListener(this);
        btn_join_us.setOnClickListener(this);
        btn_my_info.setOnClickListener(this);
        btn_setting.setOnClickListener(this);
    }

    @Override
    public int getStatusHeight(Activity activity) {
        int statusHeight = 0;
        Rect localRect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(localRect);
        // The top of the visible display frame is the status bar height once the window is laid
        // out; it can be 0 before that, which triggers the fallback below.
        statusHeight = localRect.top;
        if (0 == statusHeight) {
            Class<?> localClass;
            try {
                localClass = Class.forName("com.android.internal.R$dimen");
                Object localObject = localClass.newInstance();
                // The field value is the resource id of the internal status_bar_height dimension,
                // converted to an int through its string form. Any reflection failure is caught
                // and leaves the result at 0.
                int statusBarHeightId = Integer.parseInt(localClass.getField("status_bar_height").get(localObject).toString());
                statusHeight = activity.getResources().getDimensionPixelSize(statusBarHeightId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return statusHeight;
    }

    @Override
    public void onClick(View v) {
        // One Intent is shared by all cases, and each case sets its target class. A click on an
        // unlisted view id builds the Intent but never starts it.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.iv_charge://充电
                intent.setClass(MainActivity.this, CaptureActivity.class);
                // CaptureActivity gets "charging" here and "finish_charging" for the one-key take
                // image; that extra is the only difference between the two entries.
                intent.putExtra("type", "charging");
                startActivity(intent);
                break;
            case R.id.iv_one_key_take://一键拔出充电
                intent.setClass(MainActivity.this, CaptureActivity.class);
                intent.putExtra("type", "finish_charging");
                startActivity(intent);
                break;
            case R.id.btn_device_query://附近设备查询
                intent.setClass(MainActivity.this, NearbyDevicesActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_my_wallet://我的钱包
                intent.setClass(MainActivity.this, MyWalletActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_charge_record://充电记录
                intent.setClass(MainActivity.this, MyChargingRecordActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_join_us://代理加盟
                intent.setClass(MainActivity.this, JoinUsActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_my_info://个人信息
                intent.setClass(MainActivity.this, UserInfoActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_setting://设置
                intent.setClass(MainActivity.this, SettingActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_right_button://消息中心
                intent.setClass(MainActivity.this, MessageCenterActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * 监听手机返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Example: a press at t=10000 is 10000 ms after 0, so it shows the toast, stores 10000
            // and returns false. A press at 11500 is 1500 ms later, under 2000, so the task moves
            // back. A press at 14000 is 2500 ms later and starts over with the toast.
            if (System.currentTimeMillis() - lastBackPressed < 2000) {
                // moveTaskToBack keeps the activity alive in the background instead of finishing
                // it, so the login state and screen remain when the app is reopened.
                moveTaskToBack(true); // 将应用程序到手机后台
                lastBackPressed = System.currentTimeMillis();
            } else {
                showShortToast("再次点击退出程序");
                lastBackPressed = System.currentTimeMillis();
                return false;
            }
            return true; // 不在继续传递按键事件
        } else {
            // Keys other than Back fall through to the default handling.
            return super.onKeyDown(keyCode, event);
        }
    }
}
