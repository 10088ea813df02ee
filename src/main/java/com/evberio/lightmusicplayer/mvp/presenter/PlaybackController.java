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

    void pause();

    void play();

    void playNext();

    void playPrevious();

    long getProgress();
    /**
     * Position as a share of the duration, while getProgress gives the raw position.
     */
    int getProgressPercent();
    void seekTo(long position);

    void seekToIndex(int index);

    /**
     * Mode values follow the service: 0 repeats the current song, 1 plays the next, 2 plays a
     * random one.
     */
    void setPlayMode(int mode);

    int getPlayMode();

    void setPlaylist(Playlist playlist);

    void setPlaybackManager(PlayerLifecycle o);

    void attachView(MainPresenter o);

    void stopPlayback();
}
