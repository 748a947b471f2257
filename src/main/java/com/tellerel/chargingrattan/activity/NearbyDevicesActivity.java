/*
 * Lists charging communities returned by the server, with paged loading and an optional search by
 * place name. Each refresh resets the paging window to 0..10 and calls getNearbyChargingStation,
 * which POSTs searchKey to a URL carrying the window and appends the returned communities.
 * Load-more calls it again with the window where the last success left it. The search icon swaps
 * the title for a search box, and the editor's search action sets searchKey and restarts the list.
 * The cancel text clears the key and restores the title. startIndex, endIndex and searchKey are
 * the state these paths share.
 */
package com.tellerel.chargingrattan.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.param.HttpMethods;
import com.litesuits.http.response.Response;
import com.tellerel.chargingrattan.R;
import com.tellerel.chargingrattan.global.ErrorCode;
import com.tellerel.chargingrattan.global.Url;
import com.tellerel.chargingrattan.adapter.NearbyDeviceQueryAdapter;
import com.tellerel.chargingrattan.tools.LiteHttpRestfulWebService;
import com.tellerel.chargingrattan.tools.SharedPreferencesUtil;
import com.tellerel.chargingrattan.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NearbyDevicesActivity extends BaseActivity implements XListView.IXListViewListener, View.OnClickListener {

    private XListView lv_location;
    private EditText et_search;
    private NearbyDeviceQueryAdapter adapter;
    private List<Map<String, String>> communities;
    /**
     * Paging window: 0..10 for the first page, after which each success advances it by the number
     * of records returned.
     */
    private int startIndex = 0;
    private int endIndex = startIndex + 10;
    /**
     * Empty means no filter. It is sent as search_data in every request body.
     */
    private String searchKey = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_nearby_devices);
        // The cancel action undoes the search icon's view swap, hides the keyboard and restarts
        // the list with the filter cleared.
        setTopbar("设备查询", "取消", new BaseActivity.RightTitleClickListener() {
            @Override
            public void rightTitleClick() {
                searchKey = "";
                et_search.setVisibility(View.GONE);
                tv_title.setVisibility(View.VISIBLE);
                iv_right_button.setVisibility(View.VISIBLE);
                tv_right_title.setVisibility(View.GONE);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
                lv_location.startRefresh();
            }
        });
        // The right text starts hidden and the search icon shown; onClick and the cancel action
        // swap these two back and forth.
        tv_right_title.setVisibility(View.INVISIBLE);
        iv_right_button.setVisibility(View.VISIBLE);
        iv_right_button.setImageResource(R.drawable.search);

        initView();
        initListener();

        communities = new ArrayList<>();
        adapter = new NearbyDeviceQueryAdapter(NearbyDevicesActivity.this, communities);
        lv_location.setAdapter(adapter);
        lv_location.setPullRefreshEnable(true);
        // Load-more starts off and is switched on only after a page fills its whole window.
        lv_location.setPullLoadEnable(false);

        // Starts the first load as soon as the screen opens.
        lv_location.startRefresh();
    }

    @Override
    protected void initView() {
        lv_location = (XListView) findViewById(R.id.lv_location);
        et_search = (EditText) findViewById(R.id.et_search);
    }

    @Override
    protected void initListener() {
        lv_location.setXListViewListener(this);
        iv_right_button.setOnClickListener(this);
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // An empty or blank query shows a toast and returns true to consume the action. A
                // real query starts a refresh and returns false.
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    searchKey = et_search.getText().toString().trim();
                    if(TextUtils.isEmpty(searchKey)){
                        showShortToast("请输入要查询的地名~");
                        return true;
                    }
                    lv_location.startRefresh();
                }
                return false;
            }
        });
    }

    @Override
    public void onRefresh() {
        // Shows the time saved at the last successful first-page load, then rewinds the window so
        // the results replace the list.
        lv_location.setRefreshTime(SharedPreferencesUtil.getDeviceLastRefreshTime(NearbyDevicesActivity.this));
        startIndex = 0;
        endIndex = startIndex + 10;
        getNearbyChargingStation();
    }

    @Override
    public void onLoadMore() {
        // Keeps the current window, which the last success already moved past the rows shown.
        getNearbyChargingStation();
    }

    private void getNearbyChargingStation() {
        HttpListener<String> listener = new HttpListener<String>() {
            @Override
            public void onSuccess(String s, Response<String> response) {
                super.onSuccess(s, response);
                stopLoad();
                try {
                    JSONArray data = new JSONArray(s);
                    JSONObject jsonObject = data.getJSONObject(0);
                    int error_code = jsonObject.optInt("err_code");

                    switch (error_code) {
                        case ErrorCode.SUCCESS:
                            // A window of 0..10 marks a first page. The old rows are cleared and
                            // the refresh time is stored only once the server has answered with
                            // success.
                            if(startIndex == 0&&endIndex==10){
                                communities.clear();
                                SharedPreferencesUtil.setDeviceLastRefreshTime(NearbyDevicesActivity.this);
                            }
                            JSONArray records = jsonObject.getJSONArray("data");
                            for (int i = 0; i < records.length(); i++) {
                                Map<String, String> map = new HashMap<>();
                                JSONObject record = records.getJSONObject(i);
                                map.put("community_address",record.optString("community_address"));
                                map.put("community_name",record.optString("community_name"));
                                map.put("total",record.optString("total"));
                                map.put("used",record.optString("used"));
                                communities.add(map);
                            }
                            adapter.notifyDataSetChanged();
                            // Fewer records than the window size means the server has no more.
                            // Example: with replies of 10 and then 4 records, load-more is on
                            // after the first page and off after the second, and the window ends
                            // at 14..24.
                            if(records.length()==0||records.length() < endIndex-startIndex){
                                lv_location.setPullLoadEnable(false);
                            }else{
                                lv_location.setPullLoadEnable(true);
                            }
                            startIndex += records.length();
                            endIndex = startIndex+10;
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, Response<String> response) {
                stopLoad();
                super.onFailure(e, response);
                mHttpExceptionHandler.handleException(e);
            }
        };
        // The words start and end in the URL constant are replaced with the current indices.
        String url = Url.GET_NEARBY_CHARGING_STATION
                .replace("start", String.valueOf(startIndex))
                .replace("end", String.valueOf(endIndex));
        Map<String, String> header = new HashMap<>();
        header.put("Authorization", " Token " + SharedPreferencesUtil.getUserLoginInfo(NearbyDevicesActivity.this).get("token"));
        // The search key travels in the JSON body, not in the URL.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("search_data",searchKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LiteHttpRestfulWebService.CallWebService(this, HttpMethods.Post, url, header, jsonObject, listener);

    }

    /**
     * Stops whichever indicator, refresh or load-more, is running, so both callbacks can call it
     * without knowing which one started the request.
     */
    private void stopLoad() {
        if (lv_location.isLoadMore())
            lv_location.stopLoadMore();
        if (lv_location.isRefresh())
            lv_location.stopRefresh();
    }

    @Override
    public void onClick(View v) {
         switch (v.getId()){
             case R.id.iv_right_button:
                 et_search.setVisibility(View.VISIBLE);
                 tv_title.setVisibility(View.GONE);
                 iv_right_button.setVisibility(View.INVISIBLE);
                 tv_right_title.setVisibility(View.VISIBLE);
                 break;
         }
    }
}
