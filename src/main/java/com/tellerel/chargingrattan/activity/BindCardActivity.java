/*
 * Lists the user's bound physical cards and lets the user bind a new one, by typed or scanned
 * number, or unbind one from the list. Three requests go through LiteHttpRestfulWebService with
 * the stored login token in an Authorization header: a GET that fills the list on start, and POSTs
 * to one bind/unbind endpoint that differ by the state field, 1 to bind and 0 to unbind. Every
 * response is read as a JSON array whose first object carries err_code and, for the list, data.
 * The shared bindedCards list backs the adapter, and each change to it is followed by
 * notifyDataSetChanged.
 */
package com.tellerel.chargingrattan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.param.HttpMethods;
import com.litesuits.http.response.Response;
import com.tellerel.chargingrattan.R;
import com.tellerel.chargingrattan.global.ErrorCode;
import com.tellerel.chargingrattan.global.Url;
import com.tellerel.chargingrattan.adapter.BindedCardAdapter;
import com.tellerel.chargingrattan.tools.LiteHttpRestfulWebService;
import com.tellerel.chargingrattan.tools.SharedPreferencesUtil;
import com.tellerel.chargingrattan.widget.MyListView;
import com.tellerel.chargingrattan.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BindCardActivity extends BaseActivity implements View.OnClickListener, BindedCardAdapter.UnBindClickListener {

    private MyListView lv_binded_card;
    private BindedCardAdapter adapter;
    private Button btn_bind;
    /**
     * Each entry is a map holding card_no and state as strings; it is given to the adapter at
     * construction and is only changed in place here, followed by a notify.
     */
    private List<Map<String,String>> bindedCards;

    private ImageView iv_scan_code;

    /**
     * Request code that ties the scanner's result back to onActivityResult.
     */
    private final int REQ_SCAN_CODE = 100;

    private EditText et_card_number;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_bind_card);
        setTopbar("实体卡绑定", "", null);
        initView();
        initListener();


        // The list and adapter are created after initView so lv_binded_card exists, and before
        // getBindedCard so the response has a list to fill.
        bindedCards = new ArrayList<>();
        adapter = new BindedCardAdapter(this, bindedCards, this);
        lv_binded_card.setAdapter(adapter);
        getBindedCard();
    }

    private void getBindedCard() {
        showLoadingDialog("");
        HttpListener<String> listener = new HttpListener<String>() {
            @Override
            public void onSuccess(String s, Response<String> response) {
                dismissLoadingDialog();
                super.onSuccess(s, response);
                try {
                    JSONObject result = new JSONArray(s).getJSONObject(0);
                    // optInt yields 0 when err_code is missing; codes other than SUCCESS are
                    // ignored, and parse errors are only printed, so the list stays as it was.
                    int error_code = result.optInt("err_code");
                    switch (error_code) {
                        case ErrorCode.SUCCESS:
                            //获取数据
                            JSONArray data = result.getJSONArray("data");
                            // Each data item becomes a map of its card_no and state as strings,
                            // with optString turning a missing field into an empty string; items
                            // are appended to whatever the list already holds.
                            for (int i=0; i<data.length(); i++) {
                                JSONObject bindedCard = data.getJSONObject(i);
                                Map<String,String> map = new HashMap<String, String>();
                                map.put("card_no", bindedCard.optString("card_no"));
                                map.put("state", bindedCard.optString("state"));
                                bindedCards.add(map);
                            }
                            adapter.notifyDataSetChanged();
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, Response<String> response) {
                // The dialog is closed before the error goes to the base handler, which shows a
                // toast by error category.
                dismissLoadingDialog();
                super.onFailure(e, response);
                mHttpExceptionHandler.handleException(e);
            }
        };
        Map<String,String> header = new HashMap<>();
        // The header value is the text " Token " followed by the token stored at login, spaces
        // included as written.
        header.put("Authorization", " Token " + SharedPreferencesUtil.getUserLoginInfo(this).get("token"));
        LiteHttpRestfulWebService.CallWebService(this, HttpMethods.Get, Url.GET_BINDED_CARD, header, null, listener);
    }

    @Override
    protected void initView() {
        lv_binded_card = (MyListView) findViewById(R.id.lv_bined_card);
        btn_bind = (Button) findViewById(R.id.btn_bind);
        iv_scan_code = (ImageView) findViewById(R.id.iv_scan_code);
        et_card_number = (EditText) findViewById(R.id.et_card_number);
    }

    @Override
    protected void initListener() {
        btn_bind.setOnClickListener(this);
        iv_scan_code.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_scan_code:
                // Opens the scanner with type "bind"; the scanned text comes back through
                // onActivityResult under REQ_SCAN_CODE.
                Intent intent = new Intent(this, CaptureActivity.class);
                intent.putExtra("type", "bind");
                startActivityForResult(intent, REQ_SCAN_CODE);
                break;
            case R.id.btn_bind:
                // The number is trimmed, and an empty entry shows a toast and sends nothing; for
                // example "  12345 " is sent as card_no "12345" with state 1.
                String cardNo = et_card_number.getText().toString().trim();
                if (!TextUtils.isEmpty(cardNo)) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("card_no", cardNo);
                        jsonObject.put("state", 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    bind(jsonObject);
                } else {
                    showShortToast("请输入实体卡号~");
                }

                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (REQ_SCAN_CODE == requestCode) {
            if (resultCode == RESULT_OK) {
                // A scan only fills the card-number field; binding still waits for the bind
                // button.
                String stringExtra = data.getStringExtra("result");//扫码返回结果
                et_card_number.setText(stringExtra);
            }
        }
    }

    @Override
    public void unBind(final Map<String,String> bindedCard) {
        JSONObject params = new JSONObject();
        try {
            params.put("card_no", bindedCard.get("card_no"));
            params.put("state", "0");
        } catch (Exception e) {
            e.printStackTrace();
        }
        showLoadingDialog("正在解绑，请稍后...");
        HttpListener<String> listener = new HttpListener<String>() {
            @Override
            public void onSuccess(String s, Response<String> response) {
                dismissLoadingDialog();
                super.onSuccess(s, response);
                try {
                    JSONObject result = new JSONArray(s).getJSONObject(0);
                    int error_code = result.optInt("err_code");
                    switch (error_code) {
                        case ErrorCode.SUCCESS:
                            // List.remove compares maps by their contents, so it drops the first
                            // entry with the same card_no and state, which is this entry or an
                            // equal copy.
                            bindedCards.remove(bindedCard);
                            adapter.notifyDataSetChanged();
                            break;
                        // Codes not listed here show nothing and leave the list unchanged.
                        case ErrorCode.CARD_NO_BINDED:
                            showShortToast("实体卡没有被绑定~");
                            break;
                        case ErrorCode.PARAM_ERROR:
                            showShortToast("参数错误~");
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
        Map<String,String> header = new HashMap<>();
        header.put("Authorization", " Token " + SharedPreferencesUtil.getUserLoginInfo(this).get("token"));
        LiteHttpRestfulWebService.CallWebService(this, HttpMethods.Post, Url.BIND_OR_UNBIND_CARD, header, params, listener);
    }

    /**
     * Posts the prepared card_no and state; on success the input field is cleared and a new entry
     * with state "1" is appended locally instead of reloading the list from the server.
     */
    private void bind(final JSONObject params) {
            showLoadingDialog("正在绑定，请稍后...");
            HttpListener<String> listener = new HttpListener<String>() {
                @Override
                public void onSuccess(String s, Response<String> response) {
                    dismissLoadingDialog();
                    super.onSuccess(s, response);
                    try {
                        JSONObject result = new JSONArray(s).getJSONObject(0);
                        int error_code = result.optInt("err_code");
                        switch (error_code) {
                            case ErrorCode.SUCCESS:
                                et_card_number.setText("");
                                Map<String,String> map = new HashMap<String, String>();
                                // card_no is read back from the sent params, so the new row shows
                                // exactly the trimmed number that was submitted.
                                map.put("card_no", params.optString("card_no"));
                                map.put("state", "1");
                                bindedCards.add(map);
                                adapter.notifyDataSetChanged();
                                break;
                            case ErrorCode.CARD_ALREADY_BINDED:
                                showShortToast("该实体卡已经被绑定过了~");
                                break;
                            case ErrorCode.CARD_NO_BINDED:
                                showShortToast("实体卡没有被绑定~");
                                break;
                            case ErrorCode.PARAM_ERROR:
                                showShortToast("参数错误~");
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
            Map<String,String> header = new HashMap<>();
            header.put("Authorization", " Token " + SharedPreferencesUtil.getUserLoginInfo(this).get("token"));
            LiteHttpRestfulWebService.CallWebService(this, HttpMethods.Post, Url.BIND_OR_UNBIND_CARD, header, params, listener);
    }

}
