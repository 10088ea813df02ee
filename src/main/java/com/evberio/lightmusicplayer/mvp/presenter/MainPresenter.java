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
    EntryList getSortOrder();
    void stopService();

    int getSongCount();

    void updateItem(int pos, Playlist pl);

    int getCurrentIndex();

    /**
     * Hands over the messenger that service replies are delivered to.
     */
    void bindMessenger(Messenger mMessenger);

    void setShuffle(boolean shuffle);

    PlaybackController getPlaybackController();

    boolean isSelectionActive();

    void setTitleAt(int currentItem, String title);

    void setSelection(List<Integer> value);

    int getPlayMode();

    void addPlaylistItem(Entry column);

    void setRepeatMode(int mode);

    void removePlaylist(Playlist uri);

    void addFiles(String[] filePaths, boolean play);

    /**
     * Passes a selection on to another presenter, such as a fragment, so the two stay in step.
     */
    void setSelectionFor(List<Integer> value, MainPresenter receiver);

    void refreshList();

    void dismissDialog();

    Folder getSettings();

    void setVolumeLevel(int index);

    /**
     * Links another presenter at a page position so that position can forward calls.
     */
    void attachAt(int currentItem, MainPresenter mp);

    void showAlbums(com.evberio.lightmusicplayer.model.Artist id);

    Context getContext();

    void moveTrack(int position, Playlist pl);

    void deleteSong(Song song);

    void playNext(Playlist pl);

    void clearQueue();

    void addSong(Song song);

    com.afollestad.materialcab.MaterialCab getDialogBuilder();

    /**
     * The fragment argument names the presenter whose view should refresh after the change.
     */
    void appendSongs(Playlist pl, MainPresenter fragment);

    void showArtist(Playlist pl);

    /**
     * Inserts the playlist's songs at the given position and refreshes the given fragment.
     */
    void insertSongs(int position, Playlist pl, MainPresenter fragment);

    void deleteSongs(Playlist pl, MainPresenter fragment);

    void setSelectedIndex(int selected);

    void showPlaylist(Playlist playlist);
}
