/*
 * Keeps two parallel lists, one of fragments and one of titles, filled together by addFrag. The
 * pager asks getCount, getItem and getPageTitle by the same position, so index i of each list
 * belongs to the same tab.
 */
package com.torletor.analyzer.facebookanalyzer;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages of NavigationActivity: one fragment a tab, titled as it was added.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {

    /**
     * Index-aligned with mFragmentTitleList. Only addFrag should add to either list, or titles
     * drift away from their pages.
     */
    ArrayList<Fragment> mFragmentList = new ArrayList<>();
    ArrayList<String> mFragmentTitleList = new ArrayList<>();

    public ViewPagerAdapter(FragmentManager manager) {
        super(manager);
    }

    public void addFrag(Fragment fragment, String title) {
        mFragmentList.add(fragment);
        mFragmentTitleList.add(title);
    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mFragmentTitleList.get(position);
    }
}
