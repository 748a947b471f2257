/*
 * Collects free-text feedback, shows how many of 500 characters remain as the user types, and
 * posts the text as a JSON body. onClick rejects empty or whitespace-only input and wraps the
 * trimmed text under the key "feedback". It then hands the object to feedBack, which sends it with
 * the stored login token and closes the screen on a SUCCESS reply.
 */
package com.tellerel.chargingrattan.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.param.HttpMethods;
import com.litesuits.http.response.Response;
import com.tellerel.chargingrattan.R;
import com.tellerel.chargingrattan.global.ErrorCode;
import com.tellerel.chargingrattan.global.Url;
import com.tellerel.chargingrattan.tools.LiteHttpRestfulWebService;
import com.tellerel.chargingrattan.tools.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

    private Button btn_submit;
    private EditText et_content;
    private TextView tv_count; //字数统计

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_feedback);
        setTopbar("意见反馈","",null);
        initView();
        initListener();
    }

    @Override
    protected void initView() {
        btn_submit =(Button)findViewById(R.id.btn_submit);
        et_content = (EditText)findViewById(R.id.et_content);
        tv_count = (TextView)findViewById(R.id.tv_count);
    }

    @Override
    protected void initListener() {
        //字数统计
        et_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The number comes from the field's full, untrimmed current length, not from
                    // the callback's arguments: 120 characters typed shows 380 remaining.
                    tv_count.setText("您还可以输入"+(500 - et_content.getText().length())+"字");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        btn_submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_submit:
                // Trimming before the emptiness check means text made only of spaces, tabs or line
                // breaks counts as empty and is never sent.
                String content = et_content.getText().toString().trim();
                if(TextUtils.isEmpty(content)) showShortToast("请输入您要反馈的内容~");
                else{
                    JSONObject params = new JSONObject();
                    // If put throws, the exception is only printed and feedBack still sends the
                    // object without the key.
                    try {
                        params.put("feedback",content);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    feedBack(params);
                }
            break;
        }
    }

    //意见反馈
    private void feedBack(JSONObject params){
        showLoadingDialog("反馈提交中...");
        //回调
        HttpListener<String> listener =  new HttpListener<String>(){
            @Override
            public void onSuccess(String s, Response<String> response) {
                dismissLoadingDialog();
                super.onSuccess(s, response);
                try {
                    JSONObject object = new JSONArray(s).getJSONObject(0);
                    int error_code = object.optInt("err_code");
                    switch (error_code){
                        // Only SUCCESS closes the screen. PARAM_ERROR shows a toast and keeps the
                        // text for editing, and any other code closes the dialog with no message.
                        case ErrorCode.SUCCESS:
                            showShortToast("反馈意见已提交,感谢您的反馈~");
                            finish();
                            break;
                        case ErrorCode.PARAM_ERROR:
                            showShortToast("输入参数错误~");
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

        Map<String,String> header = new HashMap<String, String>();
        header.put("Authorization", " Token " + SharedPreferencesUtil.getUserLoginInfo(this).get("token"));
        // params travels as the body of the POST to the fixed feedback URL; no placeholders are
        // replaced.
        LiteHttpRestfulWebService.CallWebService(this,
                HttpMethods.Post,
                Url.FEEDBACK,
                header,
                params,
                listener);
    }
}
