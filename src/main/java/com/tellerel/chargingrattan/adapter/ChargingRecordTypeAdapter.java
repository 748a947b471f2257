/*
 * Backs a two-tab pager for charging records, serving the fragments passed in and labelling the
 * tabs from a fixed title array.
 */
package com.tellerel.chargingrattan.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 充电记录两个分页：历史记录、正在充电
 */
public class ChargingRecordTypeAdapter extends FragmentPagerAdapter {

    /**
     * Titles follow fragment order, so the list must hold exactly two fragments: history first,
     * then in-progress charging.
     */
    private static final String[] TITLES = {"历史记录", "正在充电"};
    private List<Fragment> fragments;

    public ChargingRecordTypeAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A position of 2 or more throws `ArrayIndexOutOfBoundsException`, since only two titles
        // exist.
        return TITLES[position];
    }
}
