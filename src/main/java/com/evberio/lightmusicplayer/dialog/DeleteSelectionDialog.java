/*
 * Confirms and then carries out deleting a set of songs from storage, and removes from the
 * presenter only the songs whose files were deleted. setTarget supplies the songs as a Playlist
 * along with the presenter. onConfirm tries each song through MediaUtils.deleteSong, gathers the
 * failures in skipped, shows their count, finishes the CAB, and prunes the selection before
 * calling presenter.removeSongs.
 */
package com.evberio.lightmusicplayer.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import com.evberio.lightmusicplayer.R;
import com.evberio.lightmusicplayer.audio.MediaUtils;
import com.evberio.lightmusicplayer.ui.dialog.ConfirmDialog;
import com.evberio.lightmusicplayer.model.Playlist;
import com.evberio.lightmusicplayer.model.Song;
import com.evberio.lightmusicplayer.mvp.presenter.MainPresenter;

public class DeleteSelectionDialog extends ConfirmDialog {

    public Playlist selection;
    private MainPresenter presenter;
    /**
     * Lives as long as the dialog instance and is only ever added to.
     */
    Playlist skipped = new Playlist();

    public DeleteSelectionDialog setTarget(Playlist selection, MainPresenter presenter) {
        this.selection = selection;
        this.presenter = presenter;
        return this;
    }

    @Override
    public void onConfirm(DialogInterface dialogInterface, int i) {
        collectUndeletable();
        // The toast text is the count joined directly to "errors", e.g. "2errors", and it appears
        // even when the count is 0.
        Toast.makeText(getContext(), skipped.getSongCount() + "errors", Toast.LENGTH_LONG).show();
        presenter.getCab().finish();
        // Songs whose delete failed are removed first, so removeSongs receives only songs that
        // were deleted.
        selection.removeSongs(skipped.songs);
        presenter.removeSongs(selection);
    }


    public void collectUndeletable() {
        for (Song song : selection.songs) {
            // A false return from deleteSong marks the song as not deleted.
            if (!MediaUtils.deleteSong(song))
                skipped.addSong(song);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setMessage(getString(R.string.alert_delete));
        return super.onCreateDialog(savedInstanceState);
    }
}
