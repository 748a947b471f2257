/*
 * Registration screen that collects a phone number, password and SMS verification code, checks
 * them locally and posts them to the server. Tapping the code button checks the number and calls
 * getVelidateCode, which disables that button and, on a success code, starts a once-per-second
 * countdown driven by mHandler that turns it back on at zero. Tapping register checks all three
 * fields and calls register, which adds the push registration id when one is available before
 * posting. Both requests report results through toasts and the base class's loading dialog and
 * HTTP exception handler, and a successful registration closes the screen.
 */
package com.tellerel.chargingrattan.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.umeng.message.UmengRegistrar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_mobile, et_password, et_check_code;
    private CheckBox cb_display_pwd;
    private Button btn_register, btn_get_check_code;

    /**
     * Seconds left before the code button works again; mHandler lowers it and puts it back to 60
     * at zero, so the next request starts a full countdown.
     */
    int time = 60;    //重新获取验证码的倒计时（秒）
    /**
     * Each message is one tick and, unless time hit zero, schedules the next tick one second
     * later, so one starting message drives the whole chain: the button shows 59s, 58s … 1s, and
     * on the tick where time becomes 0 it is made clickable and relabelled. Built with the
     * no-argument constructor, it runs on the thread that creates the activity, here the UI
     * thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            time--;
            if (time == 0) {
                btn_get_check_code.setClickable(true);
                btn_get_check_code.setText("获取验证码");
                time = 60;
            } else {
                btn_get_check_code.setText(time + "s");
                mHandler.sendEmptyMessageDelayed(0, 1000);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_register);
        setTopbar("注册", "", null);
        initView();
        initListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending tick so the countdown chain stops and handleMessage cannot touch the
        // button after the activity is gone.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void initView() {
        et_mobile = (EditText) findViewById(R.id.et_mobile);
        et_password = (EditText) findViewById(R.id.et_password);
        et_check_code = (EditText) findViewById(R.id.et_check_code);
        cb_display_pwd = (CheckBox) findViewById(R.id.cb_display_pwd);
        btn_register = (Button) findViewById(R.id.btn_register);
        btn_get_check_code = (Button) findViewById(R.id.btn_get_check_code);
    }

    @Override
    protected void initListener() {
        btn_get_check_code.setOnClickListener(this);
        btn_register.setOnClickListener(this);
        cb_display_pwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows the password as plain text; unchecked masks it again.
                if (isChecked) {
                    et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }

                //使光标停留到最后
                et_password.setSelection(et_password.getText().length());
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_get_check_code:
                // The number is trimmed before checking, so one typed with surrounding spaces is
                // accepted and sent without them.
                String tel_no = et_mobile.getText().toString().trim();
                if (!TextUtils.isEmpty(tel_no)) {
                    if (RegExpUtil.isPhoneNumber(tel_no)) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("tel_no", tel_no);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        getVelidateCode(jsonObject);
                    } else {
                        showShortToast("手机号不合法~");
                    }
                } else {
                    showShortToast("手机号不能为空~");
                }
                break;
            case R.id.btn_register:
                // Checks run in order: number present, number valid, password present, code
                // present. Only the first failing check shows a toast, and nothing is sent. The
                // password is trimmed too, so one made only of spaces counts as empty and outer
                // spaces never reach the server.
                String mobile = et_mobile.getText().toString().trim();
                String check_code = et_check_code.getText().toString().trim();
                String password = et_password.getText().toString().trim();
                if (!TextUtils.isEmpty(mobile)) {
                    if (RegExpUtil.isPhoneNumber(mobile)) {
                        if (!TextUtils.isEmpty(password)) {
                            if (!TextUtils.isEmpty(check_code)) {
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put("tel_no", mobile);
                                    jsonObject.put("password", password);
                                    jsonObject.put("velidate_code", check_code);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                register(jsonObject);
                            } else {
                                showShortToast("验证码不能为空~");
                            }
                        } else {
                            showShortToast("密码不能为空~");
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
    private void getVelidateCode(JSONObject params) {
        // Disabled before the request so repeated taps cannot send several. A non-success code, a
        // parse failure or an HTTP failure turns it back on, while after a success it stays off
        // until mHandler's countdown ends.
        btn_get_check_code.setClickable(false);
        showLoadingDialog("正在获取验证码...");
        HttpListener<String> listener = new HttpListener<String>() {
            @Override
            public void onSuccess(String s, Response<String> response) {
                super.onSuccess(s, response);
                dismissLoadingDialog();
                try {
                    JSONArray jsonArray = new JSONArray(s);
                    // The reply is a JSON array whose first object carries err_code; optInt yields
                    // 0 instead of throwing when the key is missing or not a number.
                    int error_code = jsonArray.getJSONObject(0).optInt("err_code");
                    if (error_code == ErrorCode.SUCCESS) {
                        showShortToast("验证码稍后会发送到您的手机，请注意查收");
                        // Shows the starting value (60s) at once; the first delayed message then
                        // shows 59s a second later.
                        btn_get_check_code.setText(time + "s");
                        mHandler.sendEmptyMessageDelayed(0, 1000);
                    } else {
                        btn_get_check_code.setClickable(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    btn_get_check_code.setClickable(true);
                }
            }

            @Override
            public void onFailure(HttpException e, Response<String> response) {
                super.onFailure(e, response);
                dismissLoadingDialog();
                btn_get_check_code.setClickable(true);
                // Feedback for network failures is left to the shared handler from BaseActivity.
                mHttpExceptionHandler.handleException(e);
            }
        };
        LiteHttpRestfulWebService.CallWebService(this, HttpMethods.Post,
                Url.SEND_SMS_CODE, null, params, listener);
    }

    //注册
    private void register(JSONObject params) {
        // The push registration id goes in as device_token only when the SDK returns one; a null
        // id just leaves the field out and registration still proceeds.
        String device_token = UmengRegistrar.getRegistrationId(this);
        if (device_token != null) {
            try {
                params.put("device_token", device_token);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        showLoadingDialog("注册中，请稍后...");
        HttpListener<String> listener = new HttpListener<String>() {
            @Override
            public void onSuccess(String s, Response<String> response) {
                dismissLoadingDialog();
                super.onSuccess(s, response);
                try {
                    JSONArray jsonArray = new JSONArray(s);
                    int error_code = jsonArray.getJSONObject(0).optInt("err_code");
                    // Codes other than these three show no message, and the dialog is already
                    // dismissed, so the form stays as it was for another try.
                    switch (error_code) {
                        case ErrorCode.SUCCESS:
                            showShortToast("注册成功，请登录");
                            // Closes this screen; as the toast says, the user logs in from
                            // elsewhere.
                            finish();
                            break;
                        case ErrorCode.PARAM_ERROR:
                            showShortToast("输入数据有误~");
                            break;
                        case ErrorCode.USER_ALREADY_EXIST:
                            showShortToast("账号已存在~");
                            break;
                    }
                } catch (Exception e) {
                    // Malformed replies are only logged, with no toast.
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
        LiteHttpRestfulWebService.CallWebService(this, HttpMethods.Post,
                Url.REGISTER, null, params, listener);
    }
}
