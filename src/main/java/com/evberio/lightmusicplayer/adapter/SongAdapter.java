/*
 * Song list whose action-mode menu sends the selected songs, copied into a new Playlist, to the
 * presenter's add-to-playlist or delete dialog. Row binding and selection come from the selection
 * package's SongAdapter.
 */
package com.evberio.lightmusicplayer.adapter;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

import com.evberio.lightmusicplayer.R;
import com.evberio.lightmusicplayer.model.Playlist;
import com.evberio.lightmusicplayer.mvp.presenter.MainPresenter;

public class SongAdapter extends com.evberio.lightmusicplayer.adapter.selection.SongAdapter
{
	public SongAdapter( Context context, Playlist songList, MainPresenter presenter, boolean showSection ) {
		// showSection is passed straight to the base adapter.
		super( context, songList, presenter, showSection );
	}

	// Action mode item click
	@Override
	public boolean onCabItemClicked(MenuItem item) {
        Playlist playlist;

		switch (item.getItemId()) {
			case R.id.add_to_playlist:
                playlist = new Playlist();
                // The selected songs are added to the Playlist directly, with no flattening as in
                // the album and artist lists.
                playlist.addSongs(selected);

				presenter.showAddToPlaylistDialog(playlist, presenter);
				break;

            case R.id.del_from_sd:
                playlist = new Playlist();
                playlist.addSongs(selected);

                presenter.showDeleteDialog(playlist);
				break;
		}

        // The base handler runs for every menu id, including unmatched ones.
        return super.onCabItemClicked(item);
	}

	// Action mode creation
	@Override
	public boolean onCabCreated(com.afollestad.materialcab.MaterialCab mode, Menu menu) {
		mode.setMenu(R.menu.menu_cab);
		return super.onCabCreated(mode, menu);
	}

}
