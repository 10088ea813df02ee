/*
 * Wraps a single AudioStream for one file: load opens the stream and runs it on a new thread, and
 * the control and query methods forward to it while treating a null stream as nothing loaded. With
 * no stream, position is 0, playing is false, finished is true and duration is a fixed large
 * value.
 */
package com.evberio.lightmusicplayer.model;

import com.evberio.lightmusicplayer.stream.AudioStream;

import java.io.File;
import java.io.IOException;

public class AudioPlayer {


    public AudioStream stream;
    File file;
    private float volume = 1.0f;
    private float balance = 0.0f;
    private float speed = 1.0f;
    
    /**
     * Seconds become milliseconds for the stream; nothing happens when no file is loaded.
     */
    public void seekTo( long seconds ) {
        if( stream != null )
            stream.seek( seconds * 1000, true );
    }
    
    

    /**
     * A missing file is ignored. Otherwise the earlier stream is released first, so if opening
     * fails no stream is left loaded.
     */
    public void load( File file ) {
        if( file.exists()) {
            this.file  = file;
            release();
            try {
                stream = new AudioStream( file.getPath() );
            } catch( IOException e ) {
                e.printStackTrace();
            }
            if( stream != null ) {
                // Each successful load starts a new thread running the stream.
                Thread thread = new Thread( stream );
                thread.start();
            }

        }
    }
    
    
    public boolean isLoaded() {
        return stream != null;
    }
    
    
    public void play() {
        if( stream != null ) stream.play();
    }

    public void release() {
        try {
            // stream is cleared only if release returns normally; if it throws, the old reference
            // stays in place.
            if( stream != null ) stream.release();
            stream = null;
        } catch( Exception e ) {
            e.printStackTrace();
        }
    }

    public void pause() {
        if( stream != null ) stream.pause();
    }
    
    public long getPosition() {
        if( stream == null ) return 0L;
        return stream.getPosition();
    }

    public long getDuration() {
        if( stream == null ) return 100000000L;
        return stream.getDuration();
    }



    public boolean isPlaying() {
        if( stream == null ) return false;
        return stream.isPlaying();
    }

    public boolean isFinished() {
        if( stream == null ) return true;
        return stream.isFinished();
    }

}
