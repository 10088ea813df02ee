package com.evberio.lightmusicplayer.mvp.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evberio.lightmusicplayer.R;
import com.evberio.lightmusicplayer.model.Album;
import com.evberio.lightmusicplayer.model.Artist;
import com.evberio.lightmusicplayer.model.Playlist;
import com.evberio.lightmusicplayer.model.Song;
import com.evberio.lightmusicplayer.mvp.presenter.MainPresenter;
import com.evberio.lightmusicplayer.mvp.view.ListView2;
import com.evberio.lightmusicplayer.adapter.AlbumAdapter;
import com.evberio.lightmusicplayer.adapter.SongAdapter;
import com.evberio.lightmusicplayer.ui.recycler.AbstractAdapter;

import java.util.List;

/**
 * Fragment responsible for displaying the albums and tracks of a particular artist.
 */
public class AlbumsFragment extends Fragment implements ListView2<Album> {
    public RecyclerView songRecycler, albumRecycler;
    protected RecyclerView.LayoutManager songLayoutManager, albumLayoutManager;
    protected AbstractAdapter<Song> songAdapter;
    protected AbstractAdapter<Album> albumAdapter;
    private MainPresenter presenter;
    private boolean loaded = false;
    /**
     * Shared with the adapters; setItems refills these objects in place instead of replacing them,
     * so the adapters always see the current data.
     */
    public Artist artist = new Artist("");
    public Playlist playlist = new Playlist();

    /**
     * Initiates adapter if necessary
     */
    private void ensureAdapters() {
        if (songAdapter == null)
            songAdapter = new SongAdapter(getContext(), playlist, presenter, false);

        if (albumAdapter == null)
            albumAdapter = new AlbumAdapter(getContext(), artist, presenter);
    }

    /**
     * Binds adapters to recyclerViews.
     */
    private void bindAdapters() {
        ensureAdapters();
        songRecycler.setAdapter(songAdapter);
        albumRecycler.setAdapter(albumAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragment = inflater.inflate(R.layout.fragment_album, container, false);

        songRecycler = (RecyclerView) fragment.findViewById(R.id.recyclerView_song);
        albumRecycler = (RecyclerView) fragment.findViewById(R.id.recyclerView_album);

        songLayoutManager = new LinearLayoutManager(getContext());
        // One horizontal row of albums.
        albumLayoutManager = new GridLayoutManager(getContext(), 1, GridLayoutManager.HORIZONTAL, false);

        songRecycler.setLayoutManager(songLayoutManager);
        albumRecycler.setLayoutManager(albumLayoutManager);

        bindAdapters(); //bind adapters to RecyclerViews

        // Set before reloadList(4), because that call only fills this list after checking that
        // the view has been created.
        loaded = true;  // set loaded to true

        // Reloads the albums of the first album already shown, so this only has an effect when
        // albums were set earlier.
        presenter.reloadList(4); // load the album list

        return fragment;  // return fragment view
    }

    @Override
    public List<Album> getItems() {
        return artist.albums;
    }

    @Override
    public void attachPresenter(MainPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setItems(List<Album> list, int mode) {

        ensureAdapters(); // ensure adapters are not null

        artist.clearAlbums(); // clear albums
        artist.addAlbums(list); // add new albums
        albumAdapter.notifyDataSetChanged(); // notify adapter of changes

        // The song list is always rebuilt from the albums, so it holds every song of the shown
        // albums in album order.
        playlist.clearSongs(); // clear songs list

        // add all artist's songs to list
        for (Album album : artist.albums)
            playlist.addSongs(album.songs);

        songAdapter.notifyDataSetChanged(); //notify adapter of changes
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Shown before its view was created, the adapters are made here first.
        if (!hidden) {
            ensureAdapters();
            songAdapter.notifyDataSetChanged();
            albumAdapter.notifyDataSetChanged();
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public boolean isViewCreated() {
        return loaded;
    }
}
