/*
 * Confirms removing one entry from a playlist. On accept, it passes the stored index and playlist
 * to the presenter and then refreshes the shared SelectableAdapter instance.
 */
package com.evberio.lightmusicplayer.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.evberio.lightmusicplayer.R;
import com.evberio.lightmusicplayer.adapter.selection.SelectableAdapter;
import com.evberio.lightmusicplayer.ui.dialog.ConfirmDialog;
import com.evberio.lightmusicplayer.model.Playlist;
import com.evberio.lightmusicplayer.mvp.presenter.MainPresenter;

public class RemoveFromPlaylistDialog extends ConfirmDialog {

    /**
     * Position inside the playlist given to setTarget; the presenter uses it together with that
     * playlist.
     */
    private int index;
    public Playlist playlist;
    private MainPresenter presenter;

    public RemoveFromPlaylistDialog setTarget(int index, Playlist playlist, MainPresenter presenter) {
        this.index = index;
        this.playlist = playlist;
        this.presenter = presenter;
        return this;
    }

    @Override
    public void onConfirm(DialogInterface dialogInterface, int i) {
        presenter.removeFromPlaylist(index, playlist);
        // Runs after the removal so the list shows the change.
        SelectableAdapter.instance.refresh();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setMessage(getString(R.string.alert_remove_from_playlist));
        return super.onCreateDialog(savedInstanceState);
    }
}
