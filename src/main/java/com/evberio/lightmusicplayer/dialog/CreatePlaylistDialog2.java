/*
 * Prompts for a name and adds an empty playlist with that name through the presenter. When songs
 * were given, it then passes the new playlist's index to onSongPicked. setTarget supplies the
 * songs and the presenter; setPresenter supplies only the presenter, which leaves library null so
 * that OK only creates the playlist. In both cases OK finishes the presenter's CAB.
 */
package com.evberio.lightmusicplayer.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.view.LayoutInflater;
import android.view.View;

import com.evberio.lightmusicplayer.R;
import com.evberio.lightmusicplayer.ui.dialog.SongPickerDialog;
import com.evberio.lightmusicplayer.model.Entry;
import com.evberio.lightmusicplayer.model.Playlist;
import com.evberio.lightmusicplayer.mvp.presenter.MainPresenter;

public class CreatePlaylistDialog2 extends SongPickerDialog {

    /**
     * Inflated again in each onCreateDialog; nameInput is read when OK is pressed.
     */
    View dialogView;
    AppCompatEditText nameInput;

    public CreatePlaylistDialog2 setTarget(Playlist playlist, MainPresenter listener) {
        this.library = playlist;
        this.listener = listener;
        return this;
    }

    public CreatePlaylistDialog2 setPresenter(MainPresenter listener){
        return setTarget(null, listener);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with no parent because AlertDialog attaches it through setView.
        dialogView = LayoutInflater.from(getContext()).inflate(R.layout.ab_add_playlist_view, null);
        nameInput = (AppCompatEditText) dialogView.findViewById(R.id.et_add);

        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The name is taken as typed; an empty field still creates an entry with an empty
                // name.
                listener.addPlaylistItem(new Entry(nameInput.getText().toString(),
                        new Playlist()));
                // Picks the last index, e.g. a count of 5 after the add picks index 4, which
                // relies on addPlaylistItem appending the new entry.
                if(library != null) {onSongPicked(listener.getPlaylistCount() - 1);}
                listener.getCab().finish();
            }
        };
        return new AlertDialog.Builder(getContext())
                .setTitle(getString(R.string.action_add_playlist))
                .setView(dialogView)
                .setPositiveButton(getString(R.string.ok), clickListener)
                 .setNegativeButton(getString(R.string.cancel), null)
                .create();
    }
}
