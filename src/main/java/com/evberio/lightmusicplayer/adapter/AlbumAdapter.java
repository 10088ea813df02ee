/*
 * Shows an artist's albums as rows with the album name and a cover, and lets the user select
 * several albums for bulk actions. Binding gives each row a tap and a long-press handler. Outside
 * action mode a tap asks the presenter to open the album, while a long press starts action mode
 * and selects the row. Once action mode is on, taps toggle selection. Menu actions gather the
 * songs of the selected albums into a new Playlist and pass it to the presenter's add-to-playlist
 * or delete dialog.
 */
package com.evberio.lightmusicplayer.adapter;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.evberio.lightmusicplayer.R;
import com.evberio.lightmusicplayer.adapter.selection.SelectableAdapter;
import com.evberio.lightmusicplayer.audio.MediaUtils;
import com.evberio.lightmusicplayer.media.MusicUtils;
import com.evberio.lightmusicplayer.model.Album;
import com.evberio.lightmusicplayer.model.Artist;
import com.evberio.lightmusicplayer.model.Playlist;
import com.evberio.lightmusicplayer.model.Song;
import com.evberio.lightmusicplayer.mvp.presenter.MainPresenter;
import com.evberio.lightmusicplayer.ui.recycler.delegate.ViewHolder;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

public class AlbumAdapter extends SelectableAdapter<Album> implements FastScrollRecyclerView.SectionedAdapter
{
	private Artist artist;
	private MainPresenter presenter;

	public AlbumAdapter( Context context, Artist artist, MainPresenter presenter ) {
		// The rows are backed by artist.albums, and the final true is passed on to
		// SelectableAdapter.
		super( context, R.layout.listviewitem_album, artist.albums, true );
		this.artist = artist;
		this.presenter = presenter;
	}

    /**
     * Returns null for an album with no songs, because getSongAt(0) needs at least one entry. The
     * cover path is taken from this first song.
     */
    private Song firstSong(Album album) {
        return album.getSongCount() == 0 ? null : album.getSongAt(0);
    }
	
	protected void convert( final ViewHolder holder, final Album item, final int position ) {
		updateActivated(holder.getView(R.id.rootView), position);

        holder.setText(R.id.textView, item.name);

        Song song = firstSong(item);
        // An album with no songs skips cover loading entirely.
        if(song != null) {
            MusicUtils.loadCover((ImageView) holder.getView(R.id.iv_art), song.albumPath);
        }

        holder.setOnClickListener(R.id.rootView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // inActionMode is read when the click happens, not when the row is bound. A row
                // bound before action mode started therefore switches from opening the album to
                // toggling selection.
                if (inActionMode) {
                    toggleSelection(position, holder);
                } else {
                    presenter.showAlbum(item);
                }
            }
        });
		
		holder.setOnLongClickListener(R.id.rootView, new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Selection only happens if inActionMode is set after startActionMode returns.
				// Returning true consumes the long press, so no tap follows it.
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
                // The songs of every selected album are added to one Playlist by addSongs.
                for (Album current : selected) {
                    playlist.addSongs(current.songs);
                }

				presenter.showAddToPlaylistDialog(playlist, presenter);
				break;

            case R.id.del_from_sd:
                playlist = new Playlist();
                for (Album current : selected) {
                    playlist.addSongs(current.songs);
                }

                presenter.showDeleteDialog(playlist);
				break;
		}

		// The base handler runs for every menu id, including ids not matched above.
		return super.onCabItemClicked(item);
	}

	// Action mode creation
	@Override
	public boolean onCabCreated(com.afollestad.materialcab.MaterialCab mode, Menu menu) {
        // Album rows use the shared menu_cab, which offers add-to-playlist and delete-from-SD.
        mode.setMenu(R.menu.menu_cab);
		
		return super.onCabCreated(mode, menu);
	}

	@Override
	protected void bindItem(ViewHolder holder, Album item, int position) {
		convert(holder, item, position);
	}
	
	// Section name shown by the fast scroller
	@Override
	public String getSectionName(int position) {
        // The album is looked up through the artist by position, not through the adapter's item
        // list.
        return MediaUtils.getIndexLetter(artist.getAlbumAt(position).name);
    }

}
