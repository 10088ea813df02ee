package com.evberio.lightmusicplayer.stream;

import android.media.MediaPlayer;
import android.os.Build;

import java.io.IOException;

/**
 * One playing file. Decoding and output are left to the platform's MediaPlayer, which is prepared
 * in the constructor, so play works as soon as the stream is built. The thread that runs this
 * stream lasts until the file has played to its end or the stream is released.
 */
public class AudioStream implements Runnable {

    private final MediaPlayer player;
    private volatile boolean finished;
    private volatile boolean released;

    public AudioStream(String path) throws IOException {
        player = new MediaPlayer();
        player.setDataSource(path);
        // prepare is synchronous, so the constructor blocks until the file is ready and throws if
        // it cannot be read.
        player.prepare();
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // notifyAll needs this monitor, and taking it orders the flag write with run's
                // check.
                synchronized (AudioStream.this) {
                    finished = true;
                    AudioStream.this.notifyAll();
                }
            }
        });
    }

    @Override
    public synchronized void run() {
        // The loop checks the flags again after every wake, so a spurious wake-up does not end the
        // thread. An interrupt also ends it.
        while (!finished && !released) {
            try {
                // wait gives up the monitor, so play, pause and the other methods can run
                // meanwhile.
                wait();
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * Starting a finished stream plays it again from the beginning.
     */
    public synchronized void play() {
        // The flag is cleared before starting, so only the completion of this play can set it
        // again.
        finished = false;
        player.start();
    }

    /**
     * Pausing a stream that is not playing does nothing.
     */
    public synchronized void pause() {
        if (player.isPlaying())
            player.pause();
    }

    public synchronized void release() {
        // The flag is set before waking the waiter, so run sees it and returns.
        released = true;
        player.release();
        notifyAll();
    }

    /**
     * An accurate seek goes to the exact position; otherwise to the nearest sync frame before it
     * (always exact before API 26).
     */
    public synchronized void seek(long ms, boolean accurate) {
        // The seekTo overload that takes a mode exists only from API 26. The older one takes an
        // int, so the cast wraps for times past Integer.MAX_VALUE ms.
        if (Build.VERSION.SDK_INT >= 26)
            player.seekTo(ms, accurate ? MediaPlayer.SEEK_CLOSEST : MediaPlayer.SEEK_PREVIOUS_SYNC);
        else
            player.seekTo((int) ms);
    }

    public synchronized long getPosition() {
        return player.getCurrentPosition();
    }

    public synchronized long getDuration() {
        return player.getDuration();
    }

    public synchronized boolean isPlaying() {
        return player.isPlaying();
    }

    /**
     * Not synchronized: the field is volatile, so the read still sees the latest write.
     */
    public boolean isFinished() {
        return finished;
    }
}
