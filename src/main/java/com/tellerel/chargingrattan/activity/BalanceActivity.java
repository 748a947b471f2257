/*
 * Shows the account balance handed over by the launching screen and opens the recharge screen from
 * a button. The balance arrives as the string extra "balance" and is shown as given, with no
 * formatting or lookup here.
 */
package com.tellerel.chargingrattan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tellerel.chargingrattan.R;

public class BalanceActivity extends BaseActivity implements View.OnClickListener{

    private TextView tv_balance;
    private Button btn_recharge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_balance);
        setTopbar("我的余额", "", null);
        initView();
        initListener();
    }

    @Override
    protected void initView() {
        tv_balance = (TextView) findViewById(R.id.tv_balance);
        btn_recharge = (Button) findViewById(R.id.btn_recharge);
        // The text comes straight from the launching intent, so this screen shows whatever the
        // caller passed.
        tv_balance.setText(getIntent().getStringExtra("balance"));
    }

    @Override
    protected void initListener() {
        btn_recharge.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_recharge:
                Intent intent = new Intent(this, RechargeActivity.class);
                // Passes isAccountRecharge=true to the recharge screen; what that flag changes is
                // decided in RechargeActivity.
                intent.putExtra("isAccountRecharge", true);
                startActivity(intent);
                break;
        }
    }
}
