/*
 * Screen for changing the logged-in user's phone number: the user asks for an SMS code for the new
 * number, then submits the number together with the code. getVelidateCode posts the number to the
 * SMS endpoint and reports success for any successful HTTP response without reading the reply
 * body. changeMobile posts the number and code with an Authorization header built from the token
 * saved at login, reads err_code from the reply and closes the screen on success. Both calls share
 * the base class's loading dialog and HTTP exception handler.
 */
package com.tellerel.chargingrattan.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.param.HttpMethods;
import com.litesuits.http.response.Response;
import com.tellerel.chargingrattan.R;
import com.tellerel.chargingrattan.global.ErrorCode;
import com.tellerel.chargingrattan.global.Url;
import com.tellerel.chargingrattan.tools.LiteHttpRestfulWebService;
import com.tellerel.chargingrattan.tools.RegExpUtil;
import com.tellerel.chargingrattan.tools.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResetPhoneActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_mobile, et_check_code;
    private Button btn_get_check_code, btn_ok;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_reset_phone);
        setTopbar("手机号修改", "", null);
        initView();
        initListener();
    }

    @Override
    protected void initView() {
        et_mobile = (EditText) findViewById(R.id.et_mobile);
        et_check_code = (EditText) findViewById(R.id.et_check_code);
        btn_get_check_code = (Button) findViewById(R.id.btn_get_check_code);
        btn_ok = (Button) findViewById(R.id.btn_ok);
    }

    @Override
    protected void initListener() {
        btn_ok.setOnClickListener(this);
        btn_get_check_code.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_get_check_code:
                String tel_no = et_mobile.getText().toString().trim();
                // Only the pattern check runs here, while the submit path below first tests for an
                // empty field.
                if (RegExpUtil.isPhoneNumber(tel_no)) {
                    getVelidateCode(tel_no);
                } else {
                    showShortToast("手机号不合法~");
                }
                break;
            case R.id.btn_ok:
                String mobile = et_mobile.getText().toString().trim();
                String checkCode = et_check_code.getText().toString().trim();

                // Checks run as number present, number valid, code present; the first failure
                // shows its toast and stops before any request is built.
                if (!TextUtils.isEmpty(mobile)) {
                    if (RegExpUtil.isPhoneNumber(mobile)) {
                        if (!TextUtils.isEmpty(checkCode)) {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("tel_no", mobile);
                                jsonObject.put("velidate_code", checkCode);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            changeMobile(jsonObject);
                        } else {
                            showShortToast("验证码不能为空~");
                        }
                    } else {
                        showShortToast("手机号不合法~");
                    }
                } else {
                    showShortToast("手机号不能为空~");
                }
                break;
        }
    }

    //获取验证码
    private void getVelidateCode(String tel_no) {
        // The body holds only tel_no, the same shape RegisterActivity sends to this endpoint.
        JSONObject params = new JSONObject();
        try {
            params.put("tel_no", tel_no);
        } catch (Exception e) {
            e.printStackTrace();
        }
        showLoadingDialog("正在获取验证码...");
        HttpListener<String> listener = new HttpListener<String>() {
            @Override
            public void onSuccess(String s, Response<String> response) {
                dismissLoadingDialog();
                super.onSuccess(s, response);
                // The toast appears for any successful HTTP response, since the body's err_code is
                // not examined here.
                showShortToast("验证码稍后会发送到您的手机，请注意查收");
            }

            @Override
            public void onFailure(HttpException e, Response<String> response) {
                dismissLoadingDialog();
                super.onFailure(e, response);
                mHttpExceptionHandler.handleException(e);
            }
        };
        LiteHttpRestfulWebService.CallWebService(this, HttpMethods.Post, Url.SEND_SMS_CODE, null, params, listener);
    }

    //手机号修改
    private void changeMobile(JSONObject params) {
        showLoadingDialog("正在修改，请稍后...");

        HttpListener<String> listener = new HttpListener<String>() {
            @Override
            public void onSuccess(String s, Response<String> response) {
                dismissLoadingDialog();
                super.onSuccess(s, response);
                try {
                    JSONArray jsonArray = new JSONArray(s);
                    // The first element of the returned array holds err_code; optInt gives 0 if it
                    // is absent or not numeric.
                    int error_code = jsonArray.getJSONObject(0).optInt("err_code");
                    // Only SUCCESS and PARAM_ERROR produce feedback; any other code leaves the
                    // screen open with no message.
                    switch (error_code) {
                        case ErrorCode.SUCCESS:
                            showShortToast("修改成功~");
                            finish();
                            break;
                        case ErrorCode.PARAM_ERROR:
                            showShortToast("输入的参数错误~");
                            break;
                    }
                } catch (Exception e) {
                    // Malformed replies are only logged.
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
        // Reads the token saved at login from shared preferences; this request sends it in a
        // header, while the SMS request above sends none.
        Map<String, String> userLoginInfo = SharedPreferencesUtil.getUserLoginInfo(this);
        String token = userLoginInfo.get("token");
        // The value is the text " Token " followed by the token, so a stored token abc is sent as
        // " Token abc".
        header.put("Authorization", " Token " + token);
        LiteHttpRestfulWebService.CallWebService(this, HttpMethods.Post,
                Url.TEL_NO_UPDATE, header, params, listener);
    }
}
