package com.evberio.lightmusicplayer.playback;

/**
 * Callbacks for when the player is shown, hidden or closed.
 */
public interface PlayerLifecycle {

    void onShow();

    void onHide();

    void onClose();
}
