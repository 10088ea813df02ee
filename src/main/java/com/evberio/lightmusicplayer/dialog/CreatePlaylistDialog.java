/*
 * Builds a list dialog for choosing where a set of songs goes: a new playlist through the name
 * prompt, or an existing playlist. setTarget must run before the dialog is shown, because the
 * click handler and the row labels both read the listener it stores. Choosing an existing playlist
 * goes through onSongPicked and then finishes the presenter's CAB.
 */
package com.evberio.lightmusicplayer.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.evberio.lightmusicplayer.R;
import com.evberio.lightmusicplayer.ui.dialog.SongPickerDialog;
import com.evberio.lightmusicplayer.model.EntryList;
import com.evberio.lightmusicplayer.model.Playlist;
import com.evberio.lightmusicplayer.mvp.presenter.MainPresenter;

/**
 * Picker listing an add-playlist action and then every playlist.
 */
public class CreatePlaylistDialog<T> extends SongPickerDialog {

    /**
     * Stores the songs as library and the presenter as listener, both fields of SongPickerDialog,
     * and returns this for chaining.
     */
    public CreatePlaylistDialog setTarget(Playlist playlist, MainPresenter listener) {
        this.library = playlist;
        this.listener = listener;
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Row 0 opens the create-playlist dialog with the same target. Row n picks
                // playlist n - 1, then ends the CAB.
                if (which == 0)
                    listener.showCreatePlaylistDialog(library, listener);
                else {
                    onSongPicked(which - 1);
                    listener.getCab().finish();
                }
            }
        };

        EntryList playlists = listener.getPlaylists();
        // One extra slot holds the add action; e.g. three playlists give four rows, and tapping
        // row 2 picks playlist 1.
        String[] entries = new String[playlists.size() + 1];
        entries[0] = getString(R.string.action_add_playlist);
        for (int i = 0; i < playlists.size(); i++) {
            entries[i + 1] = playlists.getEntry(i).name;
        }
        return new AlertDialog.Builder(getContext())
                .setTitle(getString(R.string.menu))
                .setItems(entries, clickListener)
                .create();
    }
}
