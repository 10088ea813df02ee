/*
 * Connects the music library to the list fragments, dialogs and page navigation, acting as their
 * one presenter. The constructor builds a PlaylistPresenter over the shared MusicDatabase and
 * hands itself to the views, which call back through MainPresenter, while library and scan events
 * return through the two callback interfaces. Playlist edits go to the library first, and then the
 * affected list is refilled from it; dialog requests are passed on to the MusicListView. Library
 * changes are posted to a Handler, so lists are refreshed later and only where their views exist,
 * which needs each list view attached before it builds its layout.
 */
package com.evberio.lightmusicplayer.mvp;

import android.content.Context;
import android.os.Handler;
import android.os.Messenger;

import com.evberio.lightmusicplayer.R;
import com.evberio.lightmusicplayer.media.MusicDatabase;
import com.evberio.lightmusicplayer.model.Album;
import com.evberio.lightmusicplayer.model.Artist;
import com.evberio.lightmusicplayer.model.Entry;
import com.evberio.lightmusicplayer.model.EntryList;
import com.evberio.lightmusicplayer.model.Folder;
import com.evberio.lightmusicplayer.model.Playlist;
import com.evberio.lightmusicplayer.model.Song;
import com.evberio.lightmusicplayer.mvp.contract.PlayerContract;
import com.evberio.lightmusicplayer.mvp.presenter.MainPresenter;
import com.evberio.lightmusicplayer.mvp.presenter.PlaybackController;
import com.evberio.lightmusicplayer.mvp.presenter.ServiceBridge;
import com.evberio.lightmusicplayer.mvp.view.BaseView;
import com.evberio.lightmusicplayer.mvp.view.ListView2;
import com.evberio.lightmusicplayer.mvp.view.PresenterAware;
import com.evberio.lightmusicplayer.playback.MusicListView;

import java.util.List;

/**
 * Controller for music player.
 */
public class MusicPresenter implements PlayerContract.ProgressCallback, PlayerContract.ToggleCallback, MainPresenter {

	/**
	 * Used to read the "now playing" title in loadLibrary and returned by getContext.
	 */
	Context context;
	PresenterAware firstView;
	PresenterAware secondView;
	ServiceBridge navigator;
	PlaybackController playbackController;
	PlayerContract library;
	/**
	 * Sort mode given to songList on every song reload; it is private and never reassigned here,
	 * so it stays 2.
	 */
	private int mode = 2;
	/**
	 * Kept here and also forwarded to the navigator by bindMessenger.
	 */
	Messenger messenger;
	MusicListView view;
	ListView2<Song> songList;
	ListView2<Album> albumList;
	ListView2<Artist> artistList;
	ListView2<Entry> entryList;
	ListView2<Song> trackList;
	ListView2<Album> albumEntries;
	ListView2<Song> playlistTracks;
	/**
	 * Created on the constructing thread, so refreshRunnable runs on that thread's looper rather
	 * than on the caller of onLibraryChanged.
	 */
	private Handler handler = new Handler();
	BaseView progressView;
	/**
	 * Set by setSelectedIndex and returned by getSelectedIndex; nothing else here reads it.
	 */
	private int position;

	// reloads every list whose view has already been created
	private Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			// isViewCreated is true once a fragment has built its view, so lists whose views do not
			// exist yet are skipped instead of being filled.
			if (songList.isViewCreated())
				songList.setItems(library.getAllSongs().songs, mode);
			// Artists come from the library's Folder tracks, and mode 0 is passed to every list
			// except the song list.
			if (artistList.isViewCreated())
				artistList.setItems(library.getLibrary().tracks, 0);
			if (entryList.isViewCreated())
				entryList.setItems(library.getPlaylists(), 0);
			if (trackList.isViewCreated()) {
				// This list is refilled from the album of its first song, so an empty or null list
				// is left alone because there is no artist and album to look up.
				List<Song> list = trackList.getItems();
				if (list != null && list.size() > 0)
					trackList.setItems(library.getAlbumSongs(list.get(0).artist, list.get(0).album).songs, 0);
			}
			if (albumEntries.isViewCreated()) {
				// The first album's artist is the key used to fetch that artist's current albums
				// again.
				List<Album> list = albumEntries.getItems();
				if (list != null && list.size() > 0)
					albumEntries.setItems(library.getArtist(list.get(0).artist).albums, 0);
			}
		}
	};

	public MusicPresenter(Context context, MusicListView view, ServiceBridge navigator,
	                      PlaybackController playbackController, PresenterAware firstView, PresenterAware secondView, ListView2<Song> songList, ListView2<Album> albumList, ListView2<Artist> artistList,
	                      ListView2<Entry> entryList, ListView2<Song> trackList, ListView2<Album> albumEntries, ListView2<Song> playlistTracks, BaseView progressView) {
		this.context = context;
		this.view = view;
		// The library receives this presenter twice, once as each callback interface, so its
		// library and scan events come back here.
		this.library = new PlaylistPresenter(MusicDatabase.getInstance(context), this, this);
		this.navigator = navigator;
		this.playbackController = playbackController;
		this.firstView = firstView;
		this.secondView = secondView;
		this.songList = songList;
		this.albumList = albumList;
		this.artistList = artistList;
		this.entryList = entryList;
		this.trackList = trackList;
		this.albumEntries = albumEntries;
		this.playlistTracks = playlistTracks;
		this.progressView = progressView;

		// Every view gets the presenter in the constructor, before any of them creates its layout,
		// because the fragments call reloadList from their view creation. albumList is stored
		// but never attached.
		this.navigator.attachPresenter(this);
		this.playbackController.attachView(this);
		this.firstView.onPresenterAttached(this);
		this.secondView.onPresenterAttached(this);
		this.songList.attachPresenter(this);
		this.artistList.attachPresenter(this);
		this.entryList.attachPresenter(this);
		this.trackList.attachPresenter(this);
		this.albumEntries.attachPresenter(this);
		this.playlistTracks.attachPresenter(this);
		this.progressView.setPresenter(this);
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public Context getContext() {
		return context;
	}

	@Override
	public void setSelectedIndex(int position) {
		this.position = position;
	}

	@Override
	public void removeFromPlaylist(int entryIndex, Playlist playlist) {
		// The entry at entryIndex loses every song in the given playlist, and that entry's
		// playlist is then shown again on page 6.
		getPlaylists().get(entryIndex).playlist.removeSongs(playlist.songs);
		showPlaylist(getPlaylists().get(entryIndex).playlist);
	}

	@Override
	public void showRemoveFromPlaylistDialog(int start, Playlist playlist, MainPresenter callback) {
		view.showRemoveFromPlaylistDialog(start, playlist, callback);
	}

	@Override
	public void showRenameDialog(int position, MainPresenter presenter) {
		view.showRenameDialog(position, presenter);
	}

	@Override
	public void setTitleAt(int entryIndex, String name) {
		// The name is changed in place on the stored entry, and the playlists are then pushed to
		// entryList so the new title is drawn.
		library.getPlaylists().getEntry(entryIndex).name = name;
		entryList.setItems(library.getPlaylists(), 0);
	}

	@Override
	public void bindMessenger(Messenger messenger) {
		// The messenger is stored and also passed to the navigator.
		this.messenger = messenger;
		this.navigator.setMessenger(messenger);
	}

	@Override
	public void showAlbums(Artist artist) {
		// Shows page 4, which also closes the action bar and the drawers, before the albums are
		// set.
		showPage(4);
		albumEntries.setItems(artist.albums, 0);
	}

	@Override
	public void addPlaylistItem(Entry item) {
		library.addPlaylistItem(item);
		// The entry is added to the library first and the list is then refilled from it, so the
		// view never shows its own copy.
		entryList.setItems(library.getPlaylists(), 0);
	}

	@Override
	public void showSaveArtDialog(Song song) {
		view.showSaveArtDialog(song);
	}

	@Override
	public void removeSongs(Playlist playlist) {
		library.removeSongs(playlist);
	}

	@Override
	public void showCreatePlaylistDialog(Playlist playlist, MainPresenter callback) {
		view.showCreatePlaylistDialog(playlist, callback);
	}

	@Override
	public void removePlaylists(List<Integer> ids) {
		library.removePlaylists(ids);
		// The ids are removed in the library, and the remaining playlists are then shown again.
		entryList.setItems(library.getPlaylists(), 0);
	}

	@Override
	public void showDeletePlaylistsDialog(List<Integer> positions, MainPresenter callback) {
		view.showDeletePlaylistsDialog(positions, callback);
	}

	@Override
	public void setRescanPending(boolean pending) {
		library.setRescanPending(pending);
	}

	@Override
	public void addFiles(String[] paths, boolean overwrite) {
		// The progress view shown here is hidden again in onScanFinished when the library reports
		// the scan is done.
		progressView.showProgress();
		library.addFiles(paths, overwrite);
	}

	@Override
	public PlaybackController getPlaybackController() {
		return playbackController;
	}

	@Override
	public void reloadList(int which) {
		// The codes match the lists: 1 songs, 2 artists, 3 playlists, 4 an artist's albums, 5 an
		// album's songs; any other value does nothing.
		switch (which) {
			case 1:
				songList.setItems(library.getAllSongs().songs, this.mode);
				break;
			case 2:
				artistList.setItems(library.getLibrary().tracks, 0);
				break;
			case 3:
				entryList.setItems(library.getPlaylists(), 0);
				break;
			case 4:
				// For example, if the first album shown belongs to artist "A", the library's
				// current albums for "A" replace the list; an empty list stays empty.
				List<Album> list = albumEntries.getItems();
				if (list != null && list.size() > 0)
					albumEntries.setItems(library.getArtist(list.get(0).artist).albums, 0);
				break;
			case 5:
				List<Song> songs = trackList.getItems();
				if (songs != null && songs.size() > 0)
					trackList.setItems(library.getAlbumSongs(songs.get(0).artist, songs.get(0).album).songs, 0);
				break;
		}
	}


	@Override
	public void addToPlaylist(int to, Playlist p) {
		library.addSongsToPlaylist(to, p);
	}

	@Override
	public void showSongMenu(Song song) {
		view.showSongMenu(song);
	}

	@Override
	public void showPlaylist(Playlist playlist) {
		showPage(6);
		// The page is switched before the songs are set, in the same order as showAlbum and
		// showAlbums.
		playlistTracks.setItems(playlist.songs, 0);
	}

	@Override
	public void showAddToPlaylistDialog(Playlist playlist, MainPresenter callback) {
		view.showAddToPlaylistDialog(playlist, callback);
	}

	@Override
	public void onScanFinished(boolean scanned) {
		progressView.hideProgress();
		// A finished scan that found nothing hides the progress view but leaves the lists as they
		// are.
		if (scanned)
			onLibraryChanged();
	}

	@Override
	public void invalidateMenu() {
		view.invalidateMenu();
	}

	@Override
	public void showPage(int page) {
		// Every page but 8 closes the action bar and the drawers before it is shown.
		if (page != 8) {
			// The action bar is finished before collapseDrawers and before the navigator changes
			// page.
			view.getCab().finish();
			view.collapseDrawers();
		}
		navigator.showPage(page);
	}

	@Override
	public void showAlbum(Playlist playlist) {
		showPage(5);
		trackList.setItems(playlist.songs, 0);
	}

	@Override
	public void showDeleteDialog(Playlist playlist) {
		view.showDeleteDialog(playlist);
	}

	@Override
	public void loadLibrary() {
		library.refresh();
		// The playlists are never left empty after a load: a "now playing" entry with an empty
		// playlist is added.
		if (library.getPlaylists().size() == 0) {
			// The entry's title comes from the string resource, in the context's current language.
			library.addPlaylistItem(new Entry(context.getString(R.string.now_playing), new Playlist()));
		}
	}

	@Override
	public boolean isScanning() {
		return library.isScanning();
	}

	@Override
	public void clearStoredSongs() {
		library.clearStoredSongs();
	}

	@Override
	public Folder getLibrary() {
		return library.getLibrary();
	}

	@Override
	public int getSongCount() {
		// Adds up album song counts over every artist in the library; it is 0 when there
		// are no artists.
		int count = 0;
		// For example, one artist with albums of 3 and 4 songs and another with one album of 5
		// songs gives 12.
		for (Artist artist : getLibrary().tracks)
			for (Album album : artist.albums)
				count += album.getSongCount();
		return count;
	}

	@Override
	public EntryList getPlaylists() {
		return library.getPlaylists();
	}

	@Override
	public int getPlaylistCount() {
		// Takes the count from the library, not by counting the EntryList here.
		return library.getCount();
	}

	@Override
	public int getSelectedIndex() {
		return position;
	}

	@Override
	public com.afollestad.materialcab.MaterialCab getCab() {
		return view.getCab();
	}

	@Override
	public void saveLibrary() {
		library.saveLibrary();
	}

	@Override
	public void onLibraryChanged() {
		// Posting means the refresh runs after the current message finishes; each call posts one
		// more run of refreshRunnable.
		handler.post(refreshRunnable);
	}

}
