/*
 * Signs a user in with a mobile number and password, or through QQ or WeChat authorization, then
 * stores the server's login data and opens MainActivity. If a token is already stored, onCreate
 * goes straight to MainActivity. Password login posts to Url.LOGIN. Both third-party paths end in
 * thirdLogin, which posts profile and token fields to Url.THIRD_LOGIN. WeChat's authorization code
 * comes back as a local broadcast, which chains getAuthInfo, getWXUserInfo and thirdLogin. QQ
 * results come back through onActivityResult to MyIUiListener, which first stores the token and
 * then fetches the profile.
 */
package com.tellerel.chargingrattan.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.message.UmengRegistrar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    // 微信登陆广播接收器
    private WeChatLoginBroadcastReceiver receiver;
    private RelativeLayout rl_topbar;
    private ImageView iv_delete, iv_qq, iv_wechat;
    private EditText et_mobile, et_password;
    private Button btn_login;
    private TextView tv_find_pwd, tv_register;
    /**
     * msgApi and mTencent are created only in the not-logged-in branch of onCreate; the click
     * handlers that use them exist only on the login layout built in that same branch.
     */
    private IWXAPI msgApi;
    private Tencent mTencent;
    /**
     * Authorization-stage QQ listener (isGetUserInfo false), used by mTencent.login and by
     * onActivityResult; it stays null when onCreate skips straight to MainActivity, which is why
     * onActivityResult checks it.
     */
    private MyIUiListener listener;

    private static final String WX_APPID = "YOUR_WX_APP_ID";
    private static final String QQ_APPID = "YOUR_QQ_APP_ID";
    // 微信接口地址，可由系统属性 chargingrattan.wx_api 指定
    private static final String WX_API = System.getProperty("chargingrattan.wx_api", "https://api.weixin.qq.com");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The receiver is registered before the token check, so it is registered even when the
        // activity finishes at once; onDestroy unregisters it in both cases.
        receiver = new WeChatLoginBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter("com.tellerel.chargingrattan.wx.auth_success");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);

        //判断用户是否登陆
        String token = SharedPreferencesUtil.getUserLoginInfo(LoginActivity.this).get("token");
        // TextUtils.isEmpty treats a null token the same as an empty one, so a missing entry also
        // means "not logged in".
        if (TextUtils.isEmpty(token)) {
            //注册第三方登陆
            msgApi = WXAPIFactory.createWXAPI(getApplicationContext(), WX_APPID, false);
            msgApi.registerApp(WX_APPID);
            mTencent = Tencent.createInstance(QQ_APPID, getApplicationContext());
            listener = new MyIUiListener(false);

            //界面初始化
            setView(R.layout.activity_login);
            mSwipeBackLayout.setEnableGesture(false);
            iv_left_button.setVisibility(View.GONE);
            setTopbar("登录", "", null);
            initView();
            initListener();
        } else {
            // An existing token skips the login UI; finish() removes this screen so Back from
            // MainActivity does not return to it.
            Intent it = new Intent(LoginActivity.this, MainActivity.class);
            startActivity(it);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            // Unregistering stops auth broadcasts from reaching a destroyed activity; clearing the
            // field makes a repeated call do nothing.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    protected void initView() {
        et_mobile = (EditText) findViewById(R.id.et_mobile);
        et_password = (EditText) findViewById(R.id.et_password);
        btn_login = (Button) findViewById(R.id.btn_login);
        iv_qq = (ImageView) findViewById(R.id.iv_qq);
        iv_wechat = (ImageView) findViewById(R.id.iv_wechat);
        tv_find_pwd = (TextView) findViewById(R.id.tv_find_pwd);
        rl_topbar = (RelativeLayout) findViewById(R.id.rl_topbar);
        tv_register = (TextView) findViewById(R.id.tv_register);
        iv_delete = (ImageView) findViewById(R.id.iv_delete);
        // INVISIBLE hides the base top bar but keeps its space in the layout, unlike GONE.
        rl_topbar.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void initListener() {
        btn_login.setOnClickListener(this);
        iv_qq.setOnClickListener(this);
        tv_find_pwd.setOnClickListener(this);
        iv_wechat.setOnClickListener(this);
        tv_register.setOnClickListener(this);
        iv_delete.setOnClickListener(this);
        et_mobile.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon shows only while the mobile field has text; tapping it empties
                // the field, which fires this watcher again and hides the icon.
                if (s.toString().length() > 0) {
                    iv_delete.setVisibility(View.VISIBLE);
                } else {
                    iv_delete.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_delete://删除
                et_mobile.setText("");
                break;
            case R.id.btn_login://登录
                // Both values are trimmed, so whitespace-only input counts as empty; the mobile
                // field is checked first, so with both empty only the mobile toast appears.
                String mobile = et_mobile.getText().toString().trim();
                String password = et_password.getText().toString().trim();
                if (!TextUtils.isEmpty(mobile)) {
                    if (!TextUtils.isEmpty(password)) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("username", mobile);
                            jsonObject.put("password", password);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Login(jsonObject);
                    } else {
                        showShortToast("密码不能为空~");
                    }
                } else {
                    showShortToast("手机号不能为空~");
                }
                break;
            case R.id.tv_register://注册
                Intent registerIntent = new Intent(LoginActivity.this, RegisterActivity.class);
                startActivity(registerIntent);
                break;
            case R.id.tv_find_pwd://忘记密码

                Intent it = new Intent(LoginActivity.this, FindPasswordActivity.class);
                it.putExtra("forgetPwd", true);
                startActivity(it);

                break;
            case R.id.iv_qq://QQ快速登录：

                // A new Tencent instance is created on each tap. If its session is still valid,
                // authorization is skipped and the profile is fetched directly. Otherwise the
                // authorization result arrives through onActivityResult to the listener field.
                mTencent = Tencent.createInstance(QQ_APPID, getApplicationContext());
                if (!mTencent.isSessionValid()) {
                    mTencent.login(LoginActivity.this, "all", listener);
                    showLoadingDialog("");
                } else {
                    getQQUserInfo();
                }

                break;
            case R.id.iv_wechat://微信快速登录

                // Installation is checked before API support. On success the result arrives later
                // as the auth_success broadcast, not as a return value here.
                if (!msgApi.isWXAppInstalled()) {
                    showShortToast("请先安装微信应用");
                } else if (!msgApi.isWXAppSupportAPI()) {
                    showShortToast("请先更新微信应用");
                } else {
                    final SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "wechat_sdk_demo_test";
                    msgApi.sendReq(req);
                    showLoadingDialog("");
                }
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving for the QQ or WeChat app pauses this activity and closes the dialog shown at the
        // tap; getAuthInfo and getQQUserInfo show a new one when the flow continues.
        dismissLoadingDialog();
    }

    /**
     * 登陆
     */
    private void Login(JSONObject jsonObject) {
        // device_token is added only when the registration id is non-null, so the request omits
        // the key rather than sending null.
        String device_token = UmengRegistrar.getRegistrationId(this);
        if (device_token != null) {
            try {
                jsonObject.put("device_token", device_token);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        showLoadingDialog("正在登录，请稍后...");

        HttpListener<String> listener = new HttpListener<String>() {

            @Override
            public void onSuccess(String s, Response<String> response) {
                dismissLoadingDialog();
                super.onSuccess(s, response);
                try {
                    // The response is read as a JSON array whose first element holds err_code and,
                    // on success, data; a missing err_code reads as 0 through optInt. Codes other
                    // than SUCCESS and LOGIN_FAILED show nothing, and parse errors are only
                    // printed.
                    JSONArray resultArray = new JSONArray(s);
                    JSONObject result = resultArray.getJSONObject(0);
                    int error_code = result.optInt("err_code");
                    switch (error_code) {
                        case ErrorCode.SUCCESS:// 登录成功
                            JSONObject data = result.getJSONObject("data");
                            // onCreate later looks up "token" in the login info saved here to
                            // decide whether to skip this screen.
                            SharedPreferencesUtil.setUserLoginInfo(LoginActivity.this, data);
                            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                            startActivity(intent);
                            break;
                        case ErrorCode.LOGIN_FAILED:// 用户名密码错误
                            showShortToast("手机号或者密码错误~");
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
        // The JSON object is sent as the POST body; the null argument is passed in the same
        // position in every call in this class.
        LiteHttpRestfulWebService.CallWebService(this, HttpMethods.Post, Url.LOGIN, null, jsonObject, listener);
    }

    /**
     * 获取授权码后得到授权信息
     */
    private void getAuthInfo(String code) {

        // This dialog stays up across getAuthInfo and getWXUserInfo; it is closed on an empty
        // access_token, on either request's failure, or when the user info arrives.
        showLoadingDialog("正在登录");

        HttpListener<String> listener = new HttpListener<String>() {
            @Override
            public void onSuccess(String s, Response<String> response) {
                super.onSuccess(s, response);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String access_token = jsonObject.optString("access_token");
                    String openid = jsonObject.optString("openid");
                    // A reply without access_token ends the WeChat flow with only the dialog
                    // dismissed and no message.
                    if (TextUtils.isEmpty(access_token)) {
                        dismissLoadingDialog();
                    } else {
                        getWXUserInfo(access_token, openid);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, Response<String> response) {
                super.onFailure(e, response);
                dismissLoadingDialog();
                mHttpExceptionHandler.handleException(e);
            }
        };
        // Exchanges the one-time code delivered by the broadcast for access_token and openid,
        // using a GET against WX_API with grant_type authorization_code.
        String url = WX_API + "/sns/oauth2/access_token?appid=" + WX_APPID + "&secret=YOUR_WX_APP_SECRET&code="
                + code + "&grant_type=authorization_code";
        LiteHttpRestfulWebService.CallWebService(LoginActivity.this, HttpMethods.Get, url, null, null, listener);
    }

    /**
     * 获取微信用户信息
     */
    private void getWXUserInfo(String access_token, String openid) {
        HttpListener<String> listener = new HttpListener<String>() {
            @Override
            public void onSuccess(String s, Response<String> response) {
                super.onSuccess(s, response);
                // The dialog is closed here, before thirdLogin starts, so the server login request
                // runs without a dialog.
                dismissLoadingDialog();
                try {
                    // Builds the thirdLogin fields from the WeChat profile. type 2 marks WeChat
                    // (the QQ path uses 1), and sex is forwarded as the string from the response.
                    // For a null device_token, org.json's put removes the key, so the field is
                    // simply omitted.
                    JSONObject result = new JSONObject(s);
                    String device_token = UmengRegistrar.getRegistrationId(LoginActivity.this);

                    JSONObject params = new JSONObject();
                    params.put("nickname", result.optString("nickname"));
                    params.put("appid", WX_APPID);
                    params.put("access_token", access_token);
                    params.put("openid", openid);
                    params.put("sex", result.optString("sex"));
                    params.put("type", 2);
                    params.put("device_token", device_token);

                    thirdLogin(params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, Response<String> response) {
                super.onFailure(e, response);
                dismissLoadingDialog();
                mHttpExceptionHandler.handleException(e);
            }
        };
        String url = WX_API + "/sns/userinfo?access_token=" + access_token + "&openid=" + openid;
        LiteHttpRestfulWebService.CallWebService(LoginActivity.this, HttpMethods.Get, url, null, null, listener);
    }

    /**
     * 腾讯体系第三方登录
     */
    private void thirdLogin(JSONObject params) {
        HttpListener<String> listener = new HttpListener<String>() {

            @Override
            public void onSuccess(String s, Response<String> response) {
                super.onSuccess(s, response);
                dismissLoadingDialog();
                try {
                    // The response has the same array shape as Login, but every code other than
                    // SUCCESS, including 0 from a missing err_code unless that equals SUCCESS,
                    // shows one generic failure toast.
                    JSONArray jsonArray = new JSONArray(s);
                    JSONObject result = jsonArray.getJSONObject(0);
                    int error_code = result.optInt("err_code");
                    switch (error_code) {
                        case ErrorCode.SUCCESS:// 登录成功
                            JSONObject data = result.getJSONObject("data");
                            SharedPreferencesUtil.setUserLoginInfo(LoginActivity.this, data);
                            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                            startActivity(intent);
                            break;
                        default:
                            showShortToast("登录失败~");
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, Response<String> response) {
                super.onFailure(e, response);
                dismissLoadingDialog();
                mHttpExceptionHandler.handleException(e);
            }
        };
        LiteHttpRestfulWebService.CallWebService(LoginActivity.this, HttpMethods.Post, Url.THIRD_LOGIN, null, params, listener);
    }

    private void getQQUserInfo() {
        showLoadingDialog("正在登录");
        // getQQToken must already hold the openid and access token, set either by a still-valid
        // session or by the authorization branch of MyIUiListener. The new listener with true
        // routes the result into the profile branch.
        UserInfo info = new UserInfo(LoginActivity.this, mTencent.getQQToken());
        info.getUserInfo(new MyIUiListener(true));
    }

    /**
     * Handles both QQ callbacks. The flag selects the authorization stage (store the token, then
     * request the profile) or the profile stage (build the thirdLogin fields).
     */
    private class MyIUiListener implements IUiListener {

        private boolean isGetUserInfo;

        public MyIUiListener(boolean isGetUserInfo) {
            this.isGetUserInfo = isGetUserInfo;
        }

        @Override
        public void onComplete(Object o) {
            String result = o.toString();
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (isGetUserInfo) {
                    String device_token = UmengRegistrar.getRegistrationId(LoginActivity.this);
                    int sex = 0;
                    // QQ reports sex as text. Only an exact "男" maps to 1; any other value, or a
                    // missing one, maps to 0. It is sent as an int, whereas the WeChat path sends
                    // a string.
                    if (jsonObject.optString("sex").equals("男")) {
                        sex = 1;
                    }
                    JSONObject params = new JSONObject();
                    params.put("nickname", jsonObject.optString("nickname"));
                    params.put("appid", QQ_APPID);
                    params.put("access_token", mTencent.getAccessToken());
                    params.put("openid", mTencent.getOpenId());
                    params.put("sex", sex);
                    params.put("type", 1);
                    params.put("device_token", device_token);

                    thirdLogin(params);
                } else {
                    // 授权成功后，获取授权登录信息
                    String token = jsonObject.getString("access_token");
                    // getString throws when a key is absent, which jumps to the catch below and
                    // skips the profile request.
                    String expires = jsonObject.getString("expires_in");
                    String openID = jsonObject.getString("openid");
                    // The openid and token must be set on mTencent before getQQUserInfo, which
                    // reads them back through getQQToken.
                    mTencent.setOpenId(openID);
                    mTencent.setAccessToken(token, expires);
                    getQQUserInfo();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(UiError uiError) {
            // Error and cancel both close the loading dialog shown when the QQ login or profile
            // request started.
            showShortToast("授权失败");
            dismissLoadingDialog();
        }

        @Override
        public void onCancel() {
            showShortToast("授权取消");
            dismissLoadingDialog();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (listener != null) {
            // Hands the QQ login activity result to the Tencent SDK, which calls back into the
            // authorization listener.
            Tencent.onActivityResultData(requestCode, resultCode, data, listener);
        }
    }

    //微信广播接收器，微信登陆授权后，获取code，然后用code获取access_token
    class WeChatLoginBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // getStringExtra gives null if the sender put no "code" extra; that null is passed to
            // getAuthInfo and lands in the URL as text.
            if (intent.getAction().equals("com.tellerel.chargingrattan.wx.auth_success")) {
                String code = intent.getStringExtra("code");
                getAuthInfo(code);
            }
        }
    }
}
