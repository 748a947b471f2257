/*
 * Static "join us" page that only inflates its layout and sets the title; both view and listener
 * hooks are empty.
 */
package com.tellerel.chargingrattan.activity;

import android.os.Bundle;

import com.tellerel.chargingrattan.R;

public class JoinUsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_join_us);
		setTopbar("加入我们", "", null);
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
