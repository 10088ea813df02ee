/*
 * Persists the song library and user playlists in SQLite through one shared instance. Load methods
 * rebuild Playlist and EntryList objects from the songs, playlists and songs_playlist tables, and
 * save methods write them back. While loading, a row whose file no longer exists on disk is left
 * out of the result and its path is deleted from the table it came from. A playlist is keyed by
 * its position in the EntryList, so its c_id and the c_id of each of its song rows are that index.
 * Each public load or save opens a writable database and closes it; the two delete helpers take an
 * open database and leave it open.
 */
package com.evberio.lightmusicplayer.media;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evberio.lightmusicplayer.audio.DatabaseHelper;
import com.evberio.lightmusicplayer.model.Entry;
import com.evberio.lightmusicplayer.model.EntryList;
import com.evberio.lightmusicplayer.model.Playlist;
import com.evberio.lightmusicplayer.model.Song;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MusicDatabase {
    private static MusicDatabase instance;
    private DatabaseHelper helper;

    private MusicDatabase(Context context) {
        helper = new DatabaseHelper(context);
    }

    /**
     * The first caller's context builds the helper; a context passed on any later call is ignored.
     */
    public static MusicDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new MusicDatabase(context);
        }

        return instance;
    }

    /**
     * Column indexes here follow the songs table order used by the inserts. A track that fails to
     * parse falls back to 0, a disc to 1.
     */
    private Song readSong(Cursor cursor) {
        short trackId = 0;
        short discId = 1;
        long lastModified = 0;

        try {
            trackId = Short.parseShort(cursor.getString(5));
        } catch (Exception e) {
            trackId = 0;
        }

        try {
            discId = Short.parseShort(cursor.getString(6));
        } catch (Exception e) {
        }

        try {
            // A lastModified of 0 sorts the song last under the newest-first dateAddedComparator
            // in MusicUtils.
            lastModified = Long.parseLong(cursor.getString(9));
        } catch (Exception e) {
        }

        // Argument order matches the Song constructor call in MusicUtils.readSongTags: path,
        // title, album, artist, album artist, track, disc, genre, album path, last modified.
        return new Song(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                cursor.getString(3), cursor.getString(4), trackId, discId,
                cursor.getString(7), cursor.getString(8), lastModified);
    }

    /**
     * Scans every songs_playlist row, not only those of playlistId. It keeps rows of this playlist
     * whose file exists, skipping a path already added. The path of a missing file is queued for
     * deletion whatever playlist it belongs to, so loading playlist 0 also purges dead rows of
     * later playlists. loadPlaylists calls this once per playlist, so the whole table is read
     * again for each one.
     */
    private Playlist loadPlaylistSongs(SQLiteDatabase db, int playlistId) {
        Playlist playlist = new Playlist();
        Cursor songCursor = db.rawQuery("select * from songs_playlist", null);
        ArrayList<String> deleteCandidates;

        if (songCursor.getCount() < 1) {
            songCursor.close();
            return playlist;
        }

        int pathPos = songCursor.getColumnIndex("c_path");
        int playlistPos = songCursor.getColumnIndex("c_id");
        deleteCandidates = new ArrayList<>();

        while (songCursor.moveToNext()) {
            String path = songCursor.getString(pathPos);
            int rowPlaylistId = songCursor.getInt(playlistPos);
            File file = new File(path);

            if (file.exists()) {
                if (!playlist.containsSong(path) && rowPlaylistId == playlistId) {
                    playlist.appendSong(readSong(songCursor));
                }
            } else {
                if (playlist.containsSong(path)) {
                    playlist.removeSongByPath(path);
                }

                deleteCandidates.add(path);
            }
        }

        songCursor.close();
        // Runs after this cursor is closed, on the db the caller still owns and will close.
        deletePlaylistSongRows(db, deleteCandidates);
        return playlist;
    }

    /**
     * With insert or ignore, a row that the table's constraints reject is skipped and the rest of
     * the save continues.
     */
    private void insertSong(SQLiteDatabase db, Song song) {
        db.execSQL("insert or ignore into songs(c_path, c_title, c_album, c_artist, c_album_artist, c_track_id, c_disc_id, c_genre, c_album_path, c_last_modified) values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                new String[]{song.path, song.title, song.album, song.artist, song.albumArtist, String.valueOf(song.trackId), String.valueOf(song.discId), song.genre, song.albumPath, String.valueOf(song.lastModified)});
    }

    /**
     * Empties songs_playlist and rewrites it from the in-memory entries, using each entry's list
     * index as c_id.
     */
    private void savePlaylistRows(SQLiteDatabase db, List<Entry> playlistEntries) {
        db.execSQL("delete from songs_playlist");

        // With entries [Rock, Jazz], every song of Rock is written with c_id 0 and every song of
        // Jazz with c_id 1.
        for (int playlistIndex = 0; playlistIndex < playlistEntries.size(); playlistIndex++) {
            for (Song song : playlistEntries.get(playlistIndex).playlist.songs) {
                db.execSQL("insert or ignore into songs_playlist(c_path, c_title, c_album, c_artist, c_album_artist, c_track_id, c_disc_id, c_genre, c_album_path, c_id, c_last_modified) values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                        new String[]{song.path, song.title, song.album, song.artist, song.albumArtist, String.valueOf(song.trackId), String.valueOf(song.discId), song.genre, song.albumPath, String.valueOf(playlistIndex), String.valueOf(song.lastModified)});
            }
        }
    }

    /**
     * Empties only the songs table; the playlists and songs_playlist tables are left as they are.
     */
    public void clearSongs() {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("delete from songs");
        db.close();
    }

    /**
     * The caller owns db: it is neither opened nor closed here, and all the deletes commit
     * together as one transaction.
     */
    public void deleteSongRows(SQLiteDatabase db, List<String> paths) {
        db.beginTransaction();

        for (String path : paths) {
            db.execSQL("delete from songs where c_path=?", new String[]{path});
        }

        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * The target list is cleared first, so an empty playlists table leaves the caller with an
     * empty list.
     */
    public void loadPlaylists(EntryList playlistEntries) {
        playlistEntries.clear();

        SQLiteDatabase db = helper.getWritableDatabase();
        // Reading in c_id order keeps list positions aligned with the stored ids, which
        // savePlaylists writes as 0 to size-1.
        Cursor playlistCursor = db.rawQuery("select * from playlists ORDER BY c_id COLLATE NOCASE ASC", null);

        if (playlistCursor.getCount() < 1) {
            playlistCursor.close();
            db.close();
            return;
        }

        while (playlistCursor.moveToNext()) {
            // Columns 0 and 1 are read as c_id and c_name, the order in which savePlaylists
            // inserts them.
            int playlistId = playlistCursor.getInt(0);
            String playlistName = playlistCursor.getString(1);
            Playlist playlist = loadPlaylistSongs(db, playlistId);
            Entry entry = new Entry(playlistName, playlist);
            playlistEntries.add(entry);
        }

        playlistCursor.close();
        db.close();
    }

    /**
     * Adds to the given playlist without clearing it. A path already present is skipped, and a
     * path whose file is gone is removed from the playlist and deleted from songs.
     */
    public void loadSongs(Playlist playlist) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Title order, ignoring case, sets the order in which new songs are appended.
        Cursor songCursor = db.rawQuery("select * from songs ORDER BY c_title COLLATE NOCASE ASC", null);
        ArrayList<String> deleteCandidates;

        if (songCursor.getCount() < 1) {
            songCursor.close();
            db.close();
            return;
        }

        int pathPos = songCursor.getColumnIndex("c_path");
        deleteCandidates = new ArrayList<>();

        while (songCursor.moveToNext()) {
            String path = songCursor.getString(pathPos);
            File file = new File(path);

            if (file.exists()) {
                if (!playlist.containsSong(path)) {
                    playlist.appendSong(readSong(songCursor));
                }
            } else {
                if (playlist.containsSong(path)) {
                    playlist.removeSongByPath(path);
                }

                deleteCandidates.add(path);
            }
        }

        songCursor.close();
        deleteSongRows(db, deleteCandidates);
        db.close();
    }

    /**
     * The filter has no c_id, so a path is removed from every playlist that holds it.
     */
    public void deletePlaylistSongRows(SQLiteDatabase db, List<String> paths) {
        db.beginTransaction();

        for (String path : paths) {
            db.execSQL("delete from songs_playlist where c_path=?", new String[]{path});
        }

        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * With no playlists, both tables are emptied outside any transaction.
     */
    public void savePlaylists(EntryList playlistEntries) {
        SQLiteDatabase db = helper.getWritableDatabase();
        if (playlistEntries.size() == 0) {
            db.execSQL("delete from songs_playlist");
            db.execSQL("delete from playlists");
            db.close();
            return;
        }

        // Ids at or past the list size are deleted, then ids 0 to size-1 are written with insert
        // or replace, so the name at each index overwrites that row. For example, saving 2 entries
        // over stored ids 0, 1 and 2 deletes id 2, since 2-1 < 2, and rewrites ids 0 and 1.
        db.beginTransaction();
        Cursor cursor = db.rawQuery("select * from playlists", null);

        if (cursor.getCount() >= 1) {
            while (cursor.moveToNext()) {
                int playlistId = cursor.getInt(0);
                String playlistName = cursor.getString(1);

                if (((playlistEntries.size() - 1) < playlistId)) {
                    db.execSQL("delete from playlists where c_id=?", new String[]{String.valueOf(playlistId)});
                }
            }
        }

        cursor.close();

        for (int playlistIndex = 0; playlistIndex < playlistEntries.size(); playlistIndex++) {
            db.execSQL("insert or replace into playlists(c_id, c_name) values(?, ?)", new String[]{String.valueOf(playlistIndex), playlistEntries.get(playlistIndex).name});
        }

        // Deletes rows of removed playlists and rows whose song is no longer in its playlist.
        // savePlaylistRows below then empties the table and reinserts every entry's songs, all
        // inside the same transaction.
        Cursor songCursor = db.rawQuery("select * from songs_playlist", null);

        if (songCursor.getCount() >= 1) {
            int pathPos = songCursor.getColumnIndex("c_path");
            int playlistPos = songCursor.getColumnIndex("c_id");

            while (songCursor.moveToNext()) {
                String path = songCursor.getString(pathPos);
                int rowPlaylistId = songCursor.getInt(playlistPos);

                // With 3 entries, size-1 is 2, so a row with c_id 4 matches no entry and is
                // deleted.
                if (((playlistEntries.size() - 1) < rowPlaylistId)) {
                    db.execSQL("delete from songs_playlist where c_id=? and c_path=?", new String[]{String.valueOf(rowPlaylistId), path});
                } else {
                    Playlist playlist = playlistEntries.get(rowPlaylistId).playlist;

                    if (!playlist.containsSong(path)) {
                        db.execSQL("delete from songs_playlist where c_id=? and c_path=?", new String[]{String.valueOf(rowPlaylistId), path});
                    }
                }
            }
        }

        songCursor.close();

        savePlaylistRows(db, playlistEntries);
        // Success is marked only after savePlaylistRows, so the deletes and the rewrite commit as
        // one unit.
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

    /**
     * Inserts each song of the playlist into songs in one transaction. No rows are deleted first,
     * so stored songs that are not in the playlist stay in the table.
     */
    public void savePlaylistSongs(Playlist playlist) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();

        for (int songIndex = 0; songIndex < playlist.getNumSongs(); songIndex++) {
            insertSong(db, playlist.getSongAt(songIndex));
        }

        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }
}
