package com.evberio.lightmusicplayer.mvp.contract;

import com.evberio.lightmusicplayer.model.Entry;
import com.evberio.lightmusicplayer.model.EntryList;
import com.evberio.lightmusicplayer.model.Folder;
import com.evberio.lightmusicplayer.model.Playlist;

import java.util.List;

/**
 * The music library the presenter works on: its songs, artist tree and playlists, scanned from
 * folders and kept in the database.
 */
public interface PlayerContract {

    int getCount();

    void refresh();

    Playlist getAlbumSongs(
            String artist,
            String album);

    com.evberio.lightmusicplayer.model.Artist getArtist(String name);

    EntryList getPlaylists();

    void setRescanPending(boolean pending);

    Playlist getAllSongs();

    Folder getLibrary();

    void saveLibrary();

    void removeSongs(Playlist uri);

    /**
     * When play is true, the added files are expected to start playing.
     */
    void addFiles(String[] filePaths, boolean play);

    void addPlaylistItem(Entry column);

    void addSongsToPlaylist(int selected, Playlist pl);


    void removePlaylists(List<Integer> items);

    void clearStoredSongs();

    boolean isScanning();

    /**
     * Called when the library or its artist, album and song tree has changed.
     */
    interface ProgressCallback {
        void onLibraryChanged();
    }

    /**
     * Reports a finished scan: true when songs were scanned, false when none were found or
     * the scan was refused.
     */
    interface ToggleCallback {
        void onScanFinished(boolean scanned);
    }

}
