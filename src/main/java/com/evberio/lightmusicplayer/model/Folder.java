/*
 * Groups Artist objects, in the list named tracks, with the same name-based scans, positional
 * access and Parcel round trip as Artist uses for albums. Because each Artist carries its albums
 * and each album its songs, parceling a folder sends the whole tree.
 */
package com.evberio.lightmusicplayer.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Holds a name and a list of Artist items called tracks. It is passed in a Parcel with the name
 * first, then the list.
 */
public class Folder implements Parcelable {

  public String name;
  public ArrayList< Artist > tracks = new ArrayList<>();
  
  public Folder( String name ) {
    this.name = name;
  }
  
  protected Folder( Parcel in ) {
    name = in.readString();
    // Artist.CREATOR reads each artist's albums as well, so this one call rebuilds the full nested
    // list.
    tracks = in.createTypedArrayList( Artist.CREATOR );
  }
  
  public static final Creator< Folder > CREATOR = new Creator< Folder >() {
    @Override
    public Folder createFromParcel( Parcel in ) {
      return new Folder( in );
    }
    
    @Override
    public Folder[] newArray( int size ) {
      return new Folder[ size ];
    }
  };
  
  @Override
  public int describeContents() {
    return 0;
  }
  
  @Override
  public void writeToParcel( Parcel dest, int flags ) {
    dest.writeString( name );
    dest.writeTypedList( tracks );
  }
  
  public int getTrackCount(){
    return tracks.size();
  }
  
  /**
   * Removes by position and returns the removed artist; an index outside 0..size-1 throws.
   */
  public Artist removeTrack( int index ) {
    return tracks.remove( index );
  }
  
  
  /**
   * Returns the first artist whose name equals o, or null; artist names must be non-null, since
   * equals is called on them.
   */
  public Artist getTrackByName( String o ) {
    for( Artist album1 : tracks ) {
      if( album1.name.equals( o ))
        return album1;
    }
    return null;
  }
  
  public boolean containsTrack( String o ) {
    for( int i = 0; i < tracks.size(); i++ ) {
      if( tracks.get( i ).name.equals( o )) {
        return true;
      }
    }
    return false;
  }
  
  public boolean addTrack( Artist e ) {
    return tracks.add( e );
  }
  
  public boolean addTracks( Collection<? extends Artist> c ) {
    return tracks.addAll( c );
  }
  
  /**
   * Returns the first matching position, or -1 when no name matches; callers must check before
   * using it with getTrack or removeTrack.
   */
  public int indexOfTrack( String o ) {
    for( int i = 0; i < tracks.size(); i++ ) {
      if( tracks.get( i ).name.equals( o )) {
        return i;
      }
    }
    return -1;
  }
  
  public Artist getTrack( int position ) {
    return tracks.get( position );
  }
  
  public void clearTracks() {
    tracks.clear();
  }
  
  public void appendTrack( Artist album ) {
    tracks.add( album );
  }
  
  
  public Artist getTrackAt( int index ) {
    return tracks.get( index );
  }
}
