/*
 * Confirmation dialog that, once accepted, removes the playlists at the given indices through the
 * presenter and then refreshes the shared SelectableAdapter instance.
 */
package com.evberio.lightmusicplayer.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.evberio.lightmusicplayer.R;
import com.evberio.lightmusicplayer.adapter.selection.SelectableAdapter;
import com.evberio.lightmusicplayer.ui.dialog.ConfirmDialog;
import com.evberio.lightmusicplayer.mvp.presenter.MainPresenter;

import java.util.List;

public class DeleteSongsDialog extends ConfirmDialog {

    /**
     * Indices into the presenter's playlists, passed to removePlaylists exactly as given to
     * setTarget.
     */
    public List<Integer> selectedIndices;
    private MainPresenter presenter;

    public DeleteSongsDialog setTarget(List<Integer> indices, MainPresenter presenter) {
        this.selectedIndices = indices;
        this.presenter = presenter;
        return this;
    }

    @Override
    public void onConfirm(DialogInterface dialogInterface, int i) {
        presenter.removePlaylists(selectedIndices);
        // The refresh runs after the removal, so the adapter redraws from the shortened playlist
        // list.
        SelectableAdapter.instance.refresh();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setMessage(getString(R.string.alert_delete));
        return super.onCreateDialog(savedInstanceState);
    }
}
