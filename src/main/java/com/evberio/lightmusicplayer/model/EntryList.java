/*
 * A named list of Entry items that can be serialized as a whole.
 */
package com.evberio.lightmusicplayer.model;

import java.io.Serializable;
import java.util.ArrayList;

public class EntryList extends ArrayList< Entry > implements Serializable {
  public String name;
  
  public EntryList( String name ) {
    this.name = name;
  }
  
  /**
   * Returns null only for an empty list; a non-empty list still throws for an index out of range.
   */
  public Entry getEntry( int i ) {
    return size() > 0 ? get( i ) : null;
  }
}
