package com.evberio.lightmusicplayer.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One audio file and the tags read from it. albumPath is the cached cover of its album, "" for
 * none. The parcel layout is the fields in constructor order.
 */
public class Song implements Parcelable, Serializable {

  public String path;
  public String title;
  public String album;
  public String artist;
  public String albumArtist;
  public short trackId;
  public short discId;
  public String genre;
  public String albumPath;
  public long lastModified;

  public Song( String path, String title, String album, String artist, String albumArtist,
               short trackId, short discId, String genre, String albumPath, long lastModified ) {
    this.path = path;
    this.title = title;
    this.album = album;
    this.artist = artist;
    this.albumArtist = albumArtist;
    this.trackId = trackId;
    this.discId = discId;
    this.genre = genre;
    this.albumPath = albumPath;
    this.lastModified = lastModified;
  }
  
  /**
   * The read order must match writeToParcel.
   */
  protected Song( Parcel in ) {
    path = in.readString();
    title = in.readString();
    album = in.readString();
    artist = in.readString();
    albumArtist = in.readString();
    // writeToParcel widens each short to an int, so this cast gets the value back unchanged.
    trackId = ( short ) in.readInt();
    discId = ( short ) in.readInt();
    genre = in.readString();
    albumPath = in.readString();
    lastModified = in.readLong();
  }
  
  public static final Creator< Song > CREATOR = new Creator< Song >() {
    @Override
    public Song createFromParcel( Parcel in ) {
      return new Song( in );
    }
    
    @Override
    public Song[] newArray( int size ) {
      return new Song[ size ];
    }
  };
  
  /**
   * A song is its file, as Playlist.containsSong compares them, so lists read apart (a playlist
   * from db1 and the library) remove each other's songs.
   */
  @Override
  public boolean equals( Object o ) {
    // Only the path counts, so two songs with different titles or tags are equal if they share a
    // file. A song with a null path throws here.
    return o instanceof Song && path.equals( ( ( Song ) o ).path );
  }

  @Override
  public int hashCode() {
    // Built from the path alone to agree with equals, so sets and maps hold one entry per file.
    return path.hashCode();
  }

  @Override
  public int describeContents() {
    // The parcel holds no file descriptors.
    return 0;
  }
  
  @Override
  public void writeToParcel( Parcel dest, int flags ) {
    dest.writeString( path );
    dest.writeString( title );
    dest.writeString( album );
    dest.writeString( artist );
    dest.writeString( albumArtist );
    dest.writeInt( trackId );
    dest.writeInt( discId );
    dest.writeString( genre );
    dest.writeString( albumPath );
    dest.writeLong( lastModified );
  }
}
