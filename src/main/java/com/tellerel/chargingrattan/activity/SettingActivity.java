/*
 * Settings menu whose buttons open the help, about-us and feedback screens, or log the user out by
 * clearing stored user data and starting the login screen in a fresh task. One click handler
 * serves the buttons and picks the action from the view id.
 */
package com.tellerel.chargingrattan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.tellerel.chargingrattan.R;
import com.tellerel.chargingrattan.tools.SharedPreferencesUtil;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private Button btn_feedback, btn_version_check, btn_logout, btn_help, btn_about_us;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_setting);
        setTopbar("设置", "", null);
        initView();
        initListener();
    }

    @Override
    protected void initView() {
        btn_feedback = (Button) findViewById(R.id.btn_feedback);
        btn_version_check = (Button) findViewById(R.id.btn_version_check);
        btn_logout = (Button) findViewById(R.id.btn_logout);
        btn_help = (Button) findViewById(R.id.btn_help);
        btn_about_us = (Button) findViewById(R.id.btn_about_us);
    }

    @Override
    protected void initListener() {
        btn_feedback.setOnClickListener(this);
        btn_version_check.setOnClickListener(this);
        btn_logout.setOnClickListener(this);
        btn_help.setOnClickListener(this);
        btn_about_us.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A new Intent is made on each click and gets its target class from whichever case
        // matches.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.btn_help:
                intent.setClass(this, HelpActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_about_us:
                intent.setClass(this, AboutUsActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_feedback:
                intent.setClass(this, FeedbackActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_logout:
                //清除用户信息
                SharedPreferencesUtil.clearUserInfo(this);
                // Runs only after the stored user info has been cleared, so the saved session is
                // gone before login opens.
                intent.setClass(this, LoginActivity.class);
                // NEW_TASK together with CLEAR_TASK removes every activity in the current task
                // before login starts, so Back from the login screen cannot return to settings or
                // other screens of the old session.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                break;
        }
    }
}
