/*
 * Asks for confirmation using a message made of a fixed string with the file path appended. On
 * accept, it clears the presenter's stored songs and starts an OrganizeFilesTask with the library,
 * that path, the presenter and the ItemMoveListener given to setTarget.
 */
package com.evberio.lightmusicplayer.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.evberio.lightmusicplayer.R;
import com.evberio.lightmusicplayer.ui.dialog.ConfirmDialog;
import com.evberio.lightmusicplayer.media.OrganizeFilesTask;
import com.evberio.lightmusicplayer.mvp.presenter.MainPresenter;
import com.evberio.lightmusicplayer.playback.ItemMoveListener;

public class ExportConfirmDialog extends ConfirmDialog {
    public String filePath;
    private MainPresenter presenter;
    private ItemMoveListener exporter;

    public ExportConfirmDialog setTarget(String filePath, MainPresenter presenter, ItemMoveListener exporter) {
        this.filePath = filePath;
        this.presenter = presenter;
        this.exporter = exporter;
        return this;
    }

    @Override
    public void onConfirm(DialogInterface dialogInterface, int i) {
        // The stored songs are cleared before the task is started.
        presenter.clearStoredSongs();
        // The task gets the presenter's library after the stored songs were cleared.
        new OrganizeFilesTask().execute(presenter.getLibrary(), filePath, presenter, exporter);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The path is appended with no separator, so the string resource must supply any spacing
        // itself.
        setMessage(getString(R.string.range_file_alert) + filePath);
        return super.onCreateDialog(savedInstanceState);
    }
}
