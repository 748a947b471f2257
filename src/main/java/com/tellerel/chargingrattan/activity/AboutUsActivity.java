/*
 * Shows a static about-us page: it loads its layout into the base content area and sets the title,
 * with no right-hand title action and no views or listeners of its own.
 */
package com.tellerel.chargingrattan.activity;

import android.os.Bundle;

import com.tellerel.chargingrattan.R;

public class AboutUsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_about_us);
        setTopbar("关于我们", "", null);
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
