/*
 * Shows a fixed layout under a titled top bar; it loads no data and registers no listeners, so
 * initView and initListener stay empty.
 */
package com.tellerel.chargingrattan.activity;

import android.os.Bundle;

import com.tellerel.chargingrattan.R;

public class OfficialWeChatActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_official_we_chat);
        setTopbar("官方微信", "", null);

        initView();
        initListener();
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initListener() {

    }
}
