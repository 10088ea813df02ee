/*
 * Holds an artist name and its albums, with lookups by album name and by position, and crosses a
 * Parcel as the name followed by the typed album list. Each Album written carries its own songs
 * and artist, so the whole tree is rebuilt on the other side.
 */
package com.evberio.lightmusicplayer.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collection;

public class Artist implements Parcelable {

  public String name;
  public ArrayList< Album > albums = new ArrayList<>();
  
  public Artist( String name ) {
    this.name = name;
  }
  
  protected Artist( Parcel in ) {
    name = in.readString();
    // Must read in the order writeToParcel writes: name, then the list rebuilt with Album.CREATOR.
    albums = in.createTypedArrayList( Album.CREATOR );
  }
  
  public static final Creator< Artist > CREATOR = new Creator< Artist >() {
    @Override
    public Artist createFromParcel( Parcel in ) {
      return new Artist( in );
    }
    
    @Override
    public Artist[] newArray( int size ) {
      return new Artist[ size ];
    }
  };
  
  @Override
  public int describeContents() {
    return 0;
  }
  
  @Override
  public void writeToParcel( Parcel dest, int flags ) {
    dest.writeString( name );
    dest.writeTypedList( albums );
  }
  
  public int getAlbumCount(){
    return albums.size();
  }
  
  /**
   * Removes by position and returns the removed album; an index outside 0..size-1 throws.
   */
  public Album removeAlbum( int index ) {
    return albums.remove( index );
  }
  
  
  /**
   * Linear scan returning the first album whose name equals o, or null; every album name must be
   * non-null, since equals is called on it.
   */
  public Album getAlbumByName( String o ) {
    for( Album album1 : albums ) {
      if( album1.name.equals( o ))
        return album1;
    }
    return null;
  }
  
  public boolean containsAlbum( String o ) {
    for( int i = 0; i < albums.size(); i++ ) {
      if( albums.get( i ).name.equals( o )) {
        return true;
      }
    }
    return false;
  }
  
  public boolean addAlbum( Album e ) {
    return albums.add( e );
  }
  
  public boolean addAlbums( Collection<? extends Album> c ) {
    return albums.addAll( c );
  }
  
  /**
   * Returns the first match when names repeat, and -1 when none match, so callers must check
   * before passing it to getAlbum.
   */
  public int indexOfAlbum( String o ) {
    for( int i = 0; i < albums.size(); i++ ) {
      if( albums.get( i ).name.equals( o )) {
        return i;
      }
    }
    return -1;
  }
  
  public Album getAlbum( int position ) {
    return albums.get( position );
  }
  
  public void clearAlbums() {
    albums.clear();
  }
  
  public void appendAlbum( Album album ) {
    albums.add( album );
  }
  
  
  public int getAlbumTotal() {
    return albums.size();
  }
  public Album getAlbumAt( int index ) {
    return albums.get( index );
  }
}
