/*
 * Keeps a named, ordered list of songs that can cross a Parcel (name, then the typed song list) or
 * be serialized. Containment and removal by string compare song paths, while hasSongMatching
 * searches by album artist and album.
 */
package com.evberio.lightmusicplayer.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

public class Playlist implements Parcelable, Serializable {

  public String name;
  public ArrayList< Song > songs = new ArrayList<>();

  public Playlist( String name ) {
    this.name = name;
  }
  
  public Playlist() {
  }
  
  protected Playlist( Parcel in ) {
    name = in.readString();
    // Must read in the order writeToParcel writes: name, then songs rebuilt with Song.CREATOR.
    songs = in.createTypedArrayList( Song.CREATOR );
  }
  
  public static final Creator< Playlist > CREATOR = new Creator< Playlist >() {
    @Override
    public Playlist createFromParcel( Parcel in ) {
      return new Playlist( in );
    }
    
    @Override
    public Playlist[] newArray( int size ) {
      return new Playlist[ size ];
    }
  };
  
  @Override
  public int describeContents() {
    return 0;
  }
  
  @Override
  public void writeToParcel( Parcel dest, int flags ) {
    dest.writeString( name );
    dest.writeTypedList( songs );
  }
  
  
  public int getSongCount(){
    return songs.size();
  }
  
  /**
   * removeAll compares with Song.equals, unlike the path-based lookups below.
   */
  public boolean removeSongs( Collection< ? > c ) {
    return songs.removeAll( c );
  }
  public boolean containsSong( String e ) {
    for( int i = 0; i < songs.size(); i++ ) {
      if( songs.get( i ).path.equals( e )) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * Songs with an empty album or title are skipped; a hit needs equal album artist and album plus
   * a non-empty albumPath, so a song titled "" never matches even when both names agree. These
   * fields must be non-null.
   */
  public boolean hasSongMatching( String albumArtist, String album ) {
    for( int i = 0; i < songs.size(); i++ ) {
      Song s = songs.get( i );
      boolean p = s.album.length() == 0;
      boolean q = s.title.length() == 0;
      if( p || q ) {
        continue;
      }
      if( s.albumArtist.equals( albumArtist )) {
        if( s.album.equals( album )) {
          if( !s.albumPath.equals( "" )) {
            return true;
          }
        }
      }
    }
    return false;
  }
  
  public boolean addSong( Song e ) {
    return songs.add( e );
  }
  
  public Song removeSong( int position ) {
    return songs.remove( position );
  }
  
  public void clearSongs() {
    songs.clear();
  }
  
  public boolean addSongs( Collection< ? extends Song > c ) {
    return songs.addAll( c );
  }
  
  /**
   * Steps the index back after a removal, so a match that shifts into index i is checked too.
   */
  public void removeSongByPath( String e ) {
    for( int i = 0; i < songs.size(); i++ ) {
      if( songs.get( i ).path.equals( e )) {
        // With paths [a, a, b] and e = a, index 0 is removed, i drops to -1 and returns to 0, and
        // the second a now at index 0 is removed too, leaving [b].
        songs.remove( i-- );
      }
    }
  }
  
  
  public void appendSong( Song song ) {
    songs.add( song );
  }
  
  
  public Song getSong( int index ) {
    return songs.get( index );
  }
  
  public int getNumSongs() {
    return songs.size();
  }

  public Song getSongAt( int index ) {
    return songs.get( index );
  }
}
