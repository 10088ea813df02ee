/*
 * Binds each Song of a Playlist to a row and wires the row's taps into playback and into
 * selection. A plain tap plays from the tapped song by copying the whole list into the queue
 * playlist; while action mode is on, it toggles that row instead. A long press starts action mode
 * and selects the row. With albumMode set, rows use the album layout, show a track number and skip
 * the cover image. The fast scroller gets section names from the index letter MediaUtils derives
 * from each song's title.
 */
package com.evberio.lightmusicplayer.adapter.selection;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.evberio.lightmusicplayer.R;
import com.evberio.lightmusicplayer.ui.recycler.delegate.ViewHolder;
import com.evberio.lightmusicplayer.media.MusicUtils;
import com.evberio.lightmusicplayer.model.EntryList;
import com.evberio.lightmusicplayer.model.Playlist;
import com.evberio.lightmusicplayer.model.Song;
import com.evberio.lightmusicplayer.mvp.presenter.MainPresenter;
import com.evberio.lightmusicplayer.audio.MediaUtils;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

public class SongAdapter extends SelectableAdapter<Song> implements FastScrollRecyclerView.SectionedAdapter {
    public Playlist songList;

    protected MainPresenter presenter;

    private boolean albumMode = false;

    public SongAdapter(Context context, Playlist list, MainPresenter presenter, boolean albumMode) {
        // The adapter's item list is the playlist's own songs list, and selectable is passed as
        // false.
        super(context, albumMode ? R.layout.listviewitem_song_in_album : R.layout.listviewitem, list.songs, false);
        this.songList = list;
        this.presenter = presenter;
        this.albumMode = albumMode;
    }

    /**
     * The listeners capture position from this bind; each later bind of the holder replaces them
     * with listeners for the new position.
     */
    protected void bindSong(final ViewHolder holder, final Song song, final int position) {
        updateActivated(((View) holder.getView(R.id.rootView)), position);
        final EntryList entries = presenter.getPlaylists();
        holder.setText(R.id.tv_track, song.title);
        holder.setText(R.id.tv_artist, song.artist);
        if (albumMode) {
            // A trackId of 7 shows as #7.
            holder.setText(R.id.tv_track_id, "#" + String.valueOf(song.trackId));
        }
        holder.getView(R.id.iv_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The more button opens the song menu.
                presenter.showSongMenu(song);
            }
        });
        holder.setOnClickListener(R.id.rootView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (inActionMode) {
                    toggleSelection(position, holder);
                } else {
                    // Playlist 0 acts as the play queue. It is replaced with this
                    // list, passed to the controller, and then the tapped position plays.
                    entries.getEntry(0).playlist.clearSongs();
                    entries.getEntry(0).playlist.addSongs(songList.songs);
                    presenter.getPlaybackController().setPlaylist(entries.getEntry(0).playlist);
                    presenter.getPlaybackController().playIndex(position);
                }
            }
        });
        holder.setOnLongClickListener(R.id.rootView, new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // If the bar was already running, startActionMode leaves inActionMode unchanged,
                // so the row is toggled only when this adapter is in action mode.
                startActionMode();
                if (inActionMode) {
                    toggleSelection(position, holder);
                }
                return true;
            }
        });
        // Covers load from the song's albumPath only in the plain layout.
        if (!albumMode) {
            MusicUtils.loadCover(((ImageView) holder.getView(R.id.iv_track)), song.albumPath);
        }
    }

    @Override
    protected void bindItem(ViewHolder holder, Song t, final int position) {
        bindSong(holder, t, position);
    }

    @Override
    public String getSectionName(int pos) {
        // pos indexes songList directly, which is the same list the adapter displays.
        return MediaUtils.getIndexLetter(songList.getSongAt(pos).title);
    }
}
