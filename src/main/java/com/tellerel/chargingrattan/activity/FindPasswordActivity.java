/*
 * Lets a user reset or change a password by phone number, SMS code and a new password entered
 * twice. The intent flag read in onCreate picks the title and, later, the endpoint and auth header
 * that resetPassword uses. Requesting a code disables its button and, when the server reports
 * success, starts a 60-second countdown driven by mHandler messages sent once per second. Saving
 * checks the form fields in a fixed order and posts them; a success code closes the screen.
 * onDestroy clears pending countdown messages.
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
import com.tellerel.chargingrattan.tools.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindPasswordActivity extends BaseActivity implements View.OnClickListener {

	private EditText et_mobile;
	private EditText et_password;
	private EditText et_check_code;
	private CheckBox cb_display_pwd;
	private Button btn_get_check_code;
	private Button btn_save;
	private EditText et_confirm_password;
	private CheckBox cb_display_confirm_pwd;

	/**
	 * Set once in onCreate from the "forgetPwd" intent extra, which defaults to false when absent,
	 * so callers that omit it get the change-password path.
	 */
	boolean forgetPwd = false; // 是否是通过忘记密码进来

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_find_password);
		forgetPwd = getIntent().getBooleanExtra("forgetPwd", false);
		if (forgetPwd) {
			setTopbar("忘记密码", "", null);
		} else {
			setTopbar("修改密码", "", null);
		}
		initView();
		initListener();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any queued countdown tick so handleMessage no longer updates the button or reposts
		// itself after the screen is gone.
		mHandler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void initView() {
		et_mobile = (EditText) findViewById(R.id.et_mobile);
		et_password = (EditText) findViewById(R.id.et_password);
		et_check_code = (EditText) findViewById(R.id.et_check_code);
		cb_display_pwd = (CheckBox) findViewById(R.id.cb_display_pwd);
		btn_save = (Button) findViewById(R.id.btn_save);
		btn_get_check_code = (Button) findViewById(R.id.btn_get_check_code);
		et_confirm_password = (EditText) findViewById(R.id.et_confirm_password);
		cb_display_confirm_pwd = (CheckBox) findViewById(R.id.cb_display_confirm_pwd);
	}

	@Override
	protected void initListener() {

		btn_get_check_code.setOnClickListener(this);
		btn_save.setOnClickListener(this);
		cb_display_pwd
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Checked shows the password as plain text and unchecked masks it; the
						// confirm field below gets the same toggle from its own checkbox.
						if (isChecked) {
							et_password
									.setTransformationMethod(HideReturnsTransformationMethod
											.getInstance());
						} else {
							et_password
									.setTransformationMethod(PasswordTransformationMethod
											.getInstance());
						}
						// Changing the transformation method can move the cursor, so it is put
						// back at the end of the current text.
						et_password.setSelection(et_password.getText()
								.length());
					}
				});

		cb_display_confirm_pwd
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							et_confirm_password
									.setTransformationMethod(HideReturnsTransformationMethod
											.getInstance());
						} else {
							et_confirm_password
									.setTransformationMethod(PasswordTransformationMethod
											.getInstance());
						}
						et_confirm_password.setSelection(et_confirm_password.getText()
								.length());
					}
				});
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_get_check_code:
			String tel_no = et_mobile.getText().toString().trim();
			// An empty number and a badly formatted number get different toasts; only a number
			// that passes RegExpUtil.isPhoneNumber triggers a request.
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

		case R.id.btn_save:
			String mobile = et_mobile.getText().toString().trim();
			String checkCode = et_check_code.getText().toString().trim();
			String password = et_password.getText().toString().trim();
			String confirmPassword = et_confirm_password.getText().toString()
					.trim();
			// Checks run in this order and stop at the first failure, so only one toast shows:
			// mobile, code, password, confirmation, then equality. The mobile number is checked
			// only for being non-empty here, not for format.
			if (!TextUtils.isEmpty(mobile)) {
				if (!TextUtils.isEmpty(checkCode)) {
					if (!TextUtils.isEmpty(password)) {
						if (!TextUtils.isEmpty(confirmPassword)) {
							if (password.equals(confirmPassword)) {
								// Sends the trimmed values under the keys password, velidate_code
								// and tel_no, so leading or trailing spaces in a password are
								// dropped.
								JSONObject params = new JSONObject();
								try {
									params.put("password", password);
									params.put("velidate_code", checkCode);
									params.put("tel_no", mobile);
								} catch (Exception e) {
									e.printStackTrace();
								}
								resetPassword(params);
							} else {
								showShortToast("两次密码不一致~");
							}
						} else {
							showShortToast("请确认密码~");
						}
					} else {
						showShortToast("密码不能为空~");
					}
				} else {
					showShortToast("验证码不能为空~");
				}
			} else {
				showShortToast("手机号能不能为空~");
			}

			break;

		default:
			break;
		}
	}

	/**
	 * 修改密码
	 */
	private void resetPassword(JSONObject params) {
		showLoadingDialog("正在修改，请稍后...");
		HttpListener<String> listener = new HttpListener<String>() {

			@Override
			public void onSuccess(String s, Response<String> response) {
				dismissLoadingDialog();
				super.onSuccess(s, response);
				try {
					// The body must be a JSON array whose first object carries err_code; optInt
					// returns 0 when the key is missing, and a non-array body throws into the
					// catch below.
					int error_code = new JSONArray(s).getJSONObject(0).optInt(
							"err_code");
					switch (error_code) {
					case ErrorCode.SUCCESS:
						showShortToast("修改成功~");
						finish();
						break;
					case ErrorCode.PARAM_ERROR:
						showShortToast("输入的参数错误~");
						break;

					// Any code other than success or parameter error leaves the form open and
					// shows no message.
					default:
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

		String url;
		Map<String, String> header=new HashMap<>();
		// Forgot-password posts without an auth header; change-password posts to the update URL
		// with the stored login token.
		if (forgetPwd) {
			// 如果从忘记密码进来
			url=Url.PASSWORD_FORGET;
		} else {
			url=Url.PASSWORD_UPDATE;
			 // Builds the header value by concatenating " Token " with whatever token the saved
			 // login info holds, even if it is null.
			 header.put("Authorization", " Token " + SharedPreferencesUtil.getUserLoginInfo(this).get("token"));
		}
		
		LiteHttpRestfulWebService.CallWebService(this, HttpMethods.Post,
				url, header,
				params, listener);
	}

	/**
	 * Seconds left in the countdown; handleMessage restores it to 60 when it reaches zero so the
	 * next request starts fresh.
	 */
	int time = 60;

	/**
	 * 获取验证码
	 */
	private void getVelidateCode(JSONObject params) {
		// Blocks repeat taps while the request is in flight; it is re-enabled on failure, on a
		// non-success code, on a parse error, or when the countdown ends.
		btn_get_check_code.setClickable(false);
		showLoadingDialog("正在获取验证码...");
		HttpListener<String> listener = new HttpListener<String>() {

			@Override
			public void onSuccess(String s, Response<String> response) {
				super.onSuccess(s, response);
				dismissLoadingDialog();
				try {
					int error_code = new JSONArray(s).getJSONObject(0).optInt(
							"err_code");
					if (error_code == ErrorCode.SUCCESS) {
						showShortToast("验证码稍后会发送到您的手机，请注意查收");
						btn_get_check_code.setText(time + "s");
						// The button shows "60s" immediately and the first tick arrives a second
						// later, so the code can be requested again 60 seconds after a successful
						// send.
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
				mHttpExceptionHandler.handleException(e);
			};
		};
		LiteHttpRestfulWebService.CallWebService(this, HttpMethods.Post,
				Url.SEND_SMS_CODE, null, params, listener);
	}

	/**
	 * 验证码倒计时效果实现
	 */
	private Handler mHandler = new Handler() {
		// Each tick decrements time first: 60 becomes 59 and shows "59s", and so on, until the
		// tick that reaches 0 restores the label and stops reposting.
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
		};
	};
}
