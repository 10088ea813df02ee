/*
 * Shows the artists of a Folder as plain name rows, and lets the user select several artists for
 * bulk actions. A tap outside action mode asks the presenter to show that artist's albums. A long
 * press starts action mode and selects the row, and after that taps toggle selection. Menu actions
 * flatten every selected artist's albums into one Playlist of songs and pass it to the presenter's
 * add-to-playlist or delete dialog.
 */
package com.evberio.lightmusicplayer.adapter;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.evberio.lightmusicplayer.R;
import com.evberio.lightmusicplayer.adapter.selection.SelectableAdapter;
import com.evberio.lightmusicplayer.audio.MediaUtils;
import com.evberio.lightmusicplayer.model.Artist;
import com.evberio.lightmusicplayer.model.Album;
import com.evberio.lightmusicplayer.model.Folder;
import com.evberio.lightmusicplayer.model.Playlist;
import com.evberio.lightmusicplayer.mvp.presenter.MainPresenter;
import com.evberio.lightmusicplayer.ui.recycler.delegate.ViewHolder;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

public class ArtistAdapter extends SelectableAdapter<Artist> implements FastScrollRecyclerView.SectionedAdapter
{
	private Folder artists;
	private MainPresenter presenter;

	public ArtistAdapter( Context context, Folder artists, MainPresenter presenter ) {
		// The rows are the Folder's tracks list, which holds Artist objects here.
		super( context, R.layout.listviewitem_artist, artists.tracks, true );
		this.artists = artists;
		this.presenter = presenter;
	}
	
	protected void convert( final ViewHolder holder, final Artist item, final int position ) {
		updateActivated(holder.getView(R.id.rootView), position);

		holder.setText(R.id.textView, item.name);

		holder.setOnClickListener(R.id.rootView, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // The mode is checked when the click happens, so the same handler serves both
                // browsing and selecting.
                if (inActionMode) {
                    toggleSelection(position, holder);
                } else {
                    presenter.showAlbums(item);
                }
            }
		});
		
		holder.setOnLongClickListener(R.id.rootView, new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Selection only happens if inActionMode is set after the call. Returning true
				// keeps the press from also firing a tap.
				startActionMode();
                if (inActionMode) {
                    toggleSelection(position, holder);
                }
				return true;
			}
		});
	}

	// Action mode item click
	@Override
	public boolean onCabItemClicked(MenuItem item) {
        Playlist playlist;

		switch (item.getItemId()) {
			case R.id.add_to_playlist:
                playlist = new Playlist();
                // Two nested loops gather the songs. For each selected artist, every album's songs
                // are added in the order of that artist's albums list.
                for (Artist current : selected) {
                    for(Album album : current.albums) {
                        playlist.addSongs(album.songs);
                    }
                }

				presenter.showAddToPlaylistDialog(playlist, presenter);
                break;

            case R.id.del_from_sd:
                playlist = new Playlist();
                for (Artist current : selected) {
                    for(Album album : current.albums) {
                        playlist.addSongs(album.songs);
                    }
                }

                // The delete dialog receives the same flattened song list that add-to-playlist
                // builds.
                presenter.showDeleteDialog(playlist);
				break;
		}

		// The base handler is called whatever the menu id, including ids not matched above.
		return super.onCabItemClicked(item);
	}

	// Action mode creation
	@Override
	public boolean onCabCreated(com.afollestad.materialcab.MaterialCab mode, Menu menu) {
        mode.setMenu(R.menu.menu_cab);
		return super.onCabCreated(mode, menu);
	}

	@Override
	protected void bindItem(ViewHolder holder, Artist item, int position) {
		convert(holder, item, position);
	}
	
	// Section name shown by the fast scroller
	@Override
	public String getSectionName(int position) {
        // The section letter comes from the Folder's entry at this position, using the artist
        // name.
        return MediaUtils.getIndexLetter(artists.getTrackAt(position).name);
    }

}
