/*
 * Dialog holding a playlist, which it passes with a picked index to the presenter's addToPlaylist.
 */
package com.evberio.lightmusicplayer.ui.dialog;

import android.support.v4.app.DialogFragment;

import com.evberio.lightmusicplayer.model.Playlist;
import com.evberio.lightmusicplayer.mvp.presenter.MainPresenter;

public class SongPickerDialog extends DialogFragment {

    public Playlist library;
    protected MainPresenter listener;

    /**
     * library and listener must both be set before a pick arrives.
     */
    public void onSongPicked(int index) {
        listener.addToPlaylist(index, library);
    }
}
