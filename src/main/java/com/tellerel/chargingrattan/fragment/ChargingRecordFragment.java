/*
 * Shows the user's charging records in a pull-to-refresh list, fed by one of two endpoints chosen
 * by the isHistory argument: ongoing charges or paged history. getChargingRecord runs when the
 * view is created and on each pull refresh. It sends an authorized GET, reads the first object of
 * the JSON array reply and, when err_code is SUCCESS, fills the records list the adapter displays.
 * The adapter calls unbindClick when the user ends a charge; this posts to the unbind URL and
 * closes the host activity on success. startIndex and endIndex carry the paging window between
 * history requests.
 */
package com.tellerel.chargingrattan.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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

public class ChargingRecordFragment extends BaseFragment implements ChargingRecordAdapter.UnbindButtonClickListener, PullLoadMoreListView.XListViewListener {

    private ChargingRecordAdapter adapter;
    private List<Map<String, String>> records;
    private PullLoadMoreListView lv_charging_record;
    /**
     * Chooses the endpoint and whether incoming rows replace the list or are inserted above it.
     */
    private boolean isHistory;
    /**
     * Number of history rows already loaded; it is substituted into the history URL as the window
     * start.
     */
    private int startIndex = 0;
    /**
     * Always startIndex + 10 after a successful load, giving a ten-row window.
     */
    private int endIndex = 10;
    private LinearLayout ll_empty;
    private TextView tv_empty_des;


    /**
     * The flag travels in the arguments bundle, which Android restores when it recreates the
     * fragment.
     */
    public static ChargingRecordFragment newInstance(boolean isHistory) {
        ChargingRecordFragment fragment = new ChargingRecordFragment();
        Bundle args = new Bundle();
        args.putBoolean("isHistory", isHistory);
        fragment.setArguments(args);
        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Relies on the arguments set by newInstance; a fragment built another way has a null
        // bundle here.
        isHistory = getArguments().getBoolean("isHistory");
        View contentView = View.inflate(getActivity(), R.layout.activity_charging_record, null);

        ll_empty = (LinearLayout) contentView.findViewById(R.id.ll_empty);
        tv_empty_des = (TextView) contentView.findViewById(R.id.tv_empty_des);

        lv_charging_record = (PullLoadMoreListView)
                contentView.findViewById(R.id.lv_charging_record);
        records = new ArrayList<>();
        adapter = new ChargingRecordAdapter(getActivity(), records, this);
        // Load-more stays off; for history, pulling to refresh is what fetches the next older
        // page.
        lv_charging_record.setPullLoadEnable(false);
        lv_charging_record.setXListViewListener(this);
        lv_charging_record.setAdapter(adapter);
        lv_charging_record.setSelection(adapter.getCount() - 1);
        getChargingRecord();
        return contentView;
    }

    @Override
    public void unbindClick(String outletNo) {
        // Both listener callbacks dismiss this dialog before handling the reply.
        showLoadingDialog("正在结束充电...");
        HttpListener<String> listener = new HttpListener<String>() {
            @Override
            public void onSuccess(String s, Response<String> response) {
                dismissLoadingDialog();
                super.onSuccess(s, response);
                try {
                    JSONArray jsonArray = new JSONArray(s);
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    int error_code = jsonObject.optInt("err_code");
                    // Codes not listed here show nothing.
                    switch (error_code) {
                        case ErrorCode.SUCCESS:
                            showShortToast("请稍等");
                            // Resets paging before the host activity is closed.
                            startIndex = 0;
                            endIndex = 10;
                            getActivity().finish();
                            break;
                        case ErrorCode.OUTLET_NOT_EXIST:
                            showShortToast("插座不存在~");
                            break;
                        case ErrorCode.ACCOUNT_NOT_EXIST:
                            showShortToast("账号不存在");
                            break;
                        case ErrorCode.OUTLET_NOT_CHARGING:
                            showShortToast("插座未在充电~");
                            break;
                        case ErrorCode.REPEATER_ERROR:
                            showShortToast("终极数据错误~");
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
        String url = Url.UNBIND_CHARGING;
        // String.replace swaps every occurrence of the literal placeholder "outletNo" in the URL
        // template for the outlet number.
        url = url.replace("outletNo", outletNo);
        Map<String, String> header = new HashMap<>();
        // The header value is " Token " followed by the token stored at login.
        header.put("Authorization", " Token " + SharedPreferencesUtil.getUserLoginInfo(getActivity()).get("token"));
        LiteHttpRestfulWebService.CallWebService(getActivity(), HttpMethods.Post, url, header,
                null, listener);
    }

    /**
     * 显示空页面
     */
    protected void showEmptyPage(String s) {
        // Swaps the list for the empty layout and shows the given message there.
        lv_charging_record.setVisibility(View.GONE);
        ll_empty.setVisibility(View.VISIBLE);
        tv_empty_des.setText(s);
    }

    @Override
    public void onRefresh() {
        // For history this loads the next older page using the current startIndex; for ongoing
        // charges it reloads the whole list.
        getChargingRecord();
    }

    @Override
    public void onLoadMore() {

    }

    /**
     * 充电记录
     */
    private void getChargingRecord() {
        HttpListener<String> listener = new HttpListener<String>() {
            @Override
            public void onSuccess(String s, Response<String> response) {
                super.onSuccess(s, response);
                // Stops the refresh indicator before parsing, so it ends even if parsing throws.
                lv_charging_record.stopRefresh();
                try {
                    JSONArray jsonArray = new JSONArray(s);
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    int error_code = jsonObject.optInt("err_code");
                    switch (error_code) {
                        case ErrorCode.SUCCESS:
                            JSONArray data = jsonObject.getJSONArray("data");
                            // Ongoing records replace the list. Setting startIndex to 0 makes the
                            // selection logic below treat every reply as a first load.
                            if (!isHistory) { records.clear(); startIndex = 0; }
                            for (int i = 0; i < data.length(); i++) {
                                Map<String, String> map = new HashMap<>();
                                JSONObject record = data.getJSONObject(i);
                                map.put("outlet_client_no", record.optString("outlet_client_no"));
                                map.put("outlet_no", record.optString("outlet_no"));
                                map.put("community_address", record.optString("community_address"));
                                map.put("start_time", record.optString("start_time"));
                                map.put("charged_price", record.optString("charged_price"));
                                map.put("charged_time", record.optString("charged_time"));
                                map.put("charged_state", record.optString("charged_state"));
                                // History rows are inserted at index 0 one by one, which puts the
                                // page above the existing rows in reverse order. For example, data
                                // [a,b,c] with existing [x] gives [c,b,a,x].
                                if (!isHistory) records.add(map);
                                else records.add(0, map);
                            }
                            adapter.notifyDataSetChanged();
                            // First load: scroll toward the end, and show the empty page when the
                            // server returned no rows.
                            if (startIndex == 0) {
                                lv_charging_record.setSelection(lv_charging_record.getBottom());
                                if(data.length()==0){
                                    showEmptyPage("暂无记录，快去充电吧！");
                                }
                            } else {
                                // Later history page: with no rows, tell the user and jump to the
                                // top. Otherwise select position data.length, which is the row
                                // that was at the top before the page was prepended, so the user
                                // keeps their place.
                                if (data.length() == 0) {
                                    Toast.makeText(getActivity(), "没有更多纪录了~", Toast.LENGTH_SHORT).show();
                                    lv_charging_record.setSelection(0);
                                } else
                                    lv_charging_record.setSelection(data.length());
                            }
                            // Advances the window. For example, startIndex 0 with 10 rows gives
                            // startIndex 10 and endIndex 20 for the next request.
                            startIndex = startIndex + data.length();
                            endIndex = startIndex + 10;
                            break;
                    }
                } catch (Exception e) {
                    // A parse error is only printed; rows added before the error stay in the list,
                    // but the adapter is not notified.
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(HttpException e, Response<String> response) {
                // Stops the indicator on failure too, so the list can be pulled again.
                lv_charging_record.stopRefresh();
                super.onFailure(e, response);
                mHttpExceptionHandler.handleException(e);
            }
        };
        String url;
        if (isHistory) {
            url = Url.HISTORY_CHARGING_RECORD;
            // Replaces the literal "start" and "end" placeholders in the template with the current
            // window.
            url = url.replace("start", String.valueOf(startIndex));
            url = url.replace("end", String.valueOf(endIndex));
        } else {
            // The ongoing-charges URL takes no paging values.
            url = Url.IS_CHARGING_RECORD;
        }
        Map<String, String> header = new HashMap<>();
        header.put("Authorization", " Token " + SharedPreferencesUtil.getUserLoginInfo(getActivity()).get("token"));
        // Replies arrive in the listener above, which updates records, the selection and the
        // paging indices.
        LiteHttpRestfulWebService.CallWebService(getActivity(),
                HttpMethods.Get, url, header, null, listener);
    }

}
