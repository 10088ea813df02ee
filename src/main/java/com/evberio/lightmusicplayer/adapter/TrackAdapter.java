/*
 * Song list for an opened playlist, built without sections. Its action-mode menu can delete the
 * selected songs from storage or remove them from the current playlist.
 */
package com.evberio.lightmusicplayer.adapter;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

import com.evberio.lightmusicplayer.R;
import com.evberio.lightmusicplayer.model.Playlist;
import com.evberio.lightmusicplayer.mvp.presenter.MainPresenter;

public class TrackAdapter extends com.evberio.lightmusicplayer.adapter.selection.SongAdapter
{
	public TrackAdapter( Context context, Playlist songList, MainPresenter presenter ) {
		// false is passed as showSection, so this list has no section handling option.
		super( context, songList, presenter, false );
	}

	// Action mode item click
    @Override
    public boolean onCabItemClicked(MenuItem item) {
        Playlist playlist;

		switch (item.getItemId()) {
            case R.id.del_from_sd:
                playlist = new Playlist();
                playlist.addSongs(selected);

				presenter.showDeleteDialog(playlist);
                break;
            case R.id.remove_from_playlist:
                playlist = new Playlist();
                playlist.addSongs(selected);

                // The playlist index comes from presenter.getSelectedIndex(), which
                // PlaylistAdapter sets when a playlist row is tapped. The selected songs go into a
                // new Playlist for the dialog.
                presenter.showRemoveFromPlaylistDialog(presenter.getSelectedIndex(), playlist, presenter);
                break;
        }

        return super.onCabItemClicked(item);
    }

	// Action mode creation
    @Override
	public boolean onCabCreated(com.afollestad.materialcab.MaterialCab mode, Menu menu) {
		// This adapter uses menu_cab_playlist, which has remove-from-playlist in place of
		// add-to-playlist.
		mode.setMenu(R.menu.menu_cab_playlist);
		return super.onCabCreated(mode, menu);
	}

}
