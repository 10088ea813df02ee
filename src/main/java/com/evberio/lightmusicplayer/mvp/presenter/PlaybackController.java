package com.evberio.lightmusicplayer.mvp.presenter;

import com.evberio.lightmusicplayer.model.Playlist;
import com.evberio.lightmusicplayer.model.Song;
import com.evberio.lightmusicplayer.playback.PlayerLifecycle;

/**
 * An interface that being used to control playback of the player (play, pause, seek, repeat, etc.)
 *
 */
public interface PlaybackController {
    Song getCurrentSong();

    long getDuration();

    /**
     * isFinished is separate from isPlaying, since a track that has ended is also not playing.
     */
    boolean isPlaying();

    boolean isFinished();

    void play();

    void requestStatus();

    void playNext();

    void playPrevious();

    long getProgress();
    /**
     * The saved playback order, 0, 1 or 2 as in setPlaybackOrder.
     */
    int getPlaybackOrder();
    void seekTo(long position);

    void playIndex(int index);

    /**
     * Mode values follow the service: 0 repeats the current song, 1 plays the next, 2 plays a
     * random one.
     */
    void setPlaybackOrder(int mode);

    int getCurrentIndex();

    void setPlaylist(Playlist playlist);

    void setPlaybackManager(PlayerLifecycle o);

    void attachView(MainPresenter o);

    void pause();
}
