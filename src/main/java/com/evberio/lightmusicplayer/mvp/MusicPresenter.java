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

	Context context;
	PresenterAware firstView;
	PresenterAware secondView;
	ServiceBridge navigator;
	PlaybackController nowPlayingView;
	PlayerContract library;
	/**
	 * Passed to the song list as its sort mode on every refresh; nothing in this class changes it
	 * after startup.
	 */
	private int mode = 2;
	Messenger messenger;
	MusicListView player;
	ListView2<Song> songList;
	ListView2<Album> albumList;
	ListView2<Artist> artistList;
	ListView2<Entry> entryList;
	ListView2<Song> trackList;
	ListView2<Album> albumEntries;
	ListView2<Song> playlistTracks;
	/**
	 * Created on the constructing thread, so refreshRunnable runs on that thread's looper rather
	 * than on the caller of onProgressTick.
	 */
	private Handler handler = new Handler();
	BaseView progressView;
	/**
	 * Stored by setSelectedIndex and only read back through getCurrentIndex.
	 */
	private int position;

	// reloads every list whose view has already been created
	private Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			// isLoading is true once a fragment has built its view, so lists whose views do not
			// exist yet are skipped instead of being filled.
			if (songList.isLoading())
				songList.setItems(library.getCurrentSong().songs, mode);
			if (artistList.isLoading())
				artistList.setItems(library.getConfig().tracks, 0);
			if (entryList.isLoading())
				entryList.setItems(library.getSortOrder(), 0);
			if (trackList.isLoading()) {
				// The artist and album are taken from the first song already shown, so an empty
				// list cannot be refreshed and is left as it is.
				List<Song> list = trackList.getItems();
				if (list != null && list.size() > 0)
					trackList.setItems(library.createTrack(list.get(0).artist, list.get(0).album).songs, 0);
			}
			if (albumEntries.isLoading()) {
				List<Album> list = albumEntries.getItems();
				if (list != null && list.size() > 0)
					albumEntries.setItems(library.getPlaylistItem(list.get(0).artist).albums, 0);
			}
		}
	};

	public MusicPresenter(Context context, MusicListView player, ServiceBridge navigator,
	                      PlaybackController nowPlayingView, PresenterAware firstView, PresenterAware secondView, ListView2<Song> songList, ListView2<Album> albumList, ListView2<Artist> artistList,
	                      ListView2<Entry> entryList, ListView2<Song> trackList, ListView2<Album> albumEntries, ListView2<Song> playlistTracks, BaseView progressView) {
		this.context = context;
		this.player = player;
		// The library receives this presenter twice, once as each callback interface, so its
		// progress and toggle events come back here.
		this.library = new PlaylistPresenter(MusicDatabase.getInstance(context), this, this);
		this.navigator = navigator;
		this.nowPlayingView = nowPlayingView;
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
		// because the fragments call setRepeatMode from their view creation. albumList is stored
		// but never attached.
		this.navigator.attachPresenter(this);
		this.nowPlayingView.attachView(this);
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
	public void updateItem(int entryIndex, Playlist playlist) {
		((Entry) getSortOrder().get(entryIndex)).playlist.removeSongs(playlist.songs);
		showPlaylist(((Entry) getSortOrder().get(entryIndex)).playlist);
	}

	@Override
	public void insertSongs(int start, Playlist playlist, MainPresenter callback) {
		player.insertSongs(start, playlist, callback);
	}

	@Override
	public void attachAt(int position, MainPresenter presenter) {
		player.selectPosition(position, presenter);
	}

	@Override
	public void setTitleAt(int entryIndex, String name) {
		library.getSortOrder().getEntry(entryIndex).name = name;
		entryList.setItems(library.getSortOrder(), 0);
	}

	@Override
	public void bindMessenger(Messenger messenger) {
		this.messenger = messenger;
		this.navigator.setMessenger(messenger);
	}

	@Override
	public void showAlbums(Artist artist) {
		// Sends command 4, which also resets the player adapter and clears the player, before the
		// albums are set.
		setVolumeLevel(4);
		albumEntries.setItems(artist.albums, 0);
	}

	@Override
	public void addPlaylistItem(Entry item) {
		library.addPlaylistItem(item);
		entryList.setItems(library.getSortOrder(), 0);
	}

	@Override
	public void addSong(Song song) {
		player.addSong(song);
	}

	@Override
	public void removePlaylist(Playlist playlist) {
		library.removeSongs(playlist);
	}

	@Override
	public void appendSongs(Playlist playlist, MainPresenter callback) {
		player.appendSongs(playlist, callback);
	}

	@Override
	public void setSelection(List<Integer> ids) {
		library.setSelection(ids);
		entryList.setItems(library.getSortOrder(), 0);
	}

	@Override
	public void setSelectionFor(List<Integer> positions, MainPresenter callback) {
		player.removeItems(positions, callback);
	}

	@Override
	public void setShuffle(boolean screenOn) {
		library.setBusy(screenOn);
	}

	@Override
	public void addFiles(String[] paths, boolean dismiss) {
		progressView.showProgress();
		library.addFiles(paths, dismiss);
	}

	@Override
	public PlaybackController getPlaybackController() {
		return nowPlayingView;
	}

	/**
	 * The argument selects which list to reload and has nothing to do with the mode field: 1
	 * songs, 2 artists, 3 playlist entries, 4 albums of the first shown album's artist, 5 tracks
	 * of the first shown song. Any other value does nothing.
	 */
	@Override
	public void setRepeatMode(int mode) {
		switch (mode) {
			case 1:
				songList.setItems(library.getCurrentSong().songs, this.mode);
				break;
			case 2:
				artistList.setItems(library.getConfig().tracks, 0);
				break;
			case 3:
				entryList.setItems(library.getSortOrder(), 0);
				break;
			case 4:
				List<Album> list = albumEntries.getItems();
				if (list != null && list.size() > 0)
					albumEntries.setItems(library.getPlaylistItem(list.get(0).artist).albums, 0);
				break;
			case 5:
				List<Song> songs = trackList.getItems();
				if (songs != null && songs.size() > 0)
					trackList.setItems(library.createTrack(songs.get(0).artist, songs.get(0).album).songs, 0);
				break;
		}
	}


	@Override
	public void moveTrack(int to, Playlist p) {
		library.addSongsToPlaylist(to, p);
	}

	@Override
	public void deleteSong(Song song) {
		player.deleteSong(song);
	}

	@Override
	public void showPlaylist(Playlist playlist) {
		setVolumeLevel(6);
		playlistTracks.setItems(playlist.songs, 0);
	}

	@Override
	public void deleteSongs(Playlist playlist, MainPresenter callback) {
		player.deleteSongs(playlist, callback);
	}

	@Override
	public void onToggle(boolean isNull) {
		progressView.hideProgress();
		if (isNull)
			onProgressTick();
	}

	@Override
	public void clearQueue() {
		player.notifyChanged();
	}

	@Override
	public void setVolumeLevel(int screenOn) {
		// Every command except 8 resets the player adapter and clears the player before it is
		// sent.
		if (screenOn != 8) {
			player.getAdapter().finish();
			player.clearAll();
		}
		navigator.sendCommand(screenOn);
	}

	@Override
	public void showArtist(Playlist playlist) {
		setVolumeLevel(5);
		trackList.setItems(playlist.songs, 0);
	}

	@Override
	public void playNext(Playlist playlist) {
		player.addSongs(playlist);
	}

	@Override
	public void refreshList() {
		library.refresh();
		// The sort order is never left empty after a refresh: a "now playing" entry with an empty
		// playlist is added.
		if (library.getSortOrder().size() == 0) {
			library.addPlaylistItem(new Entry(context.getString(R.string.now_playing), new Playlist()));
		}
	}

	@Override
	public boolean isSelectionActive() {
		return library.isSelecting();
	}

	@Override
	public void stopService() {
		library.dismiss();
	}

	@Override
	public Folder getSettings() {
		return library.getConfig();
	}

	@Override
	public int getSongCount() {
		// Adds up album song counts over every artist in the library settings; it is 0 when there
		// are no artists.
		int count = 0;
		for (Artist artist : getSettings().tracks)
			for (Album album : artist.albums)
				count += album.getSongCount();
		return count;
	}

	@Override
	public EntryList getSortOrder() {
		return library.getSortOrder();
	}

	@Override
	public int getPlayMode() {
		return library.getCount();
	}

	@Override
	public int getCurrentIndex() {
		return position;
	}

	@Override
	public com.afollestad.materialcab.MaterialCab getDialogBuilder() {
		return player.getAdapter();
	}

	@Override
	public void dismissDialog() {
		library.refreshList();
	}

	@Override
	public void onProgressTick() {
		// Posted instead of run directly, so the reload happens on the handler's thread.
		handler.post(refreshRunnable);
	}

}
