/*
 * Hosts the charging-flow screen from the `activity_charging_flow` layout under a fixed title; its
 * view and listener setup hooks are empty, so the screen only shows what that layout declares.
 */
package com.tellerel.chargingrattan.activity;

import android.os.Bundle;

import com.tellerel.chargingrattan.R;

public class ChargingFlowActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_charging_flow);
        setTopbar("充电流程", "", null);
        initView();
        initListener();
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initListener() {

    }
}
