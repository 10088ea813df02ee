package com.evberio.lightmusicplayer.mvp.contract;

import com.evberio.lightmusicplayer.model.Entry;
import com.evberio.lightmusicplayer.model.EntryList;
import com.evberio.lightmusicplayer.model.Folder;
import com.evberio.lightmusicplayer.model.Playlist;

import java.util.List;

/**
 * Operations the player screen offers to its presenter: list refresh, busy state, selection and
 * adding files.
 */
public interface PlayerContract {

    int getCount();

    void refresh();

    Playlist createTrack(
            String option,
            String path);

    com.evberio.lightmusicplayer.model.Artist getPlaylistItem(String id);

    EntryList getSortOrder();

    void setBusy(boolean busy);

    Playlist getCurrentSong();

    Folder getConfig();

    void refreshList();

    void removeSongs(Playlist uri);

    /**
     * When play is true, the added files are expected to start playing.
     */
    void addFiles(String[] filePaths, boolean play);

    void addPlaylistItem(Entry column);

    void addSongsToPlaylist(int selected, Playlist pl);


    void setSelection(List<Integer> items);

    void dismiss();

    boolean isSelecting();

    /**
     * Called on each playback progress update.
     */
    interface ProgressCallback {
        void onProgressTick();
    }

    /**
     * Reports the new on or off state of a toggle.
     */
    interface ToggleCallback {
        void onToggle(boolean toggled);
    }

}
