/*
 * Manual entry screen for a charging-pile code: a non-empty code opens ChargingStandardActivity
 * with the code attached, and the back button just closes this screen.
 */
package com.tellerel.chargingrattan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.tellerel.chargingrattan.R;

public class InputCodeActivity extends BaseActivity implements View.OnClickListener {

	private EditText et_code;
	private Button btn_back; // 后退
	private Button btn_ok; // 确定编码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_input_code);
		setTopbar("输入编码", "", null);
		initView();
		initListener();
	}

	@Override
	protected void initView() {
		et_code = (EditText) findViewById(R.id.et_code);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_ok = (Button) findViewById(R.id.btn_ok);
	}

	@Override
	protected void initListener() {
		btn_back.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			// The text is not trimmed, so a code of only spaces passes the emptiness check and is
			// forwarded as is.
			String code = et_code.getText().toString();
			if (!TextUtils.isEmpty(code)) {
				Intent intent=new Intent(this, ChargingStandardActivity.class);
				// Passed under the "result" key, so the receiving activity reads the code from
				// that extra.
				intent.putExtra("result", code);
				startActivity(intent);
			} else {
				showShortToast("请输入充电桩编码");
			}
			break;

		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}
}
