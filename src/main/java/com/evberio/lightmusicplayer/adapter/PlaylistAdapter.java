/*
 * Lists playlist entries and lets the user select them to delete or rename, with entry 0 kept out
 * of every selection path. A tap outside action mode records the row index on the presenter and
 * then opens that entry's playlist. A long press on any row except 0 starts action mode. Menu
 * actions work on selected positions rather than on item objects, so they pass indices to the
 * presenter's dialogs.
 */
package com.evberio.lightmusicplayer.adapter;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.evberio.lightmusicplayer.R;
import com.evberio.lightmusicplayer.adapter.selection.SelectableAdapter;
import com.evberio.lightmusicplayer.audio.MediaUtils;
import com.evberio.lightmusicplayer.model.Entry;
import com.evberio.lightmusicplayer.model.EntryList;
import com.evberio.lightmusicplayer.mvp.presenter.MainPresenter;
import com.evberio.lightmusicplayer.ui.recycler.delegate.ViewHolder;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.List;

public class PlaylistAdapter extends SelectableAdapter<Entry> implements FastScrollRecyclerView.SectionedAdapter
{
	private EntryList playlists;
	private MainPresenter presenter;

	public PlaylistAdapter( Context context, EntryList playlists, MainPresenter presenter ) {
		// The EntryList itself is the item list, and the rows reuse the artist row layout.
		super(context, R.layout.listviewitem_artist, playlists, true);
		this.playlists = playlists;
		this.presenter = presenter;
	}
	
	protected void convert( final ViewHolder holder, final Entry item, final int position ) {
		updateActivated(holder.getView(R.id.rootView), position);

		holder.setText(R.id.textView, item.name);

		holder.setOnClickListener(R.id.rootView, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In action mode a tap on position 0 is ignored, while outside it every row,
				// including 0, opens. For example, in action mode a tap at 0 does nothing and a
				// tap at 2 toggles that row.
				if (!inActionMode || position != 0) {
					if (inActionMode) {
						toggleSelection(position, holder);
					} else {
						// The index is stored before the playlist is shown. TrackAdapter later
						// reads it through getSelectedIndex when removing songs.
						presenter.setSelectedIndex(position);
						presenter.showPlaylist(item.playlist);
					}
				}
			}
		});
		
		holder.setOnLongClickListener(R.id.rootView, new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Returning false for row 0 leaves the long press unconsumed and never starts
				// action mode.
				if(position != 0) {
					startActionMode();
					if (inActionMode) {
						toggleSelection(position, holder);
					}
					return true;
				}
				return false;
			}
		});
	}

	// Action mode item click
	@Override
	public boolean onCabItemClicked(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.del_playlist:
                List<Integer> positions = getSelectedPositions();
                // Every selected position is passed on, so several playlists can be deleted at
                // once.
                presenter.showDeletePlaylistsDialog(positions, presenter);
				break;
			case R.id.rename_playlist:
                // Rename needs exactly one selection; with zero or several selected, only the base
                // handler runs.
                if(selected.size() == 1) {
                    int idx = getSelectedPositions().get(0);
                    presenter.showRenameDialog(idx, presenter);
                }
				break;
		}
		
		return super.onCabItemClicked(item);
	}

	// Like tap and long press, select all leaves entry 0 ("Now playing") out.
	@Override
	public void selectAll() {
		super.selectAll();
		selected.remove(playlists.getEntry(0));
		// After entry 0 is removed, the selection change is reported again with position -1 and no
		// holder.
		onSelectionChanged(-1, null);
	}

	// Action mode creation
	@Override
	public boolean onCabCreated(com.afollestad.materialcab.MaterialCab mode, Menu menu) {
        mode.setMenu(R.menu.menu_cab_playlists);
		return super.onCabCreated(mode, menu);
	}

	@Override
	protected void bindItem(ViewHolder holder, Entry item, int position) {
		convert(holder, item, position);
	}
	
	// Section name shown by the fast scroller
	@Override
	public String getSectionName(int position) {
        return MediaUtils.getIndexLetter(playlists.getEntry(position).name);
    }

}
