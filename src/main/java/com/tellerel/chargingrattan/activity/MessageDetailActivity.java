/*
 * Shows one alarm message handed over by MessageCenterActivity as a HashMap extra named message,
 * filling the time, duration and date fields from its alarm_date and charged_time entries.
 */
package com.tellerel.chargingrattan.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.tellerel.chargingrattan.R;

import java.util.HashMap;

public class MessageDetailActivity extends BaseActivity {

    private TextView tv_message_title;
    private TextView tv_exception_time;
    private TextView tv_duration;
    private TextView tv_real_duration;
    private TextView tv_reason;
    private TextView tv_create_time;
    private HashMap<String,String> message;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_message_detail);
        setTopbar("消息详情","",null);

        // Must be read before initView, which uses message to fill the text views.
        message = (HashMap<String, String>) getIntent().getSerializableExtra("message");

        initView();
        initListener();
    }

    @Override
    protected void initView() {
        tv_message_title = (TextView)findViewById(R.id.tv_message_title);
        tv_exception_time = (TextView)findViewById(R.id.tv_exception_time);
        tv_duration = (TextView)findViewById(R.id.tv_duration);
        tv_real_duration = (TextView)findViewById(R.id.tv_real_duration);
        tv_reason = (TextView)findViewById(R.id.tv_reason);
        tv_create_time = (TextView)findViewById(R.id.tv_create_time);

        // alarm_date is split into date and time: a value shaped like dateTtime becomes "date
        // time", the part after the first space is shown as the exception time, and the whole
        // string as the creation time. A value with neither T nor space has no second part, and
        // the index throws.
        String date = message.get("alarm_date");
        date = date.replace("T"," ");
        String time = date.split(" ")[1];
        tv_exception_time.setText(time);
        tv_create_time.setText(date);
        tv_duration.setText(message.get("charged_time"));
        tv_real_duration.setText(message.get("charged_time"));
        // The reason shown is a fixed text saying the charging plug was pulled out.
        tv_reason.setText("您的充电插头被拔，车辆可能被偷");
    }

    @Override
    protected void initListener() {

    }
}
