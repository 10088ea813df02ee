/*
 * Feeds a ViewPager from a fixed list of fragments and a matching array of titles, both looked up
 * by page position. The page count comes from the fragment list, so tabTitles needs at least as
 * many entries as there are fragments, or getPageTitle throws.
 */
package com.evberio.lightmusicplayer.tabs;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter {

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
    public Fragment getItem(int position) {
        // Returns the instance already in the list; FragmentPagerAdapter calls this only when it
        // holds no fragment for that position.
        return fragments.get(position);
    }



    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles[position];
    }

}
