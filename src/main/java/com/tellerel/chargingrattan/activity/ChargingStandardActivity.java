/*
 * Shows the fee rules for the outlet identified by the code passed in as the "result" extra, and
 * starts charging once the user confirms. getFeeDesc fetches the rules and, through
 * getFeeDescSuccess, decides what btn_ok does. After a successful fetch the button opens a
 * confirmation dialog that leads to startCharging; otherwise it retries the fetch. startCharging
 * posts the start request for the same code and, on success, returns to MainActivity. Both
 * requests carry the stored login token as an Authorization header.
 */
package com.tellerel.chargingrattan.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChargingStandardActivity extends BaseActivity {

    private Button btn_ok;
    private String QR_code;
    private TextView tv_fee_desc;
    /**
     * Gate for btn_ok, set to true by a SUCCESS reply to the fee request. A transport failure sets
     * it back to false, while a reply with another err_code leaves it unchanged.
     */
    private boolean getFeeDescSuccess = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_charging_standard);
        setTopbar("收费规则", null, null);
        initView();
        initListener();
        // The extra must be present: String.replace in getFeeDesc throws NullPointerException when
        // given a null replacement.
        QR_code = getIntent().getStringExtra("result");
        getFeeDesc(QR_code);
    }

    //获取收费规则
    private void getFeeDesc(String QR_code){
        // Shows a loading dialog with empty text; each callback dismisses it before anything else.
        showLoadingDialog("");
        //回调
        HttpListener<String> listener =  new HttpListener<String>(){
            @Override
            public void onSuccess(String s, Response<String> response) {
                dismissLoadingDialog();
                super.onSuccess(s, response);
                try {
                    JSONObject object = new JSONArray(s).getJSONObject(0);
                    int error_code = object.optInt("err_code");
                    switch (error_code){
                        // The flag and the button label are set before the fee text is read, so
                        // they stay set even if reading the first element of data throws and the
                        // catch only prints it.
                        case ErrorCode.SUCCESS:
                            getFeeDescSuccess = true;
                            btn_ok.setText("确认充电");
                            String fee_desc = object.getJSONArray("data").getJSONObject(0).optString("fee_desc");
                            tv_fee_desc.setText(fee_desc);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, Response<String> response) {
                dismissLoadingDialog();
                // Failure turns btn_ok into a retry button by clearing the flag and relabelling it
                // to fetch the rules again.
                getFeeDescSuccess = false;
                btn_ok.setText("获取收费规则");
                super.onFailure(e, response);
                mHttpExceptionHandler.handleException(e);
            }
        };
        //回调结束

        Map<String,String> header = new HashMap<String, String>();
        header.put("Authorization", " Token " + SharedPreferencesUtil.getUserLoginInfo(this).get("token"));
        String url = Url.FEE_DESC.replace("QR_code",QR_code);
        LiteHttpRestfulWebService.CallWebService(this,
                HttpMethods.Get,
                url,
                header,
                null,
                listener);
    }

    @Override
    protected void initView() {
        btn_ok = (Button)findViewById(R.id.btn_ok);
        tv_fee_desc = (TextView)findViewById(R.id.tv_fee_desc);
    }

    @Override
    protected void initListener() {
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the rules fetched, the tap opens a dialog that back or outside taps cannot
                // dismiss, and the negative button only closes it. Without the rules, the tap
                // repeats the fee request for the same code.
                if(getFeeDescSuccess){
                    AlertDialog.Builder builder = new AlertDialog.Builder(ChargingStandardActivity.this);
                    builder.setTitle("提示");
                    builder.setMessage("您确认本次充电吗？");
                    builder.setCancelable(false);
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The dialog is dismissed before the request starts, so only the
                            // charging loading dialog is on screen while it runs.
                            startCharging();
                        }
                    });
                    builder.setNegativeButton("取消",null);
                    builder.show();
                }else{
                    getFeeDesc(QR_code);
                }
            }
        });
    }


    //开始充电
    private void startCharging(){
        showLoadingDialog("充电请求中...");
        //回调
        HttpListener<String> listener =  new HttpListener<String>(){
            @Override
            public void onSuccess(String s, Response<String> response) {
                dismissLoadingDialog();
                super.onSuccess(s, response);
                try {
                    JSONObject object = new JSONArray(s).getJSONObject(0);
                    int error_code = object.optInt("err_code");
                    switch (error_code){
                        case ErrorCode.SUCCESS:
                            showShortToast("请稍等");
                            // When MainActivity is already in the task, CLEAR_TOP finishes the
                            // activities above it, including this one; NEW_TASK is added as well.
                            Intent intent = new Intent(ChargingStandardActivity.this, MainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            break;
                        // Each listed failure code shows its own toast and keeps the user here so
                        // the button can be pressed again; unknown codes do nothing.
                        case ErrorCode.OUTLET_NOT_EXIST:
                            showShortToast("插座不存在~");
                            break;
                        case ErrorCode.REPEATER_ERROR:
                            showShortToast("中继数据错误~");
                            break;
                        case ErrorCode.OUTLET_IS_CHARGING:
                            showShortToast("插座正在充电中~");
                            break;
                        case ErrorCode.BALANCE_NOT_ENOUGH:
                            showShortToast("账号余额不足，请充值~");
                            break;
                        case ErrorCode.BALANCE_NOT_ENOUGH_FOR_MANY_DEVICE:
                            showShortToast("账户余额不足支持如此多设备同时充电~");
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

        // Uses the same QR_code field as the fee request, put in place of the literal "QR_code" in
        // the start template.
        String url = Url.START_CHARGING.replace("QR_code",QR_code);
        Map<String,String> header = new HashMap<String, String>();
        header.put("Authorization", " Token " + SharedPreferencesUtil.getUserLoginInfo(this).get("token"));
        LiteHttpRestfulWebService.CallWebService(this,
                HttpMethods.Post,
                url,
                header,
                null,
                listener);
    }
}
