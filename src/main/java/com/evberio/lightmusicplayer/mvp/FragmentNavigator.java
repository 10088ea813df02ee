/*
 * Creates the app's screen fragments once, adds them to their containers and switches between them
 * by showing one and hiding the others in a single transaction. attachPresenter must run first: it
 * stores the presenter, hands it to the now-playing and DSP fragments and runs setup, which fills
 * the fragment list, adds the fragments and opens tab 0. showPage shows a tab and records it in
 * history, a list of tab ids with the newest last and each id held at most once. goBack reopens
 * the entry before the newest and drops the newest.
 */
package com.evberio.lightmusicplayer.mvp;

import android.os.Messenger;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.evberio.lightmusicplayer.R;
import com.evberio.lightmusicplayer.mvp.fragment.AlbumsFragment;
import com.evberio.lightmusicplayer.mvp.fragment.DspFragment;
import com.evberio.lightmusicplayer.mvp.fragment.HomeFragment;
import com.evberio.lightmusicplayer.mvp.fragment.NowPlayingFragment;
import com.evberio.lightmusicplayer.mvp.fragment.PlaylistTracksFragment;
import com.evberio.lightmusicplayer.mvp.fragment.SearchFragment;
import com.evberio.lightmusicplayer.mvp.fragment.list.TrackFragment;
import com.evberio.lightmusicplayer.mvp.presenter.MainPresenter;
import com.evberio.lightmusicplayer.mvp.presenter.ServiceBridge;

import java.util.ArrayList;

public class FragmentNavigator implements ServiceBridge {

    /**
     * The same manager is used for the switching transactions and is handed to addFragments by
     * setup.
     */
    private FragmentManager fragmentManager;
    private MainPresenter listener;

    public HomeFragment homeFragment;
    public NowPlayingFragment nowPlayingFragment;
    public PlaylistTracksFragment albumTracksFragment;
    public TrackFragment playlistTracksFragment;
    public AlbumsFragment albumsFragment;
    public SearchFragment searchFragment;
    public DspFragment dspFragment;

    /**
     * The last id passed to showTab, set even for ids that match no case.
     */
    public int currentTab;
    /**
     * Tab ids in visit order with the newest last; recordHistory keeps each id at most once.
     */
    public ArrayList<Integer> history = new ArrayList<>();
    /**
     * The fragments showTab may hide, filled by setup; nowPlayingFragment is not in it, so tab
     * switches never hide it.
     */
    public ArrayList<Fragment> fragments = new ArrayList<>();

    public FragmentNavigator(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;

        homeFragment = new HomeFragment();
        nowPlayingFragment = new NowPlayingFragment();
        albumTracksFragment = new PlaylistTracksFragment();
        playlistTracksFragment = new TrackFragment();
        albumsFragment = new AlbumsFragment();
        searchFragment = new SearchFragment();
        dspFragment = new DspFragment();
    }

    // Shows the fragment for the given tab number and hides all the others
    private void showTab(int id) {
        FragmentTransaction tran = fragmentManager.beginTransaction();

        // Ids 1 to 3 and any other unmatched id neither hide nor show anything, yet the empty
        // transaction still commits and currentTab and the menu still update.
        switch (id) {
            case 0:
                for (Fragment fragment : fragments) {
                    if (fragment != homeFragment) tran.hide(fragment);
                }
                tran.show(homeFragment);
                break;
            case 5:
                for (Fragment fragment : fragments) {
                    if (fragment != albumTracksFragment) tran.hide(fragment);
                }
                tran.show(albumTracksFragment);
                break;
            case 6:
                for (Fragment fragment : fragments) {
                    if (fragment != playlistTracksFragment) tran.hide(fragment);
                }
                tran.show(playlistTracksFragment);
                break;
            case 4:
                for (Fragment fragment : fragments) {
                    if (fragment != albumsFragment) tran.hide(fragment);
                }
                tran.show(albumsFragment);
                break;
            case 7:
                for (Fragment fragment : fragments) {
                    if (fragment != searchFragment) tran.hide(fragment);
                }
                tran.show(searchFragment);
                break;
            case 8:
                for (Fragment fragment : fragments) {
                    if (fragment != dspFragment) tran.hide(fragment);
                }
                tran.show(dspFragment);
                break;
        }

        tran.commit();
        currentTab = id;
        listener.invalidateMenu();
    }

    public void goBack() {
        // Needs at least two entries, so with one or none back does nothing. With history [0,4,5]
        // it shows tab 4 and leaves [0,4]. It calls showTab rather than showPage, so the tab is
        // not recorded again.
        if (history.size() >= 2) {
            showTab(history.get(history.size() - 2));
            history.remove(history.size() - 1);
        }
    }

    @Override
    public void showPage(int id) {
        showTab(id);
        recordHistory(id);
    }

    @Override
    public void setMessenger(Messenger messenger) {
        nowPlayingFragment.setMessenger(messenger);
        dspFragment.setMessenger(messenger);
    }

    /**
     * All seven fragments are added in one transaction. Five share fragmentContainer and depend on
     * showTab hiding all but one of them; DSP and now-playing each get their own container.
     */
    public void addFragments(FragmentManager fragmentManager) {

        FragmentTransaction tran = fragmentManager.beginTransaction();
        tran.add(R.id.fragmentContainer, albumTracksFragment);
        tran.add(R.id.fragmentContainer, playlistTracksFragment);
        tran.add(R.id.fragmentContainer, albumsFragment);
        tran.add(R.id.fragmentContainer, homeFragment);
        tran.add(R.id.fragmentContainer, searchFragment);
        tran.add(R.id.dsp_container, dspFragment);
        tran.add(R.id.nowplaying_container, nowPlayingFragment);
        tran.commit();
    }

    @Override
    public void attachPresenter(MainPresenter listener) {
        this.listener = listener;

        nowPlayingFragment.setPresenter(listener);
        dspFragment.setPresenter(listener);
        setup();
    }

    /**
     * Runs from attachPresenter after listener is set, because showPage(0) goes through
     * showTab, which calls the listener.
     */
    public void setup() {
        fragments.add(homeFragment);
        fragments.add(albumTracksFragment);
        fragments.add(playlistTracksFragment);
        fragments.add(albumsFragment);
        fragments.add(searchFragment);
        fragments.add(dspFragment);
        addFragments(fragmentManager);

        showPage(0);
    }

    public void recordHistory(int id) {
        // Drops the earlier copy of id so it appears once, then appends it as the newest: [0,4,5]
        // with id 4 becomes [0,5,4]. Each id is stored at most once, so at most one match is
        // removed.
        for (int i = 0; i < history.size(); i++) {
            if (id == history.get(i)) history.remove(i);
        }
        history.add(id);
    }
}
