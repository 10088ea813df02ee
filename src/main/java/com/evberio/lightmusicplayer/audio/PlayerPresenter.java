/*
 * Acts as the app-side proxy for a playback service reached through a Messenger: commands become
 * Message codes, each with at most one value in a Bundle. State reported back by the service
 * arrives through the plain setters, which store it and, for position and playing, notify the
 * PlayerLifecycle. setMessenger must run before any command is sent, setPlaybackManager before
 * those setters and onStatus, and attachView before the playback order is read or written.
 */
package com.evberio.lightmusicplayer.audio;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.evberio.lightmusicplayer.model.Playlist;
import com.evberio.lightmusicplayer.model.Song;
import com.evberio.lightmusicplayer.mvp.presenter.MainPresenter;
import com.evberio.lightmusicplayer.mvp.presenter.PlaybackController;
import com.evberio.lightmusicplayer.playback.PlayerLifecycle;

public class PlayerPresenter implements PlaybackController {
    
    // Message codes sent to the playback service
    private static final int UPDATE_QUEUE = 1;
    private static final int PLAY = 104;
    private static final int PAUSE = 105;
    private static final int SEEK = 107;
    private static final int NEXT = 110;
    private static final int PREV = 111;
    private static final int PLAY_INDEX = 112;
    private static final int SET_ORDER = 113;
    private static final int STATUS = 115;
    private static final int LOAD_INDEX = 116;
    
    /**
     * Starts true so that the first onStatus call, with a non-empty queue, asks the service to
     * load a song.
     */
    private boolean noSource = true;
    private boolean playing = false;
    private boolean finished = true;
    private long position  = 0;
    private long duration  = 0;
    private int index = 0;
    
    private Messenger messenger;
    private MainPresenter view;
    private Playlist playlist = new Playlist();
    /**
     * -1 means the order has not yet been read from PlayerSettings; getPlaybackOrder fills it on
     * first use.
     */
    private int order = -1;
    private PlayerLifecycle playbackManager;
    
    
    /**
     * Builds a pooled Message with the code and optional bundle; if the service has gone,
     * RemoteException is printed and the command is dropped.
     */
    private void sendMessage( int type, Bundle bundle ) {
        try{
            Message message = Message.obtain();
            message.what = type;
            if( bundle != null )
                message.setData( bundle );
            messenger .send( message );
        }catch( RemoteException e ) {
            e.printStackTrace();
        }
    }

    @Override
    public void requestStatus() {
        sendMessage( STATUS, null );
    }

    public void setIndex( int index ) {
        this.index = index;
    }
    
    @Override
    public void seekTo( long seconds ) {
        // The local position is stored in milliseconds so getProgress reflects the seek at once,
        // while the service is sent seconds under the empty-string key used by every bundle here.
        this.position = seconds * 1000;
        Bundle bundle = new Bundle();
        bundle.putLong( "", seconds );
        sendMessage( SEEK, bundle );
    }

    public void setMessenger( Messenger messenger ) {
        this.messenger = messenger;
    }
    
    @Override
    public void setPlaylist( Playlist playlist ) {
        // The songs are copied into the presenter's own list rather than keeping the caller's
        // list, and the playlist name is not carried over.
        this.playlist.clearSongs();
        this.playlist.addSongs( playlist.songs );
        Bundle bundle = new Bundle();
        bundle.putParcelable( "", this.playlist );
        sendMessage( UPDATE_QUEUE, bundle );
    }

    @Override
    public void setPlaybackManager( PlayerLifecycle playbackManager ) {
        this.playbackManager = playbackManager;
    }
    
    @Override
    public void attachView( MainPresenter p ) {
        this.view = p;
    }

    public void setNoSource( boolean b ) {
        this.noSource = b;
    }
    
    @Override
    public int getCurrentIndex(){
        // Clamps to 0..count-1: with 3 songs an index of 5 gives 2, and with no songs min gives -1
        // and max lifts it to 0.
        return Math.max( Math.min( index, playlist.getSongCount() - 1 ), 0 );
    }
    
    /**
     * Unlike playIndex, leaves the stored index unchanged and asks the service only to load.
     */
    public void loadIndex( int index ) {
        Bundle bundle = new Bundle();
        bundle.putInt( "", index );
        sendMessage( LOAD_INDEX, bundle );
    }

    public void setPosition( long position ) {
        this.position = position;
        // Both this and setPlaying notify playbackManager, so it must already be set.
        playbackManager.onProgressChanged();
    }

    public void setPlaying( boolean b ) {
        this.playing = b;
        playbackManager.onPlayingChanged();
    }
    
    
    @Override
    public Song getCurrentSong(){
        // Null only for an empty queue; otherwise the song at the clamped index.
        return playlist.getSongCount() == 0 ? null : playlist.getSongAt( getCurrentIndex() );
    }

    @Override
    public void playIndex( int index ) {
        this.index = index;
        Bundle bundle = new Bundle();
        bundle.putInt( "", index );
        sendMessage( PLAY_INDEX, bundle );
    }

    public void setDuration( long duration ) {
        this.duration = duration;
    }

    public void setFinished( boolean b ) {
        this.finished = b;
    }

    @Override
    public void playNext() {
        // Next and previous only send the command; the local index changes later, when the service
        // reports it through setIndex or setCurrentIndex.
        sendMessage( NEXT, null );
    }
    
    /**
     * Also saves the order to PlayerSettings, so view must already be attached.
     */
    @Override
    public void setPlaybackOrder( int mode ) {
        order = mode;
        Bundle bundle = new Bundle();
        bundle.putInt( "", mode );
        sendMessage( SET_ORDER, bundle );
        // Sends to the service first, then persists the mode, which needs the attached view's
        // Context.
        PlayerSettings.getInstance( view.getContext() ).setPlaybackOrder( mode );
    }
    
    
    @Override
    public void playPrevious() {
        sendMessage( PREV, null );
    }
    
    public void setCurrentIndex( int index ) {
        this.index = index;
    }
    
    
    /**
     * Loads the value from settings only once, while order is still -1.
     */
    @Override
    public int getPlaybackOrder(){
        if( order == -1) {
            order = PlayerSettings.getInstance( view.getContext() ).getPlaybackOrder();
        }
        return order;
    }
    
    public boolean hasNoSource() {
        return noSource;
    }
    
    
    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public boolean isFinished() {
        return finished;
    }

    @Override
    public void play() {
        sendMessage( PLAY, null );
    }

    @Override
    public void pause() {
        sendMessage( PAUSE, null );
    }

    @Override
    public long getProgress() {
        return position;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    /**
     * The index check accepts an index equal to the count. getCurrentIndex clamps it, so the last song
     * is replayed. playbackManager must be set.
     */
    public void onStatus() {
        if( hasNoSource() &&  playlist.getSongCount() > 0 ) {
            if( playlist.getSongCount() >= index ) {
                loadIndex( getCurrentIndex() );
            }
        }
        // Listeners are notified every time, whether or not a load was requested.
        playbackManager.onStatusChanged();
    }
}
