/*
 * A Playlist that also records an artist; in a Parcel it writes the Playlist fields first and then
 * the artist, and the Parcel constructor reads them back in that same order.
 */
package com.evberio.lightmusicplayer.model;

import android.os.Parcel;

public class Album extends Playlist {
  public String artist;

  public Album() {
  }

  /**
   * Sets the inherited name; the song list starts empty.
   */
  public Album( String name, String artist ) {
    this.name = name;
    this.artist = artist;
  }
  
  
  
  protected Album( Parcel in ) {
    super( in );
    artist = in.readString();
  }
  
  public static final Creator< Album > CREATOR = new Creator< Album >() {
    @Override
    public Album createFromParcel( Parcel in ) {
      return new Album( in );
    }
  
    @Override
    public Album[] newArray( int size ) {
      return new Album[ size ];
    }
  };
  
  
  @Override
  public int describeContents() {
    return 0;
  }
  
  
  @Override
  public void writeToParcel( Parcel dest, int flags ) {
    super.writeToParcel( dest, flags );
    dest.writeString( artist );
  }
}
