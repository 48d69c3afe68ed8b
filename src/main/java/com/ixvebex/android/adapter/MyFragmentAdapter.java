/*
 * Pages through a caller-given list of ready fragments in order: the page count is the list size
 * and each position returns the fragment already held at that index. The list is held by
 * reference, so changes to it show up here directly.
 */
package com.ixvebex.android.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 活动页两个子页面（活动、预告）的适配器
 */
public class MyFragmentAdapter extends FragmentPagerAdapter {

    private ArrayList<Fragment> mFragments;

    public MyFragmentAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        this.mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }
}
