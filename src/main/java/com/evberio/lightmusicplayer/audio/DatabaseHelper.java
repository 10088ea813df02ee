/*
 * Creates and upgrades the app's SQLite database with three tables: songs keyed by path, playlists
 * keyed by id, and songs_playlist holding copies of song rows tagged with a playlist id.
 * SQLiteOpenHelper calls onCreate on the first open and onUpgrade when the stored version is lower
 * than the one passed to the constructor.
 */
package com.evberio.lightmusicplayer.audio;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    
    public DatabaseHelper( Context context ) {
        // The last argument is the schema version; raising it makes SQLiteOpenHelper call
        // onUpgrade on databases created with a lower number.
        super( context, "db1", null, 4 );
    }
    
    @Override
    public void onCreate( SQLiteDatabase db ) {
        db.execSQL( "CREATE TABLE IF NOT EXISTS songs (" +
                                    "c_path varchar(20) primary key, c_title varchar(20), c_album varchar(20), c_artist varchar(20), c_album_artist varchar(20)," +
                                    " c_track_id varchar(20), c_disc_id varchar(20), c_genre varchar(20), c_album_path varchar(20), c_last_modified varchar(20))" );
        db.execSQL( "create index if not exists idx on songs(c_path, c_title, c_album, c_artist, c_album_artist," +
                                    " c_track_id, c_disc_id, c_genre, c_album_path, c_last_modified)" );
        db.execSQL( "CREATE TABLE IF NOT EXISTS playlists (c_id int primary key, c_name varchar(20))" );
        db.execSQL( "create unique index if not exists idx on playlists(c_id, c_name)" );
        
        // The key is path plus playlist id, so one song can sit in many playlists but only once in
        // each.
        db.execSQL( "CREATE TABLE IF NOT EXISTS songs_playlist (c_path varchar(20), c_title varchar(20), c_album varchar(20), c_artist varchar(20), c_album_artist varchar(20)," +
                    " c_track_id varchar(20), c_disc_id varchar(20), c_genre varchar(20), c_album_path varchar(20), c_id int , c_last_modified varchar(20)," +
                    " constraint pk_id primary key (c_path,c_id))" );
        db.execSQL( "create unique index if not exists idx on songs_playlist(c_path, c_title, c_album, c_artist, c_album_artist," +
                    " c_track_id, c_disc_id, c_genre, c_album_path, c_id, c_last_modified)" );
        
        
    }
    
    @Override
    public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion ) {
        if( newVersion == 4 ) {
            // Only stored versions 2 and 3 are rebuilt, and the song rows in both tables are lost;
            // playlists is not dropped, and onCreate's IF NOT EXISTS leaves it as it was.
            if( oldVersion == 2 || oldVersion == 3 ) {
                db.execSQL( "DROP TABLE songs" );
                db.execSQL( "DROP TABLE songs_playlist" );
                onCreate( db );
            }
        }
    }
    
    
}
