/*
 * Shows a four-action menu for one song: open its artist, open its album, add it to a playlist, or
 * save its album art, each handed to the presenter. setTarget must supply the song and the
 * presenter before the dialog is built, because the click handler reads both. The artist and the
 * album are looked up by name in the presenter's library.
 */
package com.evberio.lightmusicplayer.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.evberio.lightmusicplayer.R;
import com.evberio.lightmusicplayer.model.Playlist;
import com.evberio.lightmusicplayer.model.Song;
import com.evberio.lightmusicplayer.mvp.presenter.MainPresenter;

public class SongMenuDialog<T> extends DialogFragment {

    /**
     * The song the menu acts on; the lookups use its artist and album strings.
     */
    public Song song;
    private MainPresenter presenter;

    public SongMenuDialog setTarget(Song song, MainPresenter listener) {
        this.song = song;
        presenter = listener;
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which follows the order of the options array below: 0 artist, 1 album, 2 add to
                // playlist, 3 save art. Reordering one requires reordering the other.
                switch (which) {
                    case 0:
                        // The artist is looked up in the library by song.artist. The album is
                        // then found on that artist by song.album.
                        presenter.showAlbums(presenter.getLibrary().getTrackByName(song.artist));
                        break;
                    case 1:
                        presenter.showAlbum(presenter.getLibrary().getTrackByName(song.artist).getAlbumByName(song.album));
                        break;
                    case 2:
                        // Wrapping the single song in a Playlist lets this reuse the
                        // add-to-playlist dialog that the CAB uses for a multi-item selection.
                        Playlist p = new Playlist();
                        p.addSong(song);
                        presenter.showAddToPlaylistDialog(p, presenter);
                        break;
                    case 3:
                        presenter.showSaveArtDialog(song);
                        break;
                }
            }
        };

        // The labels are built in the same order as the switch cases.
        String[] options = new String[]{getContext().getString(R.string.artist),
                getContext().getString(R.string.album), getContext().getString(R.string.action_add_to_playlist), getContext().getString(R.string.save_album_art)};
        return new AlertDialog.Builder(getContext())
                .setTitle(getContext().getString(R.string.menu))
                .setItems(options, clickListener)
                .create();
    }

}
