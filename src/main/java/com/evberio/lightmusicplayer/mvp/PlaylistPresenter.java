/*
 * Holds three collections: a flat song library, an artist-to-album-to-song tree built from it, and
 * the user's playlists. Songs enter the library from the store in loadLibrary or from a folder
 * scan, and mergeLibrary folds them into the tree, which the getters read and removeSongs prunes.
 * A scan lists the chosen folders on the calling thread, then walks their subfolders on a worker
 * thread. The worker imports each new audio file under the presenter's lock and refreshes the tree
 * as it goes. The scanning flag refuses a second scan, and makes a load do nothing, while a scan
 * runs; saveLibrary and the end of each scan write the library to the store.
 */
package com.evberio.lightmusicplayer.mvp;

import android.os.Environment;

import com.evberio.lightmusicplayer.media.MusicDatabase;
import com.evberio.lightmusicplayer.media.MusicUtils;
import com.evberio.lightmusicplayer.model.Album;
import com.evberio.lightmusicplayer.model.Artist;
import com.evberio.lightmusicplayer.model.Entry;
import com.evberio.lightmusicplayer.model.EntryList;
import com.evberio.lightmusicplayer.model.Folder;
import com.evberio.lightmusicplayer.model.Playlist;
import com.evberio.lightmusicplayer.model.Song;
import com.evberio.lightmusicplayer.mvp.contract.PlayerContract;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Keeps the library, an artist, album and song tree built from it, and the user playlists. Scans
 * folders on a worker thread; the library and the tree are read and changed only while holding
 * this presenter's lock.
 */
public class PlaylistPresenter implements PlayerContract {

    private MusicDatabase store;
    private PlayerContract.ProgressCallback view;
    private PlayerContract.ToggleCallback callback;

    /**
     * Flat list of every imported song, the source that mergeLibrary groups into the tree.
     */
    private Playlist library;
    /**
     * Artist tree derived from library; only overwrite scans clear it and removeSongs prunes it.
     */
    private Folder groups;
    /**
     * The user's playlists, addressed by list position in removePlaylists and addSongsToPlaylist.
     */
    private EntryList entries;

    /**
     * External storage path with a trailing slash, the default folder to scan.
     */
    public static final String storageRoot = Environment.getExternalStorageDirectory() + "/";
    /**
     * Static, so every presenter instance shares it; the constructor adds storageRoot only when
     * the list is empty.
     */
    public static ArrayList<String> scanPaths = new ArrayList<>();

    /**
     * Volatile because the worker thread clears it, and isScanning and setRescanPending read it
     * without the lock.
     */
    private volatile boolean scanning = false;
    private volatile boolean pendingRescan = false;

    public PlaylistPresenter(MusicDatabase store, PlayerContract.ProgressCallback view, PlayerContract.ToggleCallback callback) {
        this.library = new Playlist();
        this.groups = new Folder("");
        this.entries = new EntryList("");
        this.store = store;
        this.view = view;
        this.callback = callback;

        if (scanPaths.isEmpty()) {
            scanPaths.add(storageRoot);
        }
    }

    @Override
    public synchronized Artist getArtist(String artist) {
        // Collects the albums of every artist entry with this exact name into a new unnamed
        // Artist; with no match the Artist has no albums.
        Artist artists = new Artist("");
        for (Artist artist2 : groups.tracks) {
            if (artist2.name.equals(artist)) {
                artists.addAlbums(artist2.albums);
            }
        }
        return artists;
    }

    @Override
    public synchronized Playlist getAlbumSongs(String artistName, String albumName) {
        Playlist album = new Playlist();
        for (Artist artist2 : groups.tracks) {
            if (artist2.name.equals(artistName)) {
                for (Album album2 : artist2.albums) {
                    if (album2.name.equals(albumName)) {
                        album.addSongs(album2.songs);
                    }
                }
            }
        }
        return album;
    }

    @Override
    public void refresh() {
        loadLibrary();
    }

    @Override
    public void removePlaylists(List<Integer> index) {
        // All entries are collected before any is removed, so removals do not shift the remaining
        // indexes: indexes [0,2] of [a,b,c] remove a and c.
        EntryList playlists = new EntryList("");

        Iterator<Integer> iterator = index.iterator();
        while (iterator.hasNext()) {
            int i = iterator.next();
            playlists.add(entries.get(i));
        }

        entries.removeAll(playlists);
    }

    @Override
    public void addFiles(String[] paths, boolean overwrite) {
        String[] dirs = null;

        // Null or empty paths fall back to the configured scanPaths.
        if (paths != null && paths.length > 0) {
            dirs = paths;
        } else {
            dirs = new String[scanPaths.size()];

            for (int i = 0; i < scanPaths.size(); i++) {
                dirs[i] = scanPaths.get(i);
            }
        }
        scanFolders(dirs, library, overwrite);
    }

    public synchronized void scanFolders(String[] paths, Playlist playlist, boolean overwrite) {
        // A scan requested while another runs is refused at once with onScanFinished(false).
        if (scanning) {
            callback.onScanFinished(false);
            return;
        }
        scanning = true;

        final LinkedList<File> dirQueue = new LinkedList<>();
        final LinkedList<File> dirs = new LinkedList<>();
        final LinkedList<File> files = new LinkedList<>();
        final Playlist target = playlist;
        final String[] folders = paths;

        for (String path : paths) {
            File dir = new File(path);

            // Unreadable paths and plain files are dropped without a report.
            if (dir.canRead() && dir.isDirectory()) {
                dirs.add(dir);
            }
        }

        for (File dir : dirs) {
            // Only the direct entries of the given folders are listed here, on the caller's
            // thread; the worker walks the deeper levels.
            files.addAll(Arrays.asList(dir.listFiles(MusicUtils.audioFileFilter)));
        }

        // When nothing is found the scan reports failure and leaves the existing library
        // untouched, even with overwrite set.
        if (files.size() == 0) {
            scanning = false;
            callback.onScanFinished(false);
            return;
        }

        // Clearing runs before the worker starts, so readers see an empty tree until the first
        // update.
        if (overwrite) {
            groups.clearTracks();
            target.clearSongs();
            store.clearSongs();
        }

        // Walks the folders breadth-first, refreshing the grouped library at most every five seconds
        new Thread() {
            @Override
            public void run() {
                // Starting at 0 makes the first song imported from a subfolder trigger an update
                // at once, then at most one every five seconds. Songs found directly in the top
                // folders never trigger one.
                long delta = 0;

                for (File file : files) {
                    if (file.canRead()) {
                        if (file.isDirectory()) {
                            dirQueue.add(file);
                        } else {
                            synchronized (PlaylistPresenter.this) {
                                // Paths already in the target are skipped, so a rescan without
                                // overwrite adds only new files.
                                if (!target.containsSong(file.getPath())) {
                                    MusicUtils.importSong(file, target);
                                }
                            }
                        }
                    }
                }

                // Subfolders are appended at the end and taken from the front, which walks the
                // tree breadth-first.
                while (!dirQueue.isEmpty()) {
                    File[] children = dirQueue.removeFirst().listFiles(MusicUtils.audioFileFilter);

                    // listFiles returns null for a folder it cannot list.
                    if (children != null) {
                        for (File child : children) {
                            if (child.canRead()) {
                                if (child.isDirectory()) {
                                    dirQueue.add(child);
                                } else {
                                    synchronized (PlaylistPresenter.this) {
                                        if (!target.containsSong(child.getPath())) {
                                            MusicUtils.importSong(child, target);
                                            if (System.currentTimeMillis() - delta > 5000L) {
                                                delta = System.currentTimeMillis();
                                                updateLibrary(target);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // This final update picks up songs imported since the last timed update.
                updateLibrary(target);
                synchronized (PlaylistPresenter.this) {
                    store.savePlaylistSongs(library);
                }

                // Cleared before the rescan check, so the rescan's own scanFolders call is not
                // refused as a second scan.
                scanning = false;
                callback.onScanFinished(true);

                // A rescan asked for through setRescanPending during this scan runs again with the same
                // folders and overwrite flag.
                if (pendingRescan) {
                    pendingRescan = false;
                    scanFolders(folders, target, overwrite);
                }
            }
        }.start();
    }

    @Override
    public void setRescanPending(boolean b) {
        if (scanning) {
            pendingRescan = b;
        }
    }

    @Override
    public void addPlaylistItem(Entry item) {
        entries.add(item);
    }

    public synchronized void updateLibrary(Playlist sorted) {

        // Merges the library field into groups and then tells the view; repeated calls add nothing
        // twice, because mergeLibrary skips songs already present.
        mergeLibrary(library, groups);
        view.onLibraryChanged();

    }

    /**
     * Files each song under its artist and album names, creating either as needed and re-sorting
     * the level that changed. A song already in its album by path is skipped. Example: the first
     * song by A on X creates artist A holding album X with that song; a later song by A on Y adds
     * album Y to A and re-sorts A's albums.
     */
    public void mergeLibrary(Playlist sorted, Folder output) {

        for (Song song : sorted.songs) {

            if (!output.containsTrack(song.artist)) {
                Album album = new Album(song.album, song.artist);
                album.appendSong(song);

                Artist artist = new Artist(song.artist);
                artist.appendAlbum(album);

                output.appendTrack(artist);

                MusicUtils.sortArtists(output);

            } else {
                Artist artist = output.getTrackAt(output.indexOfTrack(song.artist));

                if (!artist.containsAlbum(song.album)) {
                    Album album = new Album(song.album, song.artist);
                    album.appendSong(song);

                    artist.appendAlbum(album);

                    MusicUtils.sortAlbums(artist);
                } else {
                    Album album = artist.getAlbumAt(artist.indexOfAlbum(song.album));

                    if (!album.containsSong(song.path)) {
                        album.appendSong(song);

                        MusicUtils.sortSongsByTitle(album);
                    }
                }
            }
        }
    }

    @Override
    public void addSongsToPlaylist(int index, Playlist playlist) {
        // index is a position in entries; songs whose path is already in that playlist are not
        // added again.
        Playlist current = entries.get(index).playlist;

        for (Song song : playlist.songs) {
            if (!current.containsSong(song.path)) {
                current.addSong(song);
            }
        }
    }

    @Override
    public boolean isScanning() {
        return scanning;
    }

    @Override
    public synchronized void removeSongs(Playlist target) {
        // The flat list is trimmed first, then the loops below prune the tree to match.
        library.removeSongs(target.songs);

        for (int i = 0; i < groups.getTrackCount(); i++) {
            Artist artist = groups.getTrackAt(i);

            for (int j = 0; j < artist.getAlbumCount(); j++) {
                Album album = artist.getAlbumAt(j);

                for (int k = 0; k < album.getSongCount(); k++) {
                    Song song = album.getSongAt(k);

                    if (target.containsSong(song.path)) {
                        // Each index steps back after a removal, so the element that slides into
                        // the freed slot is still visited. An album left with no songs is removed,
                        // and so is an artist left with no albums.
                        album.removeSong(k--);

                        if (album.getNumSongs() == 0) {
                            artist.removeAlbum(j--);

                            if (artist.getAlbumTotal() == 0) {
                                groups.removeTrack(i--);
                            }
                        }
                    }
                }
            }
        }

        view.onLibraryChanged();
    }

    @Override
    public void clearStoredSongs() {
        store.clearSongs();
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public synchronized Playlist getAllSongs() {
        Playlist songs = new Playlist();

        for (Artist artist : groups.tracks) {
            for (Album album : artist.albums) {
                songs.addSongs(album.songs);
            }
        }

        return songs;
    }

    @Override
    public synchronized Folder getLibrary() {
        Folder folder = new Folder("");
        folder.addTracks(groups.tracks);
        return folder;
    }

    @Override
    public EntryList getPlaylists() {
        // A new list holding the current entries, so adding or removing through it leaves entries
        // unchanged.
        EntryList output = new EntryList("");
        output.addAll(entries);
        return output;
    }

    @Override
    public synchronized void saveLibrary() {
        store.savePlaylistSongs(library);
        store.savePlaylists(entries);
    }

    public synchronized void loadLibrary() {
        // Reuses the scanning flag so that a load and a scan never overlap; a call made during a
        // scan does nothing.
        if (!scanning) {
            scanning = true;
            store.loadSongs(library);
            mergeLibrary(library, groups);
            store.loadPlaylists(entries);
            scanning = false;
        }
    }
}
