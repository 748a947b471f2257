/*
 * Shows charging records in two swipeable tabs, each a ChargingRecordFragment, with the page at
 * index 0 built with true and the page at index 1 with false. The isHistory extra, true by
 * default, picks which page opens first.
 */
package com.tellerel.chargingrattan.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.tellerel.chargingrattan.R;
import com.tellerel.chargingrattan.adapter.ChargingRecordTypeAdapter;
import com.tellerel.chargingrattan.fragment.ChargingRecordFragment;

import java.util.ArrayList;
import java.util.List;

public class MyChargingRecordActivity extends BaseActivity {

    private TabLayout tab;
    private ViewPager vp_charging;
    private List<Fragment> fragments;
    private boolean isHistory = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_my_charging_record);
        setTopbar("充电记录", "", null);

        fragments = new ArrayList<>();
        fragments.add(ChargingRecordFragment.newInstance(true));
        fragments.add(ChargingRecordFragment.newInstance(false));
        isHistory = getIntent().getBooleanExtra("isHistory",true);

        initView();
        initListener();

        vp_charging.setAdapter(new ChargingRecordTypeAdapter(getSupportFragmentManager(),fragments));
        // Tabs are built from the pager's adapter, so the adapter has to be set before this call.
        tab.setupWithViewPager(vp_charging);
        // isHistory false opens the second page, the fragment created with false.
        if(isHistory)
        {
            vp_charging.setCurrentItem(0);
        }else{
            vp_charging.setCurrentItem(1);
        }
    }

    @Override
    protected void initView() {
        tab = (TabLayout)findViewById(R.id.tab);
        vp_charging = (ViewPager)findViewById(R.id.vp_charging);
    }

    @Override
    protected void initListener() {

    }
}
