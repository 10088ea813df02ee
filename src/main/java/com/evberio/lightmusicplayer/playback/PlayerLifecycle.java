package com.evberio.lightmusicplayer.playback;

/**
 * Callbacks for a new playback status, a progress update and a change of the playing state.
 */
public interface PlayerLifecycle {

    void onStatusChanged();

    void onProgressChanged();

    void onPlayingChanged();
}
