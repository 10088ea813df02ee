/*
 * Reports that a list item moved between two positions.
 */
package com.evberio.lightmusicplayer.playback;

public interface ItemMoveListener {

    void onItemMoved(int from, int to);
}
