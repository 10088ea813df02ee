/*
 * Checks Service_M's playback rules under Robolectric: how the index wraps and is clamped, how
 * AudioPlayer releases streams, how audio focus is handled, the range of random picks, the
 * Messenger reply codes, how equaliser sliders map to gains, and the contrast text colours. Most
 * tests start from the service helper. It resets the test device and writes a new queue into the
 * static currentPlaylist and currentIndex, which every Service_M instance shares. A path is only
 * playable after ShadowMediaPlayer media info has been registered for it, so tests that play
 * register that info first.
 */
package com.evberio.lightmusicplayer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.graphics.ColorUtils;

import com.evberio.lightmusicplayer.audio.MediaUtils;
import com.evberio.lightmusicplayer.model.AudioPlayer;
import com.evberio.lightmusicplayer.model.Playlist;
import com.evberio.lightmusicplayer.model.Song;
import com.evberio.lightmusicplayer.mvp.service.Service_M;
import com.evberio.lightmusicplayer.stream.AudioStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlaybackRulesTest {

    /** A started service whose queue holds the given files (missing ones are skipped when played). */
    private static Service_M service(String... files) {
        // Because the queue and index are static, each call replaces whatever an earlier test left
        // there, and sets them only after the service has been created.
        TestDevice.reset();
        Service_M service = Robolectric.buildService(Service_M.class).create().get();
        Playlist queue = new Playlist();
        for (String f : files)
            queue.addSong(new Song(new File(TestDevice.STORAGE, f).getPath(), f, "", "", "", (short) 0, (short) 1, "", "", 0));
        Service_M.currentPlaylist = queue;
        Service_M.currentIndex = 0;
        return service;
    }

    @Test
    public void nextAndPreviousWrapAtBothEnds() {
        Service_M service = service("a", "b", "c");
        // The wrap expectations below are written for playMode 1, set before any move.
        service.playMode = 1;
        service.setCurrentIndex(2);
        // Trace over three songs: next from index 2 wraps to 0, previous from 0 wraps to 2, then
        // plain steps go 2 → 1 → 2.
        service.playNext();
        assertEquals(0, Service_M.currentIndex);
        service.playPrevious();
        assertEquals(2, Service_M.currentIndex);
        service.playPrevious();
        assertEquals(1, Service_M.currentIndex);
        service.playNext();
        assertEquals(2, Service_M.currentIndex);
    }

    @Test
    public void aQueueThatShrankUnderTheIndexPlaysItsLastSong() {
        Service_M service = service("a", "b", "c");
        Service_M.currentIndex = 2;
        // After the removal the queue holds two songs but the index is still 2, which is out of
        // range. The expected fallback is the last song, "b" at index 1.
        Service_M.currentPlaylist.removeSong(2);
        service.playCurrent();
        assertEquals(new File(TestDevice.STORAGE, "b").getPath(), Service_M.getCurrentPath());
    }

    @Test
    public void loadingAFileReleasesTheStreamBeforeIt() throws IOException {
        TestDevice.reset();
        File moon = new File(TestDevice.STORAGE, "moon.mp3"), sunrise = new File(TestDevice.STORAGE, "sunrise.mp3");
        // MediaInfo(1000, 0) gives each file a 1000 ms duration and no preparation delay. Without
        // registered info the shadow player cannot open the path.
        for (File f : new File[]{moon, sunrise})
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        AudioPlayer player = new AudioPlayer();
        player.load(moon);
        AudioStream first = player.stream;
        player.load(sunrise);
        // released is a private flag, so it is read by reflection. Loading a second file must
        // release the first file's stream.
        assertTrue((Boolean) ReflectionHelpers.getField(first, "released"));
        // A file that fails to open leaves nothing loaded, not the stream before it.
        AudioStream second = player.stream;
        // addException makes opening moon throw. The failed load must still release the stream
        // that was loaded before it.
        ShadowMediaPlayer.addException(DataSource.toDataSource(moon.getPath()), new IOException("unreadable"));
        player.load(moon);
        assertTrue((Boolean) ReflectionHelpers.getField(second, "released"));
        assertFalse(player.isLoaded());
    }

    @Test
    public void focusLossAndDestroyStopPlaybackAndDestroyGivesFocusBack() {
        Service_M service = service("moon.mp3");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Service_M.getCurrentPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        service.playIndex(0);
        assertTrue(service.isPlaying());
        // The listener is taken from the service's last focus request, so the test can deliver
        // focus changes the way the system would.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(service.isPlaying());
        // Gaining focus again after a permanent loss must not resume playback.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertFalse(service.isPlaying());

        // Playback is restarted so that onDestroy runs from a playing state. It must drop the
        // source and abandon the same listener it requested with.
        service.play();
        service.onDestroy();
        assertTrue(service.hasNoSource());
        assertSame(focus, shadowOf(audio).getLastAbandonedAudioFocusListener());
    }

    @Test
    public void randomPickCoversTheWholeQueueAndNoMore() {
        Service_M service = service("a", "b", "c", "d");
        Set<Integer> picked = new TreeSet<>();
        // Four indices and 200 draws: the chance that a given index is never drawn is about 4 ×
        // (3/4)^200, which is negligible. A sorted set equal to [0, 1, 2, 3] also shows that no
        // pick fell outside the queue.
        for (int i = 0; i < 200; i++) {
            service.pickRandomIndex();
            picked.add(Service_M.currentIndex);
        }
        assertEquals("[0, 1, 2, 3]", picked.toString());
    }

    @Test
    public void clientGetsEachReplyUnderItsCode() throws RemoteException {
        Service_M service = service("moon.mp3");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Service_M.getCurrentPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        final Map<Integer, Bundle> replies = new HashMap<>();
        // The map keeps only the latest Bundle for each what code. The second half of the test
        // relies on later replies replacing earlier ones.
        Messenger client = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                replies.put(msg.what, msg.getData());
            }
        });
        Messenger messenger = new Messenger(service.onBind(new Intent(RuntimeEnvironment.getApplication(), Service_M.class)));
        // Code 0 carries replyTo. It is sent before any request so the service has a client to
        // answer.
        Message register = Message.obtain(null, 0);
        register.replyTo = client;
        messenger.send(register);
        for (int code : new int[]{100, 101, 102, 114, 115})
            messenger.send(Message.obtain(null, code));
        // Running the looper delivers the queued requests and the service's replies before they
        // are read.
        PlayTest.idle(10);
        // Single-value replies are read under the empty key. The status reply (115) uses named
        // keys instead.
        assertTrue(replies.get(100).getBoolean(""));
        assertFalse(replies.get(101).getBoolean(""));
        assertTrue(replies.get(102).getBoolean(""));
        assertEquals(0, replies.get(114).getInt(""));
        assertTrue(replies.get(115).getBoolean("is_null"));

        // Code 112 carries the index to play under the empty key. After idling, 109 reports the
        // registered 1000 ms duration, 108 reports 500, and the status bundle becomes non-null and
        // playing.
        Message play = Message.obtain(null, 112);
        play.getData().putInt("", 0);
        messenger.send(play);
        PlayTest.idle(600);
        assertTrue(replies.get(101).getBoolean(""));
        assertEquals(1000, replies.get(109).getLong(""));
        assertEquals(500, replies.get(108).getLong(""));
        Bundle status = replies.get(115);
        assertFalse(status.getBoolean("is_null"));
        assertEquals(1000, status.getLong("duration"));
        assertTrue(status.getBoolean("is_playing"));
        assertFalse(status.getBoolean("is_finish"));
        assertEquals(0, status.getInt("song_index"));
    }

    @Test
    public void equaliserSlidersMapToGainsAroundSeven() {
        // The expected gains fit s − 6 for sliders at 7 or above and 1/(8 − s) below 7. For
        // example, 10 → 4, 7 → 1, 5 → 1/3 and 0 → 1/8.
        float[] gains = new Service_M().toEqualizerGains(new int[]{10, 8, 7, 6, 5, 0});
        assertArrayEquals(new float[]{4, 2, 1, 1 / 2f, 1 / 3f, 1 / 8f}, gains, 1e-6f);
    }

    @Test
    public void contrastColoursAreSecondaryThenPrimaryText() {
        // A transparent background yields gray for both entries. Element 0 is the secondary text
        // colour and element 1 the primary.
        assertArrayEquals(new int[]{Color.GRAY, Color.GRAY}, MediaUtils.getContrastColors(Color.TRANSPARENT));
        // A dark background takes white text, a light one black text.
        int[][] cases = {{0xFF1A237E, Color.WHITE}, {0xFFFFEB3B, Color.BLACK}};
        for (int[] c : cases) {
            int[] text = MediaUtils.getContrastColors(c[0]);
            // Only the RGB is compared, because the two entries differ in alpha.
            assertEquals(c[1] & 0xFFFFFF, text[0] & 0xFFFFFF);
            assertEquals(c[1] & 0xFFFFFF, text[1] & 0xFFFFFF);
            // The secondary colour must reach a contrast of at least 3.0 and the primary at least
            // 4.5. The secondary must also be the more transparent of the two.
            assertTrue(ColorUtils.calculateContrast(text[0], c[0]) >= 3.0);
            assertTrue(ColorUtils.calculateContrast(text[1], c[0]) >= 4.5);
            assertTrue(Color.alpha(text[0]) < Color.alpha(text[1]));
        }
    }
}
