/*
 * Plays songs in a background service that clients drive through Messenger codes, which
 * ServiceHandler maps to calls on the service; replies go to the messenger registered with code 0.
 * The song list, current index and fallback cover are static, so the handler and static helpers
 * read them without an instance. Next, previous, index and track-end changes go through
 * playCurrent, which loads, plays, runs a 500 ms progress loop, reports status and refreshes a
 * foreground notification whose buttons restart the service with action strings. Saved sound
 * effects reach the native Connector on creation or through codes 199 to 207.
 */
package com.evberio.lightmusicplayer.mvp.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.evberio.lightmusicplayer.R;
import com.evberio.lightmusicplayer.audio.PlayerSettings;
import com.evberio.lightmusicplayer.audio.MediaUtils;
import com.evberio.lightmusicplayer.media.MusicUtils;
import com.evberio.lightmusicplayer.model.AudioPlayer;
import com.evberio.lightmusicplayer.model.Song;
import com.evberio.lightmusicplayer.model.Playlist;
import com.evberio.lightmusicplayer.mvp.activity.MainActivity;
import com.evberio.lightmusicplayer.stream.Connector;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Random;

/**
 * Service_M is the main component of the music player's playback backend.
 * It is responsible to handling playback and also the state info.
 *
 */
public class Service_M extends Service {
    /**
     * Static so ServiceHandler, getCurrentPath and getCurrentIndex can read it; onCreate replaces
     * it with an empty named list and message code 1 replaces it with one sent by the client.
     */
    public static Playlist currentPlaylist = new Playlist();
    /**
     * Fallback picture for the notification when the current song has no readable cover; onCreate
     * sets it to a grey-tinted blank drawable.
     */
    public static Drawable coverArt;
    /**
     * Raw index into currentPlaylist that can be out of range, so readers go through
     * getCurrentIndex, which clamps it.
     */
    public static int currentIndex = 0;
    /**
     * Receives the client's commands; messenger wraps it, so binding gives clients a channel into
     * this handler.
     */
    ServiceHandler handler = new ServiceHandler(this);
    // 0 = replay current song, 1 = play next song, 2 = play a random song
    public int playMode = 0;


    public static int bufferSize = 8192, sampleRate = 44100;
    // Audio player
    private AudioPlayer player;

    /**
     * Created with the service, so the progress loop runs on the thread that built the service.
     */
    private Handler uiHandler = new Handler();
    /**
     * Each tick sends the position with code 108 and, once the track is finished, starts another
     * one by playMode. A playMode outside 0 to 2 starts nothing, and since the finished branch
     * does not repost, the loop ends there.
     */
    private Runnable progressUpdater = new Runnable() {
        public void run() {
            sendPosition(getProgress());
            if (isFinished()) {
                switch (playMode) {
                    case 1:
                        playNext();
                        break;
                    case 0:
                        playCurrent();
                        break;
                    case 2:
                        playRandom();
                        break;
                }
            }
            // stopProgressUpdates sets paused, so this check ends the loop even if a callback was
            // already queued when removeCallbacks ran. After a finished track, the play call above
            // has already posted the next tick.
            else if (!paused)
                uiHandler.postDelayed(progressUpdater, 500);
        }

    };
    /**
     * Its binder is what onBind returns, so every bound client sends to ServiceHandler.
     */
    Messenger messenger = new Messenger(handler);
    /**
     * Reply channel, taken from replyTo of a code 0 message; until it is set, sendMessage drops
     * every outgoing message.
     */
    Messenger clientMessenger;

    private AudioManager audioManager;
    private NotificationManager notificationManager;
    private boolean resumeOnFocus; // for AUDIOFOCUS_LOSS_TRANSIENT
    /**
     * A transient loss stops playback but remembers whether it was playing, and the next gain
     * resumes only in that case; a permanent loss stops and forgets. Other changes, such as
     * ducking, are ignored.
     */
    private final AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int change) {
            switch (change) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    if (!isPlaying() && resumeOnFocus) {
                        play();
                        resumeOnFocus = false;
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    boolean wasPlaying = isPlaying();
                    stop();
                    resumeOnFocus = wasPlaying; // so that on AUDIOFOCUS_GAIN it will pick up where it left
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    // Another app keeps the focus, so playback stops and does not resume on its own.
                    stop();
                    resumeOnFocus = false;
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Both system managers are fetched on first use and cached in their fields.
     */
    private AudioManager getAudioManager() {
        if (audioManager == null)
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        return audioManager;
    }

    private NotificationManager getNotificationManager() {
        if (notificationManager == null)
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        return notificationManager;
    }

    /**
     * Guards startForeground and stopForeground so each runs only once per foreground period.
     */
    private boolean foreground = false;

    private void startForegroundNotification(Notification notification) {
        if (!foreground) {
            // Same id as the notify call in updateNotification, so both refer to one notification
            // and later updates replace it.
            startForeground(1235, notification);
            foreground = true;
        }
    }

    private void stopForegroundNotification() {
        if (foreground) {
            stopForeground(true);
            foreground = false;
        }
    }

    /**
     * Rebuilds both layouts from the current song and play state, posts them, and enters the
     * foreground on the first call after a start or a quit.
     */
    private void updateNotification() {
        // inflate RemoteViews
        final RemoteViews content = new RemoteViews(getPackageName(), R.layout.ab_notification);
        final RemoteViews contentBig = new RemoteViews(getPackageName(), R.layout.ab_notification_big);

        bindRemoteViews(content, contentBig);

        // Create a notification and send notification via NotificationManager
        final Notification notification = new NotificationCompat.Builder(this.getApplicationContext())
                .setSmallIcon(R.mipmap.ic_launcher)
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContent(content)
                .setCustomBigContentView(contentBig)
                .setContentIntent(PendingIntent.getActivity(this, 0,
                        new Intent(this, MainActivity.class)
                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP),
                        0))
                .build();

        getNotificationManager().notify(1235, notification);
        startForegroundNotification(notification);
    }

    public static Playlist getPlaylist() {
        return currentPlaylist;
    }

    /**
     * Maps each slider step to a gain centred on step 7: steps at or above 7 give step − 6, steps
     * below give 1 / (8 − step). For example 7 gives 1, 10 gives 4, 6 gives 0.5 and 4 gives 0.25,
     * so equal distances up and down give reciprocal gains.
     */
    public float[] toEqualizerGains(int[] progress) {
        float[] ret = new float[progress.length];
        float num;
        for (int i = 0; i < progress.length; i++) {
            num = progress[i] - 7f;
            ret[i] = num >= 0 ? num + 1 : (1f / Math.abs(num - 1));
        }
        return ret;
    }

    /**
     * Sends one message with the given code and optional bundle; it does nothing before a client
     * registers, and a failed send is only printed.
     */
    private void sendMessage(int what, Bundle data) {
        if (clientMessenger == null)
            return;
        try {
            Message m = Message.obtain();
            m.what = what;
            if (data != null)
                m.setData(data);
            clientMessenger.send(m);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each helper below wraps one value in a bundle under a fixed code: 101 playing, 100 no
     * source, 114 index, 108 position, 109 duration, 102 finished. Codes 100, 101, 102 and 114 are
     * also queries that ServiceHandler answers with these helpers.
     */
    private void sendIsPlaying(boolean value) {
        final Bundle bundle = new Bundle();
        bundle.putBoolean("", value);
        sendMessage(101, bundle);
    }

    private void sendNullState(boolean b) {
        final Bundle bundle = new Bundle();
        bundle.putBoolean("", b);
        sendMessage(100, bundle);
    }

    private void sendSongIndex(int index) {
        final Bundle bundle = new Bundle();
        bundle.putInt("", index);
        sendMessage(114, bundle);
    }

    private void sendPosition(long current) {
        final Bundle bundle = new Bundle();
        bundle.putLong("", current);
        sendMessage(108, bundle);
    }

    private void sendDuration(long current) {
        final Bundle bundle = new Bundle();
        bundle.putLong("", current);
        sendMessage(109, bundle);
    }

    private void sendFinished(boolean finished) {
        final Bundle bundle = new Bundle();
        bundle.putBoolean("", finished);
        sendMessage(102, bundle);
    }

    /**
     * Packs the whole playback state under named keys into one code 115 message, so a client can
     * resync in one round trip; playCurrent and codes 115 and 116 send it.
     */
    private void sendStatus() {
        final Bundle bundle = new Bundle();
        bundle.putBoolean("is_null", hasNoSource());
        bundle.putLong("duration", getDuration());
        bundle.putLong("progress", getProgress());
        bundle.putBoolean("is_playing", isPlaying());
        bundle.putBoolean("is_finish", isFinished());
        bundle.putInt("song_index", getCurrentIndex());
        sendMessage(115, bundle);
    }

    /**
     * Draws into a new ARGB bitmap sized by intrinsic size times scale, e.g. a 200 × 200 drawable
     * at 0.5 gives 100 × 100; the notification layouts take bitmaps, so every icon goes through
     * here.
     */
    public static Bitmap drawableToBitmap(Drawable source, float scale) {
        Bitmap b = Bitmap.createBitmap((int)(source.getIntrinsicWidth() * scale),
                (int) (source.getIntrinsicHeight() * scale), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        source.setBounds(0, 0, c.getWidth(), c.getHeight());
        source.draw(c);
        return b;
    }

    /**
     * Fills both layouts the same way: button intents, cover or fallback picture, background from
     * the cover's dominant colour, and icons and text tinted with the matching contrast colours.
     */
    private void bindRemoteViews(RemoteViews content, RemoteViews mContentBig) {
        // update PendingIntent: each button starts this service with the action onStartCommand handles
        PendingIntent actionPrev = PendingIntent.getService(this, 0, new Intent("pre", null, this, Service_M.class), 0);
        content.setOnClickPendingIntent(R.id.action_prev, actionPrev);
        mContentBig.setOnClickPendingIntent(R.id.action_prev, actionPrev);
        PendingIntent actionNext = PendingIntent.getService(this, 0, new Intent("next", null, this, Service_M.class), 0);
        content.setOnClickPendingIntent(R.id.action_next, actionNext);
        mContentBig.setOnClickPendingIntent(R.id.action_next, actionNext);
        PendingIntent actionPlay = PendingIntent.getService(this, 0, new Intent("play", null, this, Service_M.class), 0);
        content.setOnClickPendingIntent(R.id.action_play_pause, actionPlay);
        mContentBig.setOnClickPendingIntent(R.id.action_play_pause, actionPlay);
        PendingIntent actionStop = PendingIntent.getService(this, 0, new Intent("quit", null, this, Service_M.class), 0);
        content.setOnClickPendingIntent(R.id.action_quit, actionStop);
        mContentBig.setOnClickPendingIntent(R.id.action_quit, actionStop);

        // update Album Cover
        final Song song = getCurrentSong();
        // A null song skips decoding, and a missing or unreadable cover file leaves bitmap null;
        // the fallback picture below covers both.
        Bitmap bitmap = song == null ? null : BitmapFactory.decodeFile(MusicUtils.buildCoverPath(song.albumPath));
        // contrast color
        final int background = MediaUtils.getDominantColor(bitmap);
        // Index 1 colours the title and every icon, index 0 the artist line.
        final int[] contrastColor = MediaUtils.getContrastColors(background);

        content.setImageViewBitmap(R.id.image, bitmap != null ? bitmap : drawableToBitmap(coverArt, 0.5f)); // avoid null bitmap
        content.setInt(R.id.root, "setBackgroundColor", background);
        // Shows pause while playing and play otherwise, matching what the play action toggles to.
        content.setImageViewBitmap(R.id.action_play_pause, drawableToBitmap(MediaUtils.tintDrawable(this, isPlaying() ? R.drawable.ic_pause_black_36dp : R.drawable.ic_play_arrow_black_36dp, contrastColor[1]), 1));
        content.setImageViewBitmap(R.id.action_prev, drawableToBitmap(MediaUtils.tintDrawable(this, R.drawable.ic_skip_previous_black_36dp, contrastColor[1]), 1));
        content.setImageViewBitmap(R.id.action_next, drawableToBitmap(MediaUtils.tintDrawable(this, R.drawable.ic_skip_next_black_36dp, contrastColor[1]), 1));
        content.setImageViewBitmap(R.id.action_quit, drawableToBitmap(MediaUtils.tintDrawable(this, R.drawable.ic_close_black_24dp, contrastColor[1]), 1));

        mContentBig.setImageViewBitmap(R.id.image, bitmap != null ? bitmap : drawableToBitmap(coverArt, 0.5f)); // avoid null bitmap
        mContentBig.setInt(R.id.root, "setBackgroundColor", background);
        mContentBig.setImageViewBitmap(R.id.action_play_pause, drawableToBitmap(MediaUtils.tintDrawable(this, isPlaying() ? R.drawable.ic_pause_black_36dp : R.drawable.ic_play_arrow_black_36dp, contrastColor[1]), 1));
        mContentBig.setImageViewBitmap(R.id.action_prev, drawableToBitmap(MediaUtils.tintDrawable(this, R.drawable.ic_skip_previous_black_36dp, contrastColor[1]), 1));
        mContentBig.setImageViewBitmap(R.id.action_next, drawableToBitmap(MediaUtils.tintDrawable(this, R.drawable.ic_skip_next_black_36dp, contrastColor[1]), 1));
        mContentBig.setImageViewBitmap(R.id.action_quit, drawableToBitmap(MediaUtils.tintDrawable(this, R.drawable.ic_close_black_24dp, contrastColor[1]), 1));

        // update Text
        if (song != null) {
            content.setTextViewText(R.id.title, song.title);
            content.setTextViewText(R.id.text, song.artist);
            content.setTextColor(R.id.title, contrastColor[1]);
            content.setTextColor(R.id.text, contrastColor[0]);
            mContentBig.setTextViewText(R.id.title, song.title);
            mContentBig.setTextViewText(R.id.text, song.artist);
            mContentBig.setTextColor(R.id.title, contrastColor[1]);
            mContentBig.setTextColor(R.id.text, contrastColor[0]);
        }


    }

    /**
     * Empty path for an empty list; otherwise the path at the clamped index, so a stale
     * currentIndex never reads past the end.
     */
    public static String getCurrentPath() {
        return currentPlaylist.getSongCount() == 0 ? "" : currentPlaylist.getSongAt(getCurrentIndex()).path;
    }

    /**
     * Largest element, e.g. {1, 4, 0.5} gives 4; the array must hold at least one element.
     */
    public float maxValue (float[] data) {
        float maxValue = data[0];
        for (int i = 1; i < data.length; i++) {
            if (maxValue < data[i])
                maxValue = data[i];
        }
        return maxValue;
    }

    /**
     * Stores the value unchecked; getCurrentIndex clamps it on read.
     */
    public void setCurrentIndex(int i) {
        Service_M.currentIndex = i;
    }

    public void seekTo(long pos) {
        getPlayer().seekTo(pos);
    }

    /**
     * Loads without starting playback; play must follow for sound.
     */
    public void loadFile(File file) {
        getPlayer().load(file);
    }

    /**
     * Clamps to 0 .. count − 1: with 3 songs an index of 5 reads as 2, and with no songs min gives
     * −1 and max lifts it to 0.
     */
    public static int getCurrentIndex() {
        return Math.max(Math.min(currentIndex, currentPlaylist.getSongCount() - 1), 0);
    }

    /**
     * Because the index is clamped when read, an index of 10 with 3 songs plays the last song.
     */
    public void playIndex(int index) {
        setCurrentIndex(index);
        playCurrent();
    }

    public Song getCurrentSong() {
        return currentPlaylist.getSongCount() == 0 ? null : getPlaylist().getSong(getCurrentIndex());
    }

    /**
     * True before the player is first created and whenever it holds no stream.
     */
    public boolean hasNoSource() {
        return player == null || player.stream == null;
    }

    /**
     * Creates the player on first use, so every playback method can call it without a null check.
     */
    public AudioPlayer getPlayer() {
        if (player == null) {
            player = new AudioPlayer();
        }
        return player;
    }

    /**
     * Asks for full focus on the music stream with focusListener, which then handles later losses
     * and gains.
     */
    public boolean requestAudioFocus() {
        return getAudioManager().requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    /**
     * Does nothing unless a file is loaded; otherwise starts the player, reports duration and
     * playing state and starts the progress loop.
     */
    public void play() {
        if (getPlayer().isLoaded()) {
            requestAudioFocus();
            getPlayer().play();
            sendDuration(getDuration());
            startProgressUpdates();
            sendIsPlaying(true);
        }
    }

    /**
     * Calls the player's release, ends the progress loop and reports not playing; loadCurrentFile,
     * code 106, quit and onDestroy use it.
     */
    public void pause() {
        getPlayer().release();
        stopProgressUpdates();
        sendIsPlaying(false);
    }

    /**
     * Calls the player's pause where the method above calls release; the play toggle, code 105 and
     * focus loss use this one.
     */
    public void stop() {
        getPlayer().pause();
        stopProgressUpdates();
        sendIsPlaying(false);
    }

    public long getProgress() {
        return getPlayer().getPosition();
    }

    public long getDuration() {
        return getPlayer().getDuration();
    }

    public boolean isPlaying() {
        return getPlayer().isPlaying();
    }

    public boolean isFinished() {
        return getPlayer().isFinished();
    }

    /**
     * Random mode picks any index; otherwise steps back one and wraps, e.g. with 4 songs index 0
     * goes to 3.
     */
    public void playPrevious() {
        if (playMode == 2)
            pickRandomIndex();
        else
            setCurrentIndex(getCurrentIndex() == 0 ? getPlaylist().getSongCount() - 1 : getCurrentIndex() - 1);
        playCurrent();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Each creation starts from an empty list titled with the now-playing string, then pushes
        // the saved effects to the native engine before any playback.
        currentPlaylist = new Playlist(getString(R.string.now_playing));
        applyEqualizerSettings();
        coverArt = MediaUtils.tintDrawable(this, R.drawable.blank, Color.parseColor("#616161"));
    }

    @Override
    public void onDestroy() {
        // Ends the progress updates, releases the player and gives the audio focus back.
        pause();
        getAudioManager().abandonAudioFocus(focusListener);
        super.onDestroy();
    }

    /**
     * Handles the notification buttons: play toggles between stop and play, pre and next step
     * through the list, and quit tells the client it finished, releases the player, gives up focus
     * and leaves the foreground. Other or missing actions do nothing.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getAction() != null) {
            switch (intent.getAction()) {
                case "play": {
                    if (isPlaying())
                        stop();
                    else
                        play();
                    // pre and next refresh the notification through playCurrent, but the toggle
                    // loads nothing, so it refreshes here.
                    updateNotification();
                    break;
                }
                case "pre": {
                    playPrevious();
                    break;
                }
                case "next": {
                    playNext();
                    break;
                }
                case "quit": {
                    sendFinished(true);
                    pause();
                    getAudioManager().abandonAudioFocus(focusListener);
                    stopForegroundNotification();
                    break;
                }
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Random mode picks any index; otherwise steps forward and wraps, e.g. with 4 songs index 3
     * goes to 0.
     */
    public void playNext() {
        if (playMode == 2)
            pickRandomIndex();
        else
            setCurrentIndex(getCurrentIndex() == getPlaylist().getSongCount() - 1 ? 0 : getCurrentIndex() + 1);
        playCurrent();
    }

    /**
     * The draw covers the whole list, so the same song can come again.
     */
    public void playRandom() {
        pickRandomIndex();
        playCurrent();
    }

    /**
     * Starts a song in a fixed order: load, play, send the full status, save the index in
     * settings, refresh the notification, so client, settings and notification all get the same
     * index.
     */
    public void playCurrent() {
        loadCurrentFile();
        play();
        sendStatus();
        PlayerSettings.getInstance(getApplicationContext()).setCurrentSongIndex(getCurrentIndex());
        updateNotification();
    }

    public void loadCurrentFile() {
        // A missing file leaves the player untouched, so play then acts on whatever was loaded
        // before.
        File file = new File(getCurrentPath());
        if (file.exists()) {
            // Releasing first frees the previous track and ends its progress loop before the new
            // file is loaded.
            pause();
            loadFile(file);
        }
    }

    /**
     * Leaves the index unchanged when the list is empty; otherwise picks from 0 to count − 1.
     */
    public void pickRandomIndex() {
        if (getPlaylist().getSongCount() > 0) {
            int n = getPlaylist().getSongCount();
            setCurrentIndex(new Random().nextInt(n));
        }
    }

    public void stopProgressUpdates() {
        paused = true;
        uiHandler.removeCallbacks(progressUpdater);
    }

    /**
     * Read by the progress loop to decide whether to post the next tick.
     */
    public boolean paused = false;

    /**
     * Clears paused before posting so the loop keeps going past its first tick.
     */
    public void startProgressUpdates() {
        paused = false;
        uiHandler.post(progressUpdater);
    }

    /**
     * Sends saved effects to the native engine: EQ preset 0 uses the user's sliders through
     * toEqualizerGains, 1 flat gains, 2 default levels; reverb preset 0 uses the user's values and
     * 1 to 5 fixed presets. Values are set first and enable flags last.
     */
    public void applyEqualizerSettings() {
        PlayerSettings settings = PlayerSettings.getInstance(getApplicationContext());
        int eqp = settings.getEqPreset();
        int rvp = settings.getReverb2Preset();
        float[] data1 = null;
        int[] data5 = null;
        switch(eqp) {
            default:
                break;
            case 2:
                data1 = PlayerSettings.defaultEqLevels;
                break;
            case 0:
                data1 = toEqualizerGains(settings.getEqProgress());
                break;
            case 1:
                data1 = PlayerSettings.flatGains;
                break;
        }
        switch(rvp) {
            default:
                break;
            case 0:
                data5 = settings.getReverb2Progress();
                break;
            case 1:
                data5 = PlayerSettings.presetValuesA;
                break;
            case 2:
                data5 = PlayerSettings.presetValuesB;
                break;
            case 3:
                data5 = PlayerSettings.presetValuesC;
                break;
            case 4:
                data5 = PlayerSettings.presetValuesD;
                break;
            case 5:
                data5 = PlayerSettings.presetValuesE;
                break;
        }
        // Initializes the native engine once per process; code 199 checks and sets the same flag.
        if (!Connector.initialized) {
            Connector.initialize();
            Connector.initialized=true;
        }
        // Auto level uses the largest band gain as the overall level; otherwise it is 100 divided
        // by the saved gain, at least 1, e.g. gain 50 gives 2 and gain 0 gives 100.
        Connector.NsetEQ(settings.isEqAutoLevel() ? maxValue(data1) : 100f / Math.max(1, settings.getEqGain()),
                data1, data1.length);
        Connector.NsetReverb2(data5[0], data5[1], data5[2], data5[3], data5[4], data5[5], data5[6], data5[7]);
        // The vocal cut slider is scaled down by ten, e.g. 7 gives 0.7.
        Connector.NsetKaraoke(((float) settings.getVocalCutProgress()) / 10f);
        // The speed slider is centred on 50, e.g. 60 gives 10 and 50 gives 0; the other two
        // parameters stay 0.
        float[] b = new float[] {settings.getSpeedProgress() - 50,0f,0f};
        Connector.NsetST(b[0],b[1],b[2]);

        Connector.NsetEQEnabled(settings.isEqEnabled());
        Connector.NsetReverb2Enabled(settings.isReverb2Enabled());
        Connector.NsetKaraokeEnabled(settings.isVocalCutEnabled());
        Connector.NsetSTEnabled(settings.isSpeedEnabled());
    }

    /**
     * Holds the service weakly, so the messenger that owns this handler does not keep a destroyed
     * service alive; messages arriving after that are dropped.
     */
    private static class ServiceHandler extends Handler {
        WeakReference<Service_M> owner;

        public ServiceHandler(Service_M service) {
            owner = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            Service_M service = owner.get();
            if (service == null)
                return;
            super.handleMessage(msg);

            // Codes up to 116 control playback and state, 199 to 207 the native effects; unknown
            // codes are ignored.
            switch (msg.what) {
                default:
                    break;
                case 0: { // register the client messenger
                    service.clientMessenger = msg.replyTo;
                    break;
                }
                case 1: { // replace the current playlist
                    final Bundle data = msg.getData();

                    // Lets the bundle unparcel the Playlist and its Song items with the app's
                    // class loader.
                    data.setClassLoader(Song.class.getClassLoader());
                    Playlist pl = data.getParcelable("");
                    if (pl != null) {
                        // currentIndex is kept and is clamped against the new list on its next
                        // read.
                        currentPlaylist = pl;
                    }
                    break;
                }
                // Query codes 100, 101, 102, 114 and 115 each answer with a message of the same
                // code.
                case 100: {
                    service.sendNullState(service.hasNoSource());
                    break;
                }
                case 101: {
                    service.sendIsPlaying(service.isPlaying());
                    break;
                }
                case 102:
                    service.sendFinished(service.isFinished());
                    break;
                // Loads a file sent as a Serializable without playing it.
                case 103: {
                    final Bundle data = msg.getData();
                    File file = (File) data.getSerializable("");
                    if (file != null) {
                        service.loadFile(file);
                    }
                    break;
                }
                case 104:
                    service.play();
                    service.updateNotification();
                    break;
                case 105:
                    service.stop();
                    service.updateNotification();
                    break;
                case 106:
                    service.pause();
                    break;
                case 107: {
                    final Bundle data = msg.getData();
                    long pos = data.getLong("");
                    service.seekTo(pos);
                    break;
                }
                case 110:
                    service.playNext();
                    break;
                case 111:
                    service.playPrevious();
                    break;
                case 112: {
                    final Bundle data = msg.getData();
                    int ix = data.getInt("");
                    service.playIndex(ix);
                    break;
                }
                case 113: {
                    final Bundle data = msg.getData();
                    int mode = data.getInt("");
                    // Any int is stored; values outside 0 to 2 step sequentially in playNext and
                    // playPrevious and start nothing when a track ends.
                    service.playMode = mode;
                    break;
                }
                case 114: {
                    service.sendSongIndex(service.getCurrentIndex());
                    break;
                }
                case 115: {
                    service.sendStatus();
                    break;
                }
                case 116: { // change the current index and load its file without playing
                    final Bundle data = msg.getData();
                    service.setCurrentIndex(data.getInt(""));
                    // The static path helper reads the index just set, clamped.
                    service.loadFile(new File(getCurrentPath()));
                    service.sendStatus();
                    service.updateNotification();
                    break;
                }




                case 199: // initialize the native audio engine
                    if (!Connector.initialized) {
                        Connector.initialize();
                        Connector.initialized=true;
                    }
                    break;


                case 200: {
                    final Bundle data = msg.getData();
                    float[] freqs = data.getFloatArray("b");
                    // Key a carries the overall level and key b the band gains.
                    Connector.NsetEQ(data.getFloat("a"), freqs, freqs.length);
                    break;
                }
                case 201: {
                    final Bundle data = msg.getData();
                    Connector.NsetEQEnabled(data.getBoolean(""));
                    break;
                }
                case 202: {
                    final Bundle data = msg.getData();
                    final int[] reverb = data.getIntArray("");
                    // Needs at least eight values, in the order applyEqualizerSettings passes
                    // them.
                    Connector.NsetReverb2(reverb[0], reverb[1], reverb[2], reverb[3], reverb[4], reverb[5], reverb[6], reverb[7]);
                    break;
                }
                case 203: {
                    final Bundle data = msg.getData();
                    Connector.NsetReverb2Enabled(data.getBoolean(""));
                    break;
                }
                case 204: {
                    final Bundle data = msg.getData();
                    Connector.NsetKaraoke(data.getFloat(""));
                    break;
                }
                case 205: {
                    final Bundle data = msg.getData();
                    Connector.NsetKaraokeEnabled(data.getBoolean(""));
                    break;
                }
                case 206: {
                    final Bundle data = msg.getData();
                    final float[] params = data.getFloatArray("");
                    // Three speed parameters, in the order applyEqualizerSettings builds them.
                    Connector.NsetST(params[0],params[1],params[2]);
                    break;
                }
                case 207: {
                    final Bundle data = msg.getData();
                    Connector.NsetSTEnabled(data.getBoolean(""));
                    break;
                }
            }
        }
    }

}
