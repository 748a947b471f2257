/*
 * Shows the outcome of a payment by showing either the success or the failure panel, chosen by the
 * boolean extra success, which defaults to false. From there the home button starts MainActivity,
 * and the repay button closes this screen.
 */
package com.tellerel.chargingrattan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.tellerel.chargingrattan.R;

public class PayResultActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout ll_success;
    private Button btn_detail;
    private Button btn_gohome;
    private LinearLayout ll_failed;
    private Button btn_repay;

    boolean success = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_pay_result);
        setTopbar("支付结果", "", null);

        success = getIntent().getBooleanExtra("success",false);

        // The panel fields stay null until initView runs, so the visibility switch has to come
        // after it.
        initView();
        initListener();
        if(success){
            ll_success.setVisibility(View.VISIBLE);
            ll_failed.setVisibility(View.GONE);
        }else{
            ll_success.setVisibility(View.GONE);
            ll_failed.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initView() {
        ll_success = (LinearLayout)findViewById(R.id.ll_success);
        btn_detail = (Button)findViewById(R.id.btn_detail);
        btn_gohome = (Button)findViewById(R.id.btn_gohome);
        ll_failed = (LinearLayout) findViewById(R.id.ll_failed);
        btn_repay = (Button) findViewById(R.id.btn_repay);
    }

    @Override
    protected void initListener() {
        btn_detail.setOnClickListener(this);
        btn_gohome.setOnClickListener(this);
        btn_repay.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_gohome:
                Intent mainIntent = new Intent(PayResultActivity.this,MainActivity.class);
                startActivity(mainIntent);
                break;
            case R.id.btn_repay:
                // Finishing returns to the activity below this one on the back stack.
                finish();
                break;
        }
    }
}
