/*
 * Help screen with three buttons: one opens the charging-flow page, one places a phone call to a
 * fixed number, and one opens the official WeChat account page.
 */
package com.tellerel.chargingrattan.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.tellerel.chargingrattan.R;

public class HelpActivity extends BaseActivity implements View.OnClickListener {

	private Button btn_about_charging_flow;
	private Button btn_contact_us;
	private Button btn_official_wx;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_help);
		setTopbar("帮助", "", null);
		initView();
		initListener();
	}

	@Override
	protected void initView() {
		btn_about_charging_flow = (Button) findViewById(R.id.btn_about_charging_flow);
		btn_contact_us = (Button) findViewById(R.id.btn_contact_us);
		btn_official_wx = (Button) findViewById(R.id.btn_official_wx);
	}

	@Override
	protected void initListener() {
		btn_about_charging_flow.setOnClickListener(this);
		btn_contact_us.setOnClickListener(this);
		btn_official_wx.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_about_charging_flow:
			Intent newIntent = new Intent(this, ChargingFlowActivity.class);
			startActivity(newIntent);
			break;

		case R.id.btn_contact_us:
			// ACTION_CALL starts the call directly instead of opening the dialer, so the app needs
			// the CALL_PHONE permission at run time.
			Intent tellIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
					+ "051200000000"));
			startActivity(tellIntent);
			break;

		case R.id.btn_official_wx:
			Intent intent = new Intent(this, OfficialWeChatActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

}
