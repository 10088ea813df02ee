/*
 * Shows a sorted list of songs in a RecyclerView whose adapter reads straight from this fragment's
 * Playlist. The presenter must be attached before onCreateView, which binds the adapter, marks the
 * view as created and asks the presenter for list 1. The presenter then replaces the songs through
 * setItems, which sorts them by the given mode and redraws the rows. isViewCreated reports a
 * per-instance flag, while the static loaded flag is shared with ArtistsFragment.
 */
package com.evberio.lightmusicplayer.mvp.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evberio.lightmusicplayer.R;
import com.evberio.lightmusicplayer.media.MusicUtils;
import com.evberio.lightmusicplayer.model.Playlist;
import com.evberio.lightmusicplayer.model.Song;
import com.evberio.lightmusicplayer.mvp.presenter.MainPresenter;
import com.evberio.lightmusicplayer.mvp.view.ListView2;
import com.evberio.lightmusicplayer.adapter.SongAdapter;
import com.evberio.lightmusicplayer.ui.recycler.AbstractAdapter;

import java.util.List;

/**
 * Class to display a list of songs.
 */
public class TracksFragment extends Fragment implements ListView2<Song> {

    protected RecyclerView recyclerView; // list view display
    protected RecyclerView.LayoutManager layoutManager;
    protected AbstractAdapter<Song> songAdapter;
    private MainPresenter presenter;
    /**
     * Static, so one value is shared by every instance of this class and is read by
     * ArtistsFragment.
     */
    public static boolean loaded = false;
    /**
     * Gates the presenter's refresh through isViewCreated; it is set once the view is built and is
     * not cleared here.
     */
    private boolean viewLoaded = false;

    /**
     * The adapter holds this same Playlist, so setItems changes its songs in place instead of
     * replacing the object.
     */
    public Playlist playlist = new Playlist("");

    /**
     * Initializes Adapter if not already initialized.
     */
    private void ensureAdapter() {
        if (songAdapter == null)
            songAdapter = new SongAdapter(getContext(), playlist, presenter, false);
    }

    /**
     * Ensures adapter is not null and binds to {@link #recyclerView}.
     */
    private void bindAdapter() {
        ensureAdapter();
        recyclerView.setAdapter(songAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragment = inflater.inflate(R.layout.fragment_track, container, false);

        recyclerView = (RecyclerView) fragment.findViewById(R.id.recyclerView);

        layoutManager = new LinearLayoutManager(getActivity());

        recyclerView.setLayoutManager(layoutManager);

        bindAdapter(); // bind adapter to recyclerView

        // Set before reloadList(1), because the presenter's refresh skips this list until
        // isViewCreated is true.
        viewLoaded = true; // set loaded to true

        presenter.reloadList(1); // load the song list

        return fragment;
    }

    @Override
    public List<Song> getItems() {
        return playlist.songs;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // Set after the view exists, and kept once set, even if the view is later destroyed.
        loaded = true; // set loaded flag to true
        if (ArtistsFragment.loaded && loaded) { // if this fragment and pager one loaded

        }
    }

    @Override
    public void attachPresenter(MainPresenter presenter) {
        this.presenter = presenter; // set presenter
    }

    @Override
    public void setItems(List<Song> list, int mode) {
        ensureAdapter();
        playlist.clearSongs();
        // The old songs are cleared first, so a repeated call replaces the list instead of adding
        // to it.
        playlist.addSongs(list);
        // The mode comes from the presenter, which passes its sort mode for the song list.
        MusicUtils.sortSongs(this.playlist, mode);
        this.songAdapter.notifyDataSetChanged();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            // Redraws the rows when the fragment is shown again, in case setItems ran while it was
            // hidden.
            songAdapter.notifyDataSetChanged();
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public boolean isViewCreated() {
        return viewLoaded;
    }
}
