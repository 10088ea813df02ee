/*
 * A single callback for anything that can reload itself.
 */
package com.evberio.lightmusicplayer.playback;

public interface Refreshable {

    void refresh();
}
