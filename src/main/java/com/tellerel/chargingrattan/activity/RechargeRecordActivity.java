/*
 * Lists the user's recharge records in a pull-to-refresh list, fetched from the backend one window
 * of up to ten records at a time. Each pull-down refresh asks for the next window after the
 * records already loaded and inserts the results at the top of the shared list. Tapping a row
 * passes that record's map to RechargeDetailActivity.
 */
package com.tellerel.chargingrattan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.param.HttpMethods;
import com.litesuits.http.response.Response;
import com.tellerel.chargingrattan.R;
import com.tellerel.chargingrattan.global.ErrorCode;
import com.tellerel.chargingrattan.global.Url;
import com.tellerel.chargingrattan.adapter.RechargeRecordAdapter;
import com.tellerel.chargingrattan.tools.LiteHttpRestfulWebService;
import com.tellerel.chargingrattan.tools.SharedPreferencesUtil;
import com.tellerel.chargingrattan.widget.PullLoadMoreListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 充值记录
 */
public class RechargeRecordActivity extends BaseActivity implements PullLoadMoreListView.XListViewListener {

	/**
	 * startIndex and endIndex form the window substituted into the request URL; after each
	 * successful load startIndex advances by the number of records received and endIndex is always
	 * set to startIndex + 10.
	 */
	private int startIndex = 0;

	private int endIndex = 10;

	private PullLoadMoreListView lv_recharge_record;

	private RechargeRecordAdapter adapter;

	/**
	 * Shared with RechargeRecordAdapter; new records are inserted at its front.
	 */
	private List<Map<String, String>> rechargeRecords;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_recharge_record);
		setTopbar("充值记录", "", null);

		rechargeRecords = new ArrayList<Map<String, String>>();

		initView();
		initListener();

		adapter = new RechargeRecordAdapter(this, rechargeRecords);

		// Pull-up loading is turned off and onLoadMore does nothing, so further records arrive
		// only through pull-down refresh.
		lv_recharge_record.setPullLoadEnable(false);
		lv_recharge_record.setXListViewListener(this);
		lv_recharge_record.setAdapter(adapter);
		lv_recharge_record.setSelection(adapter.getCount() - 1);

		// 获取充值记录
		getRechargeRecord();
	}

	@Override
	protected void initView() {
		lv_recharge_record = (PullLoadMoreListView) findViewById(R.id.lv_recharge_record);
	}

	@Override
	protected void initListener() {
		lv_recharge_record.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(RechargeRecordActivity.this, RechargeDetailActivity.class);
				// 列表带有头部，位置需减一
				HashMap<String, String> rechargeRecord = (HashMap<String, String>) rechargeRecords.get(position - 1);
				intent.putExtra("rechargeRecord", rechargeRecord);
				startActivity(intent);

			}

		});

	}

	@Override
	public void onRefresh() {
		// Fetches the next window instead of reloading from the start, because the indices are
		// never reset.
		getRechargeRecord();
	}

	@Override
	public void onLoadMore() {

	}

	/**
	 * 获取充值记录
	 */
	private void getRechargeRecord() {

		HttpListener<String> listener = new HttpListener<String>() {

			@Override
			public void onSuccess(String s, Response<String> response) {
				lv_recharge_record.stopRefresh();
				super.onSuccess(s, response);

				try {

					JSONArray array = new JSONArray(s);
					JSONObject innerResultJson = array.getJSONObject(0);

					int error_code = innerResultJson.optInt("err_code");

					switch (error_code) {
					case ErrorCode.SUCCESS:

						// Each element is copied into a flat string map with the keys
						// RechargeDetailActivity reads, plus pay_number.
						JSONArray dataJson = innerResultJson.getJSONArray("data");

						for (int i = 0; i < dataJson.length(); i++) {
							JSONObject rechargeJson = dataJson.getJSONObject(i);
							HashMap<String, String> rechargeRecord = new HashMap<String, String>();
							rechargeRecord.put("record_amount", rechargeJson.optString("record_amount"));

							rechargeRecord.put("record_type", rechargeJson.optString("record_type"));

							rechargeRecord.put("record_object", rechargeJson.optString("record_object"));

							rechargeRecord.put("record_remark", rechargeJson.optString("record_remark"));

							rechargeRecord.put("accountrecord_number", rechargeJson.optString("accountrecord_number"));

							rechargeRecord.put("pay_number", rechargeJson.optString("pay_number"));
							// 充电开始时间或充值时间
							rechargeRecord.put("latest_update", rechargeJson.optString("latest_update"));

							// Inserting at index 0 reverses each batch and puts it above the rows
							// already loaded.
							rechargeRecords.add(0, rechargeRecord);
						}

						adapter.notifyDataSetChanged();

						// The window 0–10 marks the first load, which scrolls to the bottom or
						// shows the empty page; if that load returns nothing the window stays
						// 0–10, so the next refresh is treated as a first load again.
						if (startIndex == 0 && endIndex == 10) {
							lv_recharge_record.setSelection(adapter.getCount());
							if (dataJson.length() == 0) {
								showEmptyPage("暂无记录，快去充值吧！");
							}
						} else {
							if (dataJson.length() == 0) {
								showShortToast("没有更多纪录了~");
							} else {
								// After a later load, selecting the batch size keeps the
								// previously top row in view, for example 3 new rows select
								// position 3.
								lv_recharge_record.setSelection(dataJson.length());
							}
						}

						// Example: start 0 and end 10, with 10 records received, gives start 10
						// and end 20; then 3 records give start 13 and end 23.
						startIndex += dataJson.length();
						endIndex = startIndex + 10;

						break;
					default:
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException e, Response<String> response) {
				lv_recharge_record.stopRefresh();
				super.onFailure(e, response);
				mHttpExceptionHandler.handleException(e);
			}
		};
		// Replaces the literal text "start" and "end" in the ACCOUNT_RECORD template with the
		// current window bounds.
		String url = Url.ACCOUNT_RECORD
				.replace("start", String.valueOf(startIndex)).replace("end", String.valueOf(endIndex));

		Map<String, String> header = new HashMap<String, String>();
		header.put("Authorization", " Token " + SharedPreferencesUtil.getUserLoginInfo(this).get("token"));

		LiteHttpRestfulWebService.CallWebService(this, HttpMethods.Get, url, header, null, listener);

	}
}
