/*
 * Shows the user's account balance and routes taps to the recharge, card binding, recharge record
 * and balance screens. getMyBalance shows a loading dialog and sends an authorized GET. It then
 * reads the first object of the JSON array reply and writes the amount, rounded to one decimal,
 * into tv_balance. It runs from onResume, so the figure is fetched again each time the wallet
 * comes back to the foreground, for example after a recharge. onClick dispatches on view id and
 * builds one Intent per tap.
 */
package com.tellerel.chargingrattan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.param.HttpMethods;
import com.litesuits.http.response.Response;
import com.tellerel.chargingrattan.R;
import com.tellerel.chargingrattan.global.ErrorCode;
import com.tellerel.chargingrattan.global.Url;
import com.tellerel.chargingrattan.tools.LiteHttpRestfulWebService;
import com.tellerel.chargingrattan.tools.SharedPreferencesUtil;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyWalletActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_balance;
    private Button btn_bind_card;
    private Button btn_recharge_record;
    private Button btn_recharge;
    private Button btn_bind_recharge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_my_wallet);
        setTopbar("我的钱包", "", null);

        initView();
        initListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Called here rather than in onCreate so that a balance changed on another screen shows on
        // return.
        getMyBalance();
    }

    private void getMyBalance() {
        showLoadingDialog("");
        HttpListener<String> listener = new HttpListener<String>() {
            @Override
            public void onSuccess(String s, Response<String> response) {
                // Both callbacks dismiss the dialog opened at the start of getMyBalance.
                dismissLoadingDialog();
                super.onSuccess(s, response);
                try {
                    JSONArray data = new JSONArray(s);
                    JSONObject jsonObject = data.getJSONObject(0);
                    int error_code = jsonObject.optInt("err_code");
                    // Only err_code SUCCESS updates the view. Other codes leave the previous text
                    // in place.
                    switch (error_code) {
                        case ErrorCode.SUCCESS:
                            String balance = jsonObject.getJSONObject("data").optString("account_amount");
                            // A value that does not parse as a number throws
                            // NumberFormatException, which is caught below, and the balance text
                            // stays as it was.
                            Double d = Double.parseDouble(balance);
                            // Pattern 0.0 keeps exactly one fractional digit: 5 becomes 5.0 and
                            // 12.34 becomes 12.3.
                            DecimalFormat format=new DecimalFormat("0.0");
                            String formatBalance = format.format(d);
                            tv_balance.setText(formatBalance);
                            break;
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, Response<String> response) {
                dismissLoadingDialog();
                super.onFailure(e, response);
                mHttpExceptionHandler.handleException(e);
            }
        };
        Map<String, String> header = new HashMap<>();
        header.put("Authorization", " Token " + SharedPreferencesUtil.getUserLoginInfo(MyWalletActivity.this).get("token"));
        LiteHttpRestfulWebService.CallWebService(this, HttpMethods.Get, Url.GET_USER_BALANCE, header, null, listener);

    }

    @Override
    protected void initView() {
        tv_balance = (TextView) findViewById(R.id.tv_balance);
        btn_bind_card = (Button) findViewById(R.id.btn_bind_card);
        btn_recharge_record = (Button) findViewById(R.id.btn_recharge_record);
        btn_recharge = (Button)findViewById(R.id.btn_recharge);
        btn_bind_recharge = (Button)findViewById(R.id.btn_bind_recharge);
    }

    @Override
    protected void initListener() {
        btn_bind_card.setOnClickListener(this);
        btn_recharge_record.setOnClickListener(this);
        btn_recharge.setOnClickListener(this);
        btn_bind_recharge.setOnClickListener(this);
        tv_balance.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.btn_recharge:
                intent.setClass(MyWalletActivity.this,RechargeActivity.class);
                // Both recharge buttons open RechargeActivity, and only this one sets
                // isAccountRecharge to true.
                intent.putExtra("isAccountRecharge",true);
                startActivity(intent);
                break;
            case R.id.btn_bind_recharge:
                intent.setClass(MyWalletActivity.this,RechargeActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_bind_card:
                intent.setClass(MyWalletActivity.this,BindCardActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_balance:
                intent.setClass(MyWalletActivity.this,BalanceActivity.class);
                // Passes the text currently shown, so a tap before the request completes sends
                // whatever tv_balance held from the layout.
                intent.putExtra("balance",tv_balance.getText().toString());
                startActivity(intent);
                break;
            case R.id.btn_recharge_record:
                intent.setClass(MyWalletActivity.this,RechargeRecordActivity.class);
                startActivity(intent);
                break;
        }
    }
}
