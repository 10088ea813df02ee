package com.evberio.lightmusicplayer.mvp.fragment;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evberio.lightmusicplayer.R;
import com.evberio.lightmusicplayer.audio.MediaUtils;
import com.evberio.lightmusicplayer.audio.PlayerSettings;
import com.evberio.lightmusicplayer.mvp.fragment.list.PlaylistFragment;
import com.evberio.lightmusicplayer.mvp.presenter.MainPresenter;
import com.evberio.lightmusicplayer.mvp.view.PresenterAware;
import com.evberio.lightmusicplayer.tabs.TabPagerAdapter;

import java.util.ArrayList;

/**
 * Fragment hosting the library tabs (songs, artists, playlists).
 */
public class HomeFragment extends Fragment implements PresenterAware {

    /**
     * Root view of this fragment.
     */
    public View rootView;

    //current selected tab
    public int currentTab = 0;

    /**
     * Tab order: songs, artists, playlists. It has to match the order of titles below.
     */
    ArrayList<Fragment> pages = new ArrayList<>();
    String[] titles = new String[3];
    public TracksFragment tracksFragment = new TracksFragment();
    public ArtistsFragment artistsFragment = new ArtistsFragment();
    public PlaylistFragment playlistsFragment = new PlaylistFragment();
    private Context context;
    public FloatingActionButton searchButton;
    View container;
    ViewPager viewPager;
    public TabLayout tabs;
    MainPresenter presenter;

    /**
     * Default constructor
     */
    public HomeFragment() {
        // The pages are added in the constructor, so they exist before the pager adapter is built
        // in view creation.
        pages.add(tracksFragment);
        pages.add(artistsFragment);
        pages.add(playlistsFragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup view, Bundle savedIsntanceState) {
        rootView = inflater.inflate(R.layout.flib, view, false);
        searchButton = (FloatingActionButton) rootView.findViewById(R.id.fab_search);
        container = rootView.findViewById(R.id.viewpagerContainer);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        tabs = (TabLayout) rootView.findViewById(R.id.tabs);

        // changing tab refreshes the options menu
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }

            // The menu is refreshed and the action bar closed only when a new page is selected;
            // the scroll and state callbacks do nothing.
            @Override
            public void onPageSelected(int i) {
                currentTab = i; // set current tab
                getActivity().invalidateOptionsMenu(); // refresh Fragment option menu
                presenter.getCab().finish();
            }
        });

        // open search
        searchButton.setOnClickListener(v -> presenter.showPage(7));

        //set titles array
        titles[0] = getActivity().getString(R.string.songs);
        titles[1] = getActivity().getString(R.string.artists);
        titles[2] = getActivity().getString(R.string.playlists);

        //set max offscreen limit to 2
        viewPager.setOffscreenPageLimit(2);

        // set adapter
        viewPager.setAdapter(new TabPagerAdapter(getChildFragmentManager(), pages, titles));
        tabs.setupWithViewPager(viewPager);//attach pager to tabs

        //retrieve theme color
        int themeColor = PlayerSettings.getInstance(getContext()).getThemeColor();

        // Index 0 is used for unselected tab text, and index 1 for selected text, the indicator
        // and the search icon tint.
        int[] colors = MediaUtils.getContrastColors(themeColor);
        // set tabs text to dark/light based on theme
        tabs.setTabTextColors(colors[0], colors[1]);

        // color tabs indicator based on theme
        tabs.setSelectedTabIndicatorColor(colors[1]);

        // change floating button color  to theme color
        searchButton.setBackgroundTintList(ColorStateList.valueOf(themeColor));

        // tint search icon to contrast with the theme color
        searchButton.setImageDrawable(MediaUtils.tintDrawableMutable(android.support.v4.content.ContextCompat.getDrawable(getContext(), R.drawable.ic_search_black_24dp), ColorStateList.valueOf(colors[1])));

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onPresenterAttached(MainPresenter presenter) {
        this.presenter = presenter;
    }
}
