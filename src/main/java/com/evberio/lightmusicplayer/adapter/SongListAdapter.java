/*
 * Backs a RecyclerView that mixes album, artist and song rows with header and margin rows, and
 * runs a multi-select mode through the presenter's MaterialCab. Each row's type comes from the
 * item's class, or the string "margin", and that type picks both the layout in inflateViewHolder
 * and the binding in bindItem. A long press starts the CAB and toggles the row. While
 * selectionMode is set, taps toggle rows instead of opening or playing them. selectedItems is
 * shared by the bind code, the CAB callbacks and buildPlaylist, which flattens the selection into
 * songs for the add-to-playlist and delete dialogs.
 */
package com.evberio.lightmusicplayer.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialcab.MaterialCab;
import com.evberio.lightmusicplayer.R;
import com.evberio.lightmusicplayer.audio.MediaUtils;
import com.evberio.lightmusicplayer.media.MusicUtils;
import com.evberio.lightmusicplayer.model.Album;
import com.evberio.lightmusicplayer.model.Artist;
import com.evberio.lightmusicplayer.model.EntryList;
import com.evberio.lightmusicplayer.model.Folder;
import com.evberio.lightmusicplayer.model.Playlist;
import com.evberio.lightmusicplayer.model.Song;
import com.evberio.lightmusicplayer.mvp.activity.MainActivity;
import com.evberio.lightmusicplayer.mvp.presenter.MainPresenter;

import java.util.ArrayList;
import java.util.List;

public class SongListAdapter extends RecyclerView.Adapter implements MaterialCab.Callback {

    /**
     * Static, so every adapter instance shares these. setCurrent replaces all three together. A
     * song tap copies currentPlaylist into the first playlist.
     */
    private static Playlist currentPlaylist = new Playlist("");
    private static Folder currentFolder = new Folder("");
    private static Artist currentLibrary = new Artist("");
    Context context;
    private List<Object> items;
    private MainPresenter presenter;
    /**
     * Set only when startSelection actually starts the CAB, and cleared in onCabFinished; every
     * click handler reads it to choose between toggling and opening.
     */
    public boolean selectionMode = false;
    /**
     * The presenter's CAB, read once at construction; the dialogs reach the same object through
     * presenter.getCab() when they end the selection.
     */
    public MaterialCab actionMode;
    /**
     * Holds the item objects themselves, not positions; contains and indexOf compare with equals,
     * so two equal items count as one selection.
     */
    public ArrayList<Object> selectedItems = new ArrayList<>();

    /**
     * items is stored as given, not copied, so later changes to that list appear after a notify
     * call; p must already have its CAB, because getCab is read here.
     */
    public SongListAdapter(Context context, List<Object> items, MainPresenter p) {
        this.context = context;
        this.items = items;
        presenter = p;
        actionMode = presenter.getCab();
    }

    /**
     * Affects every adapter at once; the next song tap in any of them copies p's songs into the
     * play queue.
     */
    public static void setCurrent(Playlist p, Folder f, Artist l) {
        currentPlaylist = p;
        currentFolder = f;
        currentLibrary = l;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Codes are checked in this order: Album 1, Artist 2, Song 3, the string "margin" 4, anything
     * else 0 (a header). For example, a plain String title gives 0, and its toString goes into
     * titleView.
     */
    @Override
    public int getItemViewType(int position) {
        return (items.get(position) instanceof Album) ? 1 : (items.get(position) instanceof Artist) ? 2 : (items.get(position) instanceof Song) ? 3 : items.get(position).equals("margin") ? 4 : 0;
    }

    /**
     * Uses the same codes but has no margin check, so a "margin" string yields 0 here and
     * buildPlaylist skips it like a header.
     */
    public int getItemType(Object o) {
        return (o instanceof Album) ? 1 : (o instanceof Artist) ? 2 : (o instanceof Song) ? 3 : 0;
    }

    @Override
    public SongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    /**
     * Flattens a mixed selection into songs in selection order: a song adds itself, an album adds
     * its songs, and an artist adds the songs of each of its albums in album order.
     */
    public Playlist buildPlaylist(List<Object> objects) {
        Playlist p = new Playlist();
        for (Object item : objects) {
            switch (getItemType(item)) {
                case 3:
                    p.addSong((Song) item);
                    break;
                case 1:
                    p.addSongs(((Album) item).songs);
                    break;
                case 2:
                    for (Album a : ((Artist) item).albums) {
                        p.addSongs(a.songs);
                    }
                    break;
            }
        }
        return p;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        SongViewHolder v = (SongViewHolder) viewHolder;
        bindItem(v, i);
    }

    /**
     * Both branches set a color, because a recycled view keeps whatever color its previous bind
     * left. CardView rows are tinted through setCardBackgroundColor, other views through
     * setBackgroundColor.
     */
    public void highlightView(View v, final int i) {
        if (this.selectedItems.contains(items.get(i))) {
            if (v instanceof CardView)
                ((CardView) v).setCardBackgroundColor(Color.parseColor("#e0e0e0"));
            else
                v.setBackgroundColor(Color.parseColor("#1f000000"));
        } else {
            if (v instanceof CardView)
                ((CardView) v).setCardBackgroundColor(Color.parseColor("#ffffff"));
            else
            v.setBackgroundColor(Color.parseColor("#ffffff"));
        }
    }

    /**
     * Listeners are set again on every bind, so a recycled view takes the handlers of its new row.
     */
    public void bindItem(SongViewHolder viewHolder, final int i) {
        // The item captured for click listeners comes from viewHolder.getAdapterPosition(). The type and the rows
        // bound below use i.
        final Object item = items.get(viewHolder.getAdapterPosition());
        final int type = getItemViewType(i);
        // The song click uses entry 0 of this list as the play queue.
        final EntryList entries = presenter.getPlaylists();
//set value & listeners
        if (type != 0){
            highlightView(viewHolder.itemView, i);
            viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // If the CAB is already active, startSelection does nothing and selectionMode
                    // keeps its value, so the press only toggles the row.
                    startSelection();
                    if (selectionMode)
                        toggleSelection(i);
                    return true;
                }
            });
        }
        switch (type) {
            case 0: {
                viewHolder.titleView.setText(items.get(i).toString());
            }
            break;
            case 1: {
                Album Album = (Album) items.get(i);
                viewHolder.trackView.setText(Album.name);
                viewHolder.artistView.setText(Album.artist);
                // The album cover is taken from the albumPath of the album's first song.
                MusicUtils.loadCover(viewHolder.artView, Album.getSong(0).albumPath);
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (selectionMode)
                            toggleSelection(i);
                        else
                            presenter.showAlbum((Album) item);
                    }
                });
            }
            break;
            case 2: {
                Artist artist = (Artist) items.get(i);
                viewHolder.trackView.setText(artist.name);
                // Artist rows reuse the song layout; the second line is cleared so a recycled view
                // shows no leftover artist text.
                viewHolder.artistView.setText("");
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (selectionMode)
                            toggleSelection(i);
                        else {
                            presenter.showAlbums((Artist) item);
                        }
                    }
                });
            }
            break;
            case 3: {
                final Song song = (Song) items.get(i);
                viewHolder.trackView.setText(song.title);
                viewHolder.artistView.setText(song.artist);
                MusicUtils.loadCover(viewHolder.artView, song.albumPath);
                    //Play Song
                    viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (selectionMode)
                                toggleSelection(i);
                            else{
                                // The queue is emptied and refilled from the shared
                                // currentPlaylist, not from this adapter's items, and then handed
                                // to the playback controller.
                                entries.getEntry(0).playlist.clearSongs();
                                entries.getEntry(0).playlist.addSongs(currentPlaylist.songs);
                                presenter.getPlaybackController().setPlaylist(entries.getEntry(0).playlist);
                                // The index is the row position minus two, e.g. the song at row 5
                                // plays queue index 3. This matches only when currentPlaylist
                                // holds this list's songs in row order after two leading rows.
                                presenter.getPlaybackController().playIndex(i - 2);
                            }
                        }
                    });
                    //Get menu options
                    viewHolder.moreView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The overflow button opens the song menu even in selection mode,
                            // because it does not check selectionMode.
                            presenter.showSongMenu(song);
                        }
                    });
            }
            break;
        }
    }

    @Override
    public boolean onCabItemClicked(MenuItem item) {
        // Add and delete both act on the songs flattened by buildPlaylist, not on the raw selected
        // objects.
        switch (item.getItemId()) {
            case R.id.add_to_playlist:
                Playlist p = buildPlaylist(selectedItems);
                presenter.showAddToPlaylistDialog(p, presenter);
                break;
            case R.id.del_from_sd:
                presenter.showDeleteDialog(buildPlaylist(selectedItems));
                break;
        }
        // Select-all is handled outside the switch; it redraws every row so all the highlights
        // update.
        if (item.getItemId() == R.id.check_all) {
            selectAll();
            updateSelectionTitle(-1);
        }
        // Returns true for every menu item, including ones not matched above.
        return true;
    }

    @Override
    public boolean onCabFinished(MaterialCab f) {
        // Runs when the CAB ends, e.g. when toggleSelection empties the selection or a dialog
        // calls getCab().finish(); clearing here redraws every row without a highlight.
        clearSelection();
        selectionMode = false;
        return true;
    }

    @Override
    public boolean onCabCreated(MaterialCab f, Menu m) {
        f.setMenu(R.menu.menu_cab);
        Menu menu = f.getMenu();
        // Icons are tinted with the second entry of MainActivity.themeColors.
        MediaUtils.tintMenuIcons(menu, MainActivity.themeColors[1]);
        return true;
    }

    public SongViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // Types 1 to 3 share listviewitem. Type 0 gets the sub-header layout, and any other code
        // (only 4 comes from getItemViewType) gets the margin layout.
        if (viewType != 3 && viewType != 1 && viewType != 2) {
            if (viewType == 0)
                return new SongViewHolder(LayoutInflater.from(context).inflate(R.layout.ab_sub_header, parent, false), viewType);
            else
            return new SongViewHolder(LayoutInflater.from(context).inflate(R.layout.ab_margin_view, parent, false), viewType);
        } else {
            View itemView = LayoutInflater.from(context)
                    .inflate(R.layout.listviewitem, parent, false);
            SongViewHolder viewHolder = new SongViewHolder(itemView, viewType);
            return viewHolder;
        }
    }

    public void startSelection() {
        // The guard stops a second long press from restarting a CAB that is already open.
        if(!actionMode.isActive()){
            actionMode.start(this);
            selectionMode = true;
        }
    }

    /**
     * Removing the last selected item finishes the CAB; the title and the row are still refreshed
     * afterwards.
     */
    public void toggleSelection(int position) {
        Object item = items.get(position);
        if (selectedItems.contains(item))
            selectedItems.remove(selectedItems.indexOf(item));
        else
            selectedItems.add(item);

        if(selectedItems.size() == 0)
            actionMode.finish();

        updateSelectionTitle(position);
    }

    public void clearSelection() {
        selectedItems.clear();
        updateSelectionTitle(-1);
    }

    public void updateSelectionTitle(int i) {
        // The title is the count followed directly by the x_selected string, e.g. 3 items give "3"
        // plus that text. An i of -1 redraws every row; any other value redraws only that
        // position.
        actionMode.setTitle(selectedItems.size() + context.getString(R.string.x_selected));
        if(i != -1) {
            notifyItemChanged(i);
        }
        else{
            notifyDataSetChanged();
        }
    }

    /**
     * Rebuilds the selection from scratch with every album, artist and song row, leaving out
     * headers and margins.
     */
    public void selectAll() {
        selectedItems.clear();

        for (int i = 0; i < items.size(); i++)
            if (getItemViewType(i) == 3 || getItemViewType(i) == 1 || getItemViewType(i) == 2)
                selectedItems.add(items.get(i));

        // updateSelectionTitle on the next line sets the same title again.
        actionMode.setTitle(selectedItems.size() + context.getString(R.string.x_selected));
        updateSelectionTitle(-1);
    }

    /**
     * Non-static, so the margin sizing can use the adapter's context.
     */
    public class SongViewHolder extends RecyclerView.ViewHolder {

        private final TextView titleView;
        private final TextView trackView;
        private final TextView artistView;
        private final ImageView artView;
        private View itemView;
        private View moreView;

        public SongViewHolder(View itemView, int viewType) {
            super(itemView);

            // Every id is looked up whatever the layout; findViewById returns null for an id that
            // the inflated layout lacks.
            titleView = (TextView) itemView.findViewById(R.id.title);
            trackView = (TextView) itemView.findViewById(R.id.tv_track);
            artistView = (TextView) itemView.findViewById(R.id.tv_artist);
            artView = (ImageView) itemView.findViewById(R.id.iv_track);
            this.itemView = itemView;
            moreView = itemView.findViewById(R.id.iv_more);
            if (viewType == 4) {
                // The params are present because the view was inflated against the parent with
                // attachToRoot false. The row is fixed at 50 dp and hidden, so it only adds space.
                ViewGroup.LayoutParams params = this.itemView.getLayoutParams();
                params.height = MediaUtils.dpToPx(context, 50.0F);
                this.itemView.setLayoutParams(params);
                this.itemView.setVisibility(View.INVISIBLE);
            }

            // Album and artist rows have no overflow menu; only song rows get a listener on
            // moreView.
            if (viewType == 1 || viewType == 2)
                moreView.setVisibility(View.INVISIBLE);

        }
    }
}
