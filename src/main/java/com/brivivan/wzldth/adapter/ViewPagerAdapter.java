/*
 * Serves a fixed list of fragments to a ViewPager and labels each page from a parallel title list.
 */
package com.brivivan.wzldth.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of fixed fragments with a title each; titles are matched to fragments by index.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;
    private List<String> titles;

    public ViewPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // The fragment list alone sets the page count; titles do not change it.
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A null title list, or an index past its end, gives an empty title, e.g. 3 fragments with
        // 2 titles leave page 2 blank.
        if (titles != null && position < titles.size()) {
            return titles.get(position);
        }
        return "";
    }
}
