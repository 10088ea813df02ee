package com.evberio.lightmusicplayer.playback;

import com.evberio.lightmusicplayer.model.Playlist;
import com.evberio.lightmusicplayer.model.Song;
import com.evberio.lightmusicplayer.mvp.presenter.MainPresenter;

import java.util.List;

/**
 * The main screen the presenter drives: action bar, drawers and dialogs. Calls that take a
 * MainPresenter hand it the listener for their items.
 */
public interface MusicListView {

    com.afollestad.materialcab.MaterialCab getCab();

    void collapseDrawers();

    void showSaveArtDialog(Song song);

    void showCreatePlaylistDialog(Playlist playlist, MainPresenter listener);

    void showDeleteDialog(Playlist playlist);

    void showRemoveFromPlaylistDialog(int position, Playlist playlist, MainPresenter listener);

    void showRenameDialog(int position, MainPresenter listener);

    void showDeletePlaylistsDialog(List<Integer> selection, MainPresenter listener);

    void showSongMenu(Song song);

    void showAddToPlaylistDialog(Playlist playlist, MainPresenter listener);

    void invalidateMenu();
}
