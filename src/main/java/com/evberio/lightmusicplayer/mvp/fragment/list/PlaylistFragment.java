/*
 * Shows playlists in a two-column grid whose contents the presenter pushes in through setItems.
 * attachPresenter must run before onCreateView, which binds the adapter and calls
 * presenter.reloadList(3). setItems may arrive before the view exists, so ensureAdapter creates
 * the adapter lazily on whichever path runs first. isViewCreated reports whether onCreateView has
 * run.
 */
package com.evberio.lightmusicplayer.mvp.fragment.list;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evberio.lightmusicplayer.R;
import com.evberio.lightmusicplayer.adapter.PlaylistAdapter;
import com.evberio.lightmusicplayer.adapter.selection.SelectableAdapter;
import com.evberio.lightmusicplayer.model.Entry;
import com.evberio.lightmusicplayer.model.EntryList;
import com.evberio.lightmusicplayer.mvp.presenter.MainPresenter;
import com.evberio.lightmusicplayer.mvp.view.ListView2;

import java.util.List;

public class PlaylistFragment extends Fragment implements ListView2<Entry> {

    protected RecyclerView recyclerView;
    private boolean loaded = false;
    protected SelectableAdapter<Entry> adapter;
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * The adapter is built with this object; setItems clears and refills it rather than replacing
     * it.
     */
    public EntryList playlists = new EntryList("");
    private MainPresenter presenter;

    /**
     * Creates the adapter at most once, using the context and presenter present at that first
     * call.
     */
    private void ensureAdapter() {
        if (adapter == null) {
            adapter = new PlaylistAdapter(getContext(), playlists, presenter);
        }
    }

    private void bindAdapter() {
        ensureAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_playlist, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        // The grid has two columns.
        layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);
        bindAdapter();
        // loaded is set before the reload request and is never cleared, so isViewCreated stays
        // true afterwards.
        loaded = true;
        // Tells the presenter this list is showing, passing list number 3.
        presenter.reloadList(3);
        return view;
    }

    @Override
    public List<Entry> getItems() {
        return playlists;
    }

    @Override
    public void attachPresenter(MainPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setItems(List<Entry> items, int mode) {
        // The presenter may push items before onCreateView, so the adapter is created here if
        // needed.
        ensureAdapter();
        playlists.clear();
        playlists.addAll(items);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            // Refreshes the grid each time the fragment is shown again.
            adapter.notifyDataSetChanged();
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public boolean isViewCreated() {
        return loaded;
    }
}
