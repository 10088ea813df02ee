/*
 * Receives an album art bitmap and a height to size to.
 */
package com.evberio.lightmusicplayer.playback;

import android.graphics.Bitmap;

public interface AlbumArtView {

    void setAlbumArt(Bitmap bitmap);

    void setHeight(int size);
}
