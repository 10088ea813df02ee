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
 * Displays playlist details
 * All songs that belong to selected playlist
 */
public class PlaylistTracksFragment extends Fragment implements ListView2<Song>{

    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    protected AbstractAdapter<Song> songAdapter;
    private MainPresenter presenter;

    /**
     * Songs shown by this fragment.
     */
    public Playlist playlist = new Playlist("");
    private boolean loaded = false;

    /**
     * Initialize Adapter if null.
     */
    private void ensureAdapter() {
        if (songAdapter == null)
            songAdapter = new SongAdapter(getContext(), playlist, presenter, true);
    }

    /**
     * Makes sure adapter is not null
     * and sets as adapter.
     */
    private void bindAdapter() {
        ensureAdapter(); //ensure adapter is not null
        recyclerView.setAdapter(songAdapter); // bind to recyclerView
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragment = inflater.inflate(R.layout.fragment_track, container, false);

        recyclerView = (RecyclerView) fragment.findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager); // set Layout Manager

        bindAdapter(); // bind recyclerview to adapter
        loaded = true;  // set loaded flag to true
        // reloadList(5) reloads this list from the album of its first song, so it stays empty
        // until showAlbum fills it.
        presenter.reloadList(5); // load the track list
        return fragment;
    }

    @Override
    public List<Song> getItems() {
        return playlist.songs;
    }

    @Override
    public void attachPresenter(MainPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * The mode is ignored; songs are always sorted with mode 3.
     */
    @Override
    public void setItems(List<Song> list, int mode) {
        ensureAdapter();
        playlist.clearSongs();
        playlist.addSongs(list);
        MusicUtils.sortSongs(this.playlist, 3);
        this.songAdapter.notifyDataSetChanged();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {

        // Shown before its view was created, the adapter is made here first.
        if (!hidden) {
            ensureAdapter();
            songAdapter.notifyDataSetChanged();
        }
        super.onHiddenChanged(hidden); // call super method

    }

    @Override
    public boolean isViewCreated() {
        return loaded;
    }
}
