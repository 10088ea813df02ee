package com.evberio.lightmusicplayer.playback;

import com.evberio.lightmusicplayer.model.Playlist;
import com.evberio.lightmusicplayer.model.Song;
import com.evberio.lightmusicplayer.mvp.presenter.MainPresenter;

import java.util.List;

/**
 * List view the presenter drives. Calls that take a MainPresenter hand it the listener for their
 * items.
 */
public interface MusicListView {

    com.afollestad.materialcab.MaterialCab getAdapter();

    void clearAll();

    void addSong(Song song);

    void appendSongs(Playlist playlist, MainPresenter listener);

    void addSongs(Playlist playlist);

    void insertSongs(int position, Playlist playlist, MainPresenter listener);

    void selectPosition(int position, MainPresenter listener);

    void removeItems(List<Integer> selection, MainPresenter listener);

    void deleteSong(Song song);

    void deleteSongs(Playlist playlist, MainPresenter listener);

    void notifyChanged();
}
