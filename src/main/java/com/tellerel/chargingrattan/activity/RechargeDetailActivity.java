/*
 * Shows one recharge record passed in as a serialized HashMap under "rechargeRecord", as built by
 * RechargeRecordActivity. It fills the labels from the map's keys and turns the numeric type and
 * object codes into display text.
 */
package com.tellerel.chargingrattan.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.tellerel.chargingrattan.R;

import java.util.HashMap;

/**
 * 充值详情
 */
public class RechargeDetailActivity extends BaseActivity {

	private TextView tv_money;

	private TextView tv_pay_method;

	private TextView tv_recharge_des;

	private TextView tv_recharge_account;

	private TextView tv_recharge_money;

	private TextView tv_object;

	private TextView tv_create_time;

	private HashMap<String, String> rechargeRecord;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_recharge_detail);
		setTopbar("充值详情", "", null);
		// The extra must be a HashMap<String, String> with the keys read in initView; the cast is
		// unchecked.
		rechargeRecord = (HashMap<String, String>) getIntent().getSerializableExtra("rechargeRecord");
		initView();
		initListener();
	}

	@Override
	protected void initView() {
		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_pay_method = (TextView) findViewById(R.id.tv_pay_method);
		tv_recharge_des = (TextView) findViewById(R.id.tv_recharge_des);
		tv_recharge_account = (TextView) findViewById(R.id.tv_recharge_account);
		tv_recharge_money = (TextView) findViewById(R.id.tv_recharge_money);
		tv_object = (TextView) findViewById(R.id.tv_object);
		tv_create_time = (TextView) findViewById(R.id.tv_create_time);

		// Every value comes from the map; the amount is shown twice, once with a "+" prefix.
		tv_money.setText("+" + rechargeRecord.get("record_amount"));
		int recordType = Integer.parseInt(rechargeRecord.get("record_type"));
		// Type 0 shows WeChat and 1 shows Alipay; any other code leaves the label as laid out.
		if (recordType == 0) {
			tv_pay_method.setText("微信");
		} else if (recordType == 1) {
			tv_pay_method.setText("支付宝");
		}
		tv_recharge_des.setText(rechargeRecord.get("record_remark"));// 来自***（订单号/记录单号）
		tv_recharge_account.setText(rechargeRecord.get("accountrecord_number"));// 记录单号
		tv_recharge_money.setText(rechargeRecord.get("record_amount"));// 充值金额
		// 充值类型标志，为1时显示应用名称
		int object = Integer.parseInt(rechargeRecord.get("record_object"));
		// Only object code 1 fills tv_object, with the app name; other codes leave it unchanged.
		if (object == 1) {
			tv_object.setText(getString(R.string.app_name));
		}
		// Replaces every "T" with a space, so a timestamp of the form dateTtime is shown as "date
		// time".
		tv_create_time.setText(rechargeRecord.get("latest_update").replace("T", " "));// 记录时间
	}

	@Override
	protected void initListener() {
		
	}

}
