/*
 * Shows songs in a vertical list whose contents the presenter pushes in through setItems.
 * attachPresenter must run before onCreateView, which binds the adapter and calls
 * presenter.reloadList(6). The adapter is created lazily by ensureAdapter, so setItems, a show
 * event or onCreateView may come first. getItems returns the song list held in tracks.
 */
package com.evberio.lightmusicplayer.mvp.fragment.list;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evberio.lightmusicplayer.R;
import com.evberio.lightmusicplayer.adapter.TrackAdapter;
import com.evberio.lightmusicplayer.adapter.selection.SelectableAdapter;
import com.evberio.lightmusicplayer.model.Playlist;
import com.evberio.lightmusicplayer.model.Song;
import com.evberio.lightmusicplayer.mvp.presenter.MainPresenter;
import com.evberio.lightmusicplayer.mvp.view.ListView2;

import java.util.List;

public class TrackFragment extends Fragment implements ListView2<Song> {

    protected RecyclerView recyclerView;
    private boolean loaded = false;
    protected SelectableAdapter<Song> adapter;
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * The adapter is built with this Playlist; setItems empties and refills its songs rather than
     * replacing the object.
     */
    public Playlist tracks = new Playlist("");
    private MainPresenter presenter;

    /**
     * Creates the adapter at most once, using the context and presenter present at that first
     * call.
     */
    private void ensureAdapter() {
        if (adapter == null) {
            adapter = new TrackAdapter(getContext(), tracks, presenter);
        }
    }

    private void bindAdapter() {
        ensureAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_track, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        bindAdapter();
        // loaded is set once and is never cleared, so isViewCreated stays true after the first
        // view creation.
        loaded = true;
        // Tells the presenter this list is showing, passing list number 6.
        presenter.reloadList(6);
        return view;
    }

    @Override
    public List<Song> getItems() {
        // Returns the playlist's own songs list, so later setItems calls change what a caller
        // already holds.
        return tracks.songs;
    }

    @Override
    public void attachPresenter(MainPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setItems(List<Song> items, int mode) {
        ensureAdapter();
        // The songs are replaced in place: cleared first, then the new items are added in their
        // given order.
        tracks.clearSongs();
        tracks.addSongs(items);
        // The mode argument is not used; every call replaces the whole list.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            // Shown before its view was created, the adapter is made here first.
            ensureAdapter();
            adapter.notifyDataSetChanged();
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public boolean isViewCreated() {
        return loaded;
    }
}
