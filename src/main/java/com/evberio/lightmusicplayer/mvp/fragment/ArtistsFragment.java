package com.evberio.lightmusicplayer.mvp.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evberio.lightmusicplayer.R;
import com.evberio.lightmusicplayer.model.Artist;
import com.evberio.lightmusicplayer.model.Folder;
import com.evberio.lightmusicplayer.model.Playlist;
import com.evberio.lightmusicplayer.mvp.presenter.MainPresenter;
import com.evberio.lightmusicplayer.mvp.view.ListView2;
import com.evberio.lightmusicplayer.adapter.ArtistAdapter;
import com.evberio.lightmusicplayer.ui.recycler.AbstractAdapter;

import java.util.List;

/**
 * Class to display the list of artists.
 */
public class ArtistsFragment extends Fragment implements ListView2<Artist> {

    protected RecyclerView recyclerView; // list view display
    /**
     * Static, so every instance of this fragment shares the same artist list.
     */
    public static Folder sharedArtists = new Folder("");
    /**
     * Static; TracksFragment reads it to know whether this fragment's view was created.
     */
    public static boolean loaded = false;
    protected AbstractAdapter<Artist> artistAdapter;
    protected RecyclerView.LayoutManager layoutManager;
    private MainPresenter presenter;
    private boolean viewLoaded = false;
    public Playlist playlist = new Playlist("");

    /**
     * Initializes Adapter if not already initialized.
     */
    private void ensureAdapter() {
        if (artistAdapter == null)
            artistAdapter = new ArtistAdapter(getContext(), sharedArtists, presenter);
    }

    /**
     * Ensures adapter is not null and binds to {@link #recyclerView}.
     */
    private void bindAdapter() {
        ensureAdapter();
        recyclerView.setAdapter(artistAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragment = inflater.inflate(R.layout.fragment_artist, container, false);

        recyclerView = (RecyclerView) fragment.findViewById(R.id.recyclerView);

        // Two columns.
        layoutManager = new GridLayoutManager(getActivity(), 2);

        recyclerView.setLayoutManager(layoutManager);

        bindAdapter(); // bind adapter to recyclerView

        // Set before reloadList(2), which only fills this list once this flag is true.
        viewLoaded = true; // set loaded to true

        presenter.reloadList(2); // load the artist list

        return fragment;
    }

    @Override
    public List<Artist> getItems() {
        return sharedArtists.tracks;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        loaded = true; // set loaded flag to true
        // The check does nothing when it is true.
        if (loaded && TracksFragment.loaded) { // if this fragment and pager one loaded
        }
    }

    @Override
    public void attachPresenter(MainPresenter presenter) {
        this.presenter = presenter; // set presenter
    }

    @Override
    public void setItems(List<Artist> list, int mode) {
        ensureAdapter();
        sharedArtists.clearTracks();
        sharedArtists.addTracks(list);
        this.artistAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean isViewCreated() {
        return viewLoaded;
    }
}
