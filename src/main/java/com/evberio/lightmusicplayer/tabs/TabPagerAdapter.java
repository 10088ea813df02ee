package com.evberio.lightmusicplayer.tabs;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.b.v;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages are the given fragments, and titles are read from tabTitles by the same position.
 */
public class TabPagerAdapter extends v {

    private FragmentManager fragmentManager;
    private String[] tabTitles;
    private List<Fragment> fragments;
    private List<String> unusedTitles = new ArrayList<>();

    public TabPagerAdapter(FragmentManager fragmentManager, List<Fragment> fragments, String[] tabTitles) {
        super(fragmentManager);
        this.tabTitles = tabTitles;
        this.fragments = fragments;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public Fragment a(int position) {
        return fragments.get(position);
    }



    @Override
    public int b() {
        return fragments.size();
    }

    @Override
    public CharSequence c(int position) {
        // tabTitles must have at least as many entries as fragments, or this throws.
        return tabTitles[position];
    }

}
