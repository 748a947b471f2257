/*
 * Shows the signed-in user's charging records in a pull-to-refresh list and lets the user unbind
 * an outlet from a record row. Each refresh calls getChargingRecord. That method either pages
 * through history with a moving start/end window or reloads the current charging records. It then
 * parses the first object of the JSON array reply into string maps held in records, the list the
 * adapter displays. The adapter reports unbind taps back through unbindClick, which posts the
 * unbind request and closes the screen when the server reports success. Both requests send the
 * stored login token as an Authorization header.
 */
package com.tellerel.chargingrattan.activity;

import android.os.Bundle;

import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.param.HttpMethods;
import com.litesuits.http.response.Response;
import com.tellerel.chargingrattan.R;
import com.tellerel.chargingrattan.global.ErrorCode;
import com.tellerel.chargingrattan.global.Url;
import com.tellerel.chargingrattan.adapter.ChargingRecordAdapter;
import com.tellerel.chargingrattan.tools.LiteHttpRestfulWebService;
import com.tellerel.chargingrattan.tools.SharedPreferencesUtil;
import com.tellerel.chargingrattan.widget.PullLoadMoreListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChargingRecordActivity extends BaseActivity implements PullLoadMoreListView.XListViewListener, ChargingRecordAdapter.UnbindButtonClickListener {

    private PullLoadMoreListView lv_charging_record;
    private ChargingRecordAdapter adapter;
    private List<Map<String, String>> records;
    /**
     * startIndex and endIndex form the paging window put into the history URL. The success
     * callback moves them forward by the number of records received, and a successful unbind
     * resets them to 0 and 10.
     */
    private int startIndex = 0;
    private int endIndex = 10;
    /**
     * True pages through past records and prepends each page; false reloads the current records
     * and replaces the list. It stays true until onCreate reads the launching intent.
     */
    private boolean isHistory = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_charging_record);
        setTopbar("充电记录","",null);
        initView();
        initListener();

        // Read after the views are bound but before the first request, so getChargingRecord below
        // sees the mode the caller asked for; a missing extra means history.
        isHistory = getIntent().getBooleanExtra("isHistory",true);

        records = new ArrayList<Map<String, String>>();
        adapter = new ChargingRecordAdapter(this,records,this);
        // Only pull-to-refresh is enabled and onLoadMore is empty, so every further page arrives
        // through onRefresh.
        lv_charging_record.setPullLoadEnable(false);
        lv_charging_record.setXListViewListener(this);
        lv_charging_record.setAdapter(this.adapter);
        lv_charging_record.setSelection(adapter.getCount() - 1);

        getChargingRecord();
    }

    @Override
    protected void initView() {
        lv_charging_record = (PullLoadMoreListView)findViewById(R.id.lv_charging_record);
    }

    @Override
    protected void initListener() {

    }

    @Override
    public void onRefresh() {
        getChargingRecord();
    }

    //获取充电记录
    private void getChargingRecord(){
        //回调
        HttpListener<String> listener =  new HttpListener<String>(){
            @Override
            public void onSuccess(String s, Response<String> response) {
                super.onSuccess(s, response);

                // Stops the refresh indicator before parsing, so it ends even when the reply
                // cannot be parsed or carries an error code.
                lv_charging_record.stopRefresh();
                try {
                    JSONObject object = new JSONArray(s).getJSONObject(0);
                    int error_code = object.optInt("err_code");
                    // Only SUCCESS is handled. Any other err_code leaves the list and the paging
                    // window untouched, and a malformed reply is only printed by the catch below.
                    switch (error_code){
                        case ErrorCode.SUCCESS:
                            JSONArray datas = object.getJSONArray("data");
                            // Current-records mode replaces the whole list on every refresh, while
                            // history mode keeps what is already shown.
                            if (!isHistory) records.clear();
                            for(int i = 0; i < datas.length(); i++){
                                Map<String,String> map = new HashMap<String, String>();
                                JSONObject data = datas.getJSONObject(i);
                                map.put("outlet_client_no",data.optString("outlet_client_no"));
                                map.put("outlet_no",data.optString("outlet_no"));
                                map.put("community_address",data.optString("community_address"));
                                map.put("start_time",data.optString("start_time"));
                                map.put("charged_price",data.optString("charged_price"));
                                map.put("charged_time",data.optString("charged_time"));
                                map.put("charged_state",data.optString("charged_state"));
                                // Each history record is inserted at index 0, so a page goes in
                                // front of older pages in reverse reply order; current records are
                                // appended in reply order.
                                if(!isHistory) records.add(map);
                                else records.add(0, map);
                            }
                            adapter.notifyDataSetChanged();

                            // startIndex is still 0 on the first reply, so this branch handles the
                            // first load and shows the empty page when nothing came back.
                            if(startIndex == 0) {
                                lv_charging_record.setSelection(lv_charging_record.getBottom());
                                if(datas.length() == 0)
                                    showEmptyPage("暂无记录，快去充电吧！");
                            }
                            else{
                                // On a later page, an empty reply shows a toast and jumps to the
                                // top. Otherwise, selecting datas.length() lands on the first
                                // previously shown row, which now sits just after the prepended
                                // records.
                                if(datas.length() == 0) {
                                    showShortToast("没有更多纪录了~");
                                    lv_charging_record.setSelection(0);
                                }
                                else
                                     lv_charging_record.setSelection(datas.length());
                            }
                            // Advances the window past what was received: a first page of 10 gives
                            // start 10 and end 20, and a next page of 3 gives 13 and 23. The
                            // indices also advance in current-records mode, where the URL ignores
                            // them but they still choose the scroll branch above.
                            startIndex = startIndex + datas.length();
                            endIndex = startIndex + 10;
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, Response<String> response) {
                lv_charging_record.stopRefresh();
                super.onFailure(e, response);
                mHttpExceptionHandler.handleException(e);
            }
        };

        String url;
        // String.replace swaps every literal "start" and then every "end" in the template for the
        // indices, so start 10 and end 20 put 10 and 20 there.
        if (isHistory) url = Url.HISTORY_CHARGING_RECORD
                .replace("start",String.valueOf(startIndex))
                .replace("end",String.valueOf(endIndex));
        else url = Url.IS_CHARGING_RECORD;
        Map<String,String> header = new HashMap<String, String>();
        // The value is a space, the word Token, a space and the "token" entry of the stored login
        // info; the unbind request builds it the same way.
        header.put("Authorization", " Token " + SharedPreferencesUtil.getUserLoginInfo(this).get("token"));
        LiteHttpRestfulWebService.CallWebService(this,
                HttpMethods.Get,
                url,
                header,
                null,
                listener);
    }

    @Override
    public void onLoadMore() {
    }

    /**
     * Called by the adapter with the tapped row's outlet number, which replaces the literal
     * "outletNo" in the unbind URL template.
     */
    @Override
    public void unbindClick(String outletNo) {
        showLoadingDialog("正在解除绑定...");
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
                            showShortToast("解除成功，请取车~");
                            // Resets the paging window before finishing. The listed error codes
                            // only show a toast and keep the screen open; unknown codes do
                            // nothing.
                            startIndex = 0;
                            endIndex = 10;
                            finish();
                            break;
                        case ErrorCode.ACCOUNT_NOT_EXIST:
                            showShortToast("账号不存在");
                            break;
                        case ErrorCode.OUTLET_NOT_EXIST:
                            showShortToast("插座不存在~");
                            break;
                        case ErrorCode.REPEATER_ERROR:
                            showShortToast("终极数据错误~");
                            break;
                        case ErrorCode.OUTLET_NOT_CHARGING:
                            showShortToast("插座未在充电~");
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

        String url = Url.UNBIND_CHARGING
                .replace("outletNo",outletNo);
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
