/*
 * Shows the user's alarm messages in a pull-to-refresh list and opens a detail screen for a tapped
 * entry. Each refresh calls getMessages, which sends an authorized GET for the window
 * startIndex..endIndex. It parses the JSON reply into string maps and prepends them to the
 * messages list that the adapter displays. The two index fields are the shared paging state: they
 * advance by the number of records received, so a pull after a non-empty page asks the server for
 * the next window. Tapping a row passes that row's map to MessageDetailActivity as a serializable
 * extra.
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
import com.tellerel.chargingrattan.adapter.MessageAdapter;
import com.tellerel.chargingrattan.tools.LiteHttpRestfulWebService;
import com.tellerel.chargingrattan.tools.SharedPreferencesUtil;
import com.tellerel.chargingrattan.widget.PullLoadMoreListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageCenterActivity extends BaseActivity implements PullLoadMoreListView.XListViewListener{

    private PullLoadMoreListView lv_messages;
    private List<Map<String,String>> messages;
    private MessageAdapter adapter;
    /**
     * Paging window sent to the server. The first request asks for 0 to 10, and each success moves
     * both bounds by the number of records returned.
     */
    private int startIndex = 0;
    private int endIndex = startIndex +10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_message_center);
        setTopbar("消息中心", "",null);

        messages = new ArrayList<>();
        initView();
        initListener();

        adapter = new MessageAdapter(MessageCenterActivity.this,messages);
        // Only pull-to-refresh drives paging here, which is why onLoadMore is left empty.
        lv_messages.setPullLoadEnable(false);
        lv_messages.setXListViewListener(this);
        lv_messages.setAdapter(adapter);
        lv_messages.setSelection(adapter.getCount()-1);

        // Loads the first window straight away instead of waiting for a pull.
        getMessages();

    }

    private void getMessages() {
        HttpListener<String> listener = new HttpListener<String>() {
            @Override
            public void onSuccess(String s, Response<String> response) {
                lv_messages.stopRefresh();
                super.onSuccess(s, response);
                try {
                    // The reply is a JSON array whose first object carries err_code and a data
                    // array. Any other err_code falls through the switch and leaves the list
                    // unchanged.
                    JSONArray data = new JSONArray(s);
                    JSONObject jsonObject = data.getJSONObject(0);
                    int  error_code = jsonObject.optInt("err_code");
                    switch (error_code){
                        case ErrorCode.SUCCESS:
                            JSONArray records = jsonObject.getJSONArray("data");
                            for (int i=0;i<records.length();i++){
                                JSONObject record = records.getJSONObject(i);
                                // Inserting each record at index 0 also reverses the order within
                                // a page: for records A then B, B ends up above A.
                                Map<String,String> map = new HashMap<>();
                                map.put("outlet_client_no",record.optString("outlet_client_no"));
                                map.put("community_address",record.optString("community_address"));
                                map.put("alarm_date",record.optString("alarm_date"));
                                map.put("charged_time",record.optString("charged_time"));
                                map.put("alarm_reason",record.optString("alarm_reason"));
                                // each loaded page is placed above the messages already shown
                                messages.add(0,map);
                            }
                            adapter.notifyDataSetChanged();
                            // Both indices at their start values mean this was the first page, so
                            // the list jumps to its last row. Later pages either show a toast
                            // saying there are no more messages or select position
                            // records.length(), where the new rows meet the older ones.
                            if(startIndex==0&&endIndex==10){
                                lv_messages.setSelection(adapter.getCount());
                            }else{
                                if(records.length()==0){
                                    showShortToast("没有更多消息了~");
                                }else{
                                    lv_messages.setSelection(records.length());
                                }

                            }
                            // Example: a first reply of 10 records moves the window to 10..20. An
                            // empty reply leaves it unchanged, so the next pull asks for the same
                            // window again.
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
                lv_messages.stopRefresh();
                super.onFailure(e, response);
                mHttpExceptionHandler.handleException(e);
            }
        };
        // Url.MESSAGE_CENTER carries the literal words start and end, and every occurrence of each
        // is replaced by the current index.
        String url = Url.MESSAGE_CENTER
                .replace("start",String.valueOf(startIndex))
                .replace("end",String.valueOf(endIndex));
        Map<String, String> header = new HashMap<>();
        // The login token kept by SharedPreferencesUtil is sent as the Authorization value with
        // the Token scheme.
        header.put("Authorization", " Token "+ SharedPreferencesUtil.getUserLoginInfo(MessageCenterActivity.this).get("token"));
        LiteHttpRestfulWebService.CallWebService(this, HttpMethods.Get, url, header, null, listener);
    }

    @Override
    protected void initView() {
        lv_messages = (PullLoadMoreListView)findViewById(R.id.lv_messages);
    }

    @Override
    protected void initListener() {
        lv_messages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MessageCenterActivity.this,MessageDetailActivity.class);
                // Subtracting one maps the list position onto messages, so position 1 opens
                // messages.get(0). The cast relies on every entry being the HashMap built in
                // getMessages.
                HashMap<String,String> message = (HashMap<String, String>) messages.get(position-1);
                intent.putExtra("message",message);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onRefresh() {
        getMessages();
    }

    @Override
    public void onLoadMore() {

    }
}
