package com.evberio.lightmusicplayer.mvp.presenter;

import android.content.Context;
import android.os.Messenger;

import com.evberio.lightmusicplayer.model.Entry;
import com.evberio.lightmusicplayer.model.EntryList;
import com.evberio.lightmusicplayer.model.Folder;
import com.evberio.lightmusicplayer.model.Playlist;
import com.evberio.lightmusicplayer.model.Song;

import java.util.List;

/**
 * Presenter behind the main screen; it connects the views, the playback controller and the service
 * messenger.
 */
public interface MainPresenter {
    EntryList getPlaylists();
    void clearStoredSongs();

    int getSongCount();

    void removeFromPlaylist(int pos, Playlist pl);

    int getSelectedIndex();

    /**
     * Hands over the messenger that service replies are delivered to.
     */
    void bindMessenger(Messenger mMessenger);

    void setRescanPending(boolean pending);

    PlaybackController getPlaybackController();

    boolean isScanning();

    void setTitleAt(int currentItem, String title);

    void removePlaylists(List<Integer> value);

    int getPlaylistCount();

    void addPlaylistItem(Entry column);

    void reloadList(int list);

    void removeSongs(Playlist songs);

    void addFiles(String[] filePaths, boolean play);

    /**
     * Asks to delete the playlists at these positions; the receiver is the presenter that
     * deletes them.
     */
    void showDeletePlaylistsDialog(List<Integer> value, MainPresenter receiver);

    void loadLibrary();

    void saveLibrary();

    Folder getLibrary();

    void showPage(int page);

    /**
     * Asks for a new name for the playlist at this position; the receiver is the presenter
     * that renames it.
     */
    void showRenameDialog(int currentItem, MainPresenter mp);

    void showAlbums(com.evberio.lightmusicplayer.model.Artist id);

    Context getContext();

    void addToPlaylist(int position, Playlist pl);

    void showSongMenu(Song song);

    void showDeleteDialog(Playlist pl);

    void invalidateMenu();

    void showSaveArtDialog(Song song);

    com.afollestad.materialcab.MaterialCab getCab();

    /**
     * The fragment argument names the presenter whose view should refresh after the change.
     */
    void showCreatePlaylistDialog(Playlist pl, MainPresenter fragment);

    void showAlbum(Playlist pl);

    /**
     * Asks to remove the playlist's songs from the playlist at the given position.
     */
    void showRemoveFromPlaylistDialog(int position, Playlist pl, MainPresenter fragment);

    void showAddToPlaylistDialog(Playlist pl, MainPresenter fragment);

    void setSelectedIndex(int selected);

    void showPlaylist(Playlist playlist);
}
