/*
 * Searches the presenter's library for a case-insensitive substring and shows the matches in a
 * list with a blur overlay. Every text change in the field reruns search, which refills the items
 * list in place and notifies the adapter. The list starts with a "margin" marker, followed by
 * headed sections for songs, artists and albums, each shown only when it has matches.
 * onPresenterAttached must run before onCreateView, because the adapter is built there with the
 * current presenter. search also needs the view, since it ends by notifying that adapter.
 */
package com.evberio.lightmusicplayer.mvp.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evberio.lightmusicplayer.R;
import com.evberio.lightmusicplayer.adapter.SongListAdapter;
import com.evberio.lightmusicplayer.model.Album;
import com.evberio.lightmusicplayer.model.Artist;
import com.evberio.lightmusicplayer.model.Folder;
import com.evberio.lightmusicplayer.model.Playlist;
import com.evberio.lightmusicplayer.model.Song;
import com.evberio.lightmusicplayer.mvp.presenter.MainPresenter;
import com.evberio.lightmusicplayer.mvp.view.PresenterAware;
import com.evberio.lightmusicplayer.ui.view.BlurView;
import com.evberio.lightmusicplayer.ui.view.ClearEditText;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 */
public class SearchFragment extends Fragment implements PresenterAware {

    private ClearEditText searchEditText;
    private BlurView blurView;
    private MainPresenter presenter;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    protected SongListAdapter adapter;
    /**
     * search clears and refills this same list rather than replacing it; the adapter was built
     * with it.
     */
    public ArrayList<Object> items = new ArrayList<>();

    public SearchFragment() {
    }

    private void setupAdapter() {
        // Built with whatever presenter is set at this moment; a null presenter here is not
        // replaced later.
        adapter = new SongListAdapter(getContext(), items, presenter);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.ab_fragment_search, container, false);

        blurView=(BlurView)view.findViewById(R.id.blurView);
        searchEditText=(ClearEditText) view.findViewById(R.id.editText);
        recyclerView= (RecyclerView) view.findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        setupAdapter();

        // The overlay blurs the result list with radius 20 and tints it with colorBlurW.
        blurView.setView2Blur(recyclerView);
        blurView.setBlurRadius(20.0F);
        blurView.setOverlayColor(ContextCompat.getColor(getContext(), R.color.colorBlurW));

        searchEditText.setTextChangeListener(new ClearEditText.TextChangeListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the field's full text rather than the changed range, so each edit searches
                // the whole query again.
                search(searchEditText.getText().toString());
            }
        });
        return view;
    }

    @Override
    public void onPresenterAttached(MainPresenter presenter) {
        this.presenter = presenter;
    }

    public void search(String query) {

        // Calls finish on the presenter's getCab() object before each search.
        presenter.getCab().finish();

        // Both the query and the names are lowercased, so matching ignores case. An empty query
        // matches every artist, album and song, because every string contains "".
        String input = query.toLowerCase();

        items.clear();
        // These containers only collect results: the folder holds matching artists, the artist
        // holds matching albums, and the playlist holds matching songs.
        Folder resultFolder = new Folder("");
        Artist resultArtist = new Artist("");
        Playlist resultPlayList = new Playlist("");

        // Albums and songs are searched whether or not their artist matched. For example, with
        // query "love", artist "Lovebirds" and its album "Blue" containing the song "Lovely", the
        // artist and the song are collected but the album is not.
        for (Artist artist : presenter.getLibrary().tracks) {
            if (artist.name.toLowerCase().contains(input)) {
                resultFolder.addTrack(artist);
            }
            for (Album album : artist.albums) {
                if (album.name.toLowerCase().contains(input)) {
                    resultArtist.addAlbum(album);
                }
                for (Song song : album.songs) {
                    if (song.title.toLowerCase().contains(input)) {
                        resultPlayList.addSong(song);
                    }
                }
            }

        }
        // "margin" is always the first item, so the list is never empty even with no matches.
        items.add("margin");
        if (resultPlayList.getSongCount() != 0) {
            items.add(getString(R.string.songs));
            items.addAll(resultPlayList.songs);
        }
        if (resultFolder.getTrackCount() != 0) {
            items.add(getString(R.string.artists));
            items.addAll(resultFolder.tracks);
        }
        if (resultArtist.getAlbumCount() != 0) {
            items.add(getString(R.string.albums));
            items.addAll(resultArtist.albums);
        }

        // The three result containers are also passed to SongListAdapter's static setCurrent.
        SongListAdapter.setCurrent(resultPlayList, resultFolder, resultArtist);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // When the page is shown, the search is rerun with the current text so the list
        // matches the field.
        if (!hidden) {
            search(searchEditText.getText().toString());
            adapter.notifyDataSetChanged();
        }
        super.onHiddenChanged(hidden);
    }

}
