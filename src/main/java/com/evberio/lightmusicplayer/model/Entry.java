/*
 * Pairs a name with a Playlist as a serializable value.
 */
package com.evberio.lightmusicplayer.model;

import java.io.Serializable;

public class Entry implements Serializable {
  public String name;
  public Playlist playlist;

  public Entry( String name, Playlist playlist ) {
    this.name = name;
    this.playlist = playlist;
  }
}
