/*
 * Checks playing from the songs list and driving playback from the now-playing panel. Tapping a
 * song makes the whole list the "Now playing" playlist, which the service plays. The panel shows
 * the song's title, artist, length and album art, and its buttons toggle, skip, seek and cycle the
 * playback order. idle advances the main looper's clock, so messages between service and activity
 * and any timed steps run. tapSong is also used by NotificationTest.
 */
package com.evberio.lightmusicplayer;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.SeekBar;

import com.evberio.lightmusicplayer.audio.PlayerSettings;
import com.evberio.lightmusicplayer.model.Song;
import com.evberio.lightmusicplayer.mvp.activity.MainActivity;
import com.evberio.lightmusicplayer.mvp.presenter.MainPresenter;
import com.evberio.lightmusicplayer.mvp.service.Service_M;
import com.evberio.lightmusicplayer.ui.view.player.PlayController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayTest {

    static void idle(long ms) {
        // Moves the paused main looper's clock ahead by ms, running everything that falls due on
        // the way.
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    /** Taps the row of the given title in the songs list; returns its index there. */
    static int tapSong(MainActivity activity, String title) {
        List<Song> songs = activity.components.homeFragment.tracksFragment.getItems();
        int i = 0;
        while (!songs.get(i).title.equals(title)) i++;
        RecyclerView list = ReflectionHelpers.getField(activity.components.homeFragment.tracksFragment, "recyclerView");
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so the song
        // must be within the laid-out rows.
        list.findViewHolderForAdapterPosition(i).itemView.performClick();
        idle(100);
        return i;
    }

    @Test
    public void tappedSongPlaysAndThePanelDrivesIt() {
        MainActivity activity = TestDevice.launchWithMusic();
        Service_M service = AppLauncher.running;
        List<Song> songs = activity.components.homeFragment.tracksFragment.getItems();
        int at = tapSong(activity, "Sunrise");

        MainPresenter presenter = ReflectionHelpers.getField(activity, "presenter");
        assertEquals("Now playing", presenter.getPlaylists().get(0).name);
        // Now playing holds the whole list, in the same order.
        assertEquals(songs, presenter.getPlaylists().get(0).playlist.songs);
        assertEquals(songs.size(), Service_M.currentPlaylist.getSongCount());
        assertEquals("Sunrise", service.getCurrentSong().title);
        assertTrue(service.isPlaying());
        assertTrue(activity.playbackClient.isPlaying());

        PlayController panel = activity.components.nowPlayingFragment.playController;
        assertEquals("Sunrise", panel.titleView.getText().toString());
        assertEquals("Alpha", panel.subtitleView.getText().toString());
        // The length shows as 0:01 and the seek bar's maximum is 1, matching it.
        assertEquals("0:01", panel.totalTimeView.getText().toString());
        assertEquals(1, panel.seekBar.getMax());
        assertTrue(activity.components.nowPlayingFragment.albumView.getDrawable() instanceof BitmapDrawable);

        panel.playButton.performClick();
        idle(100);
        assertFalse(service.isPlaying());
        assertFalse(activity.playbackClient.isPlaying());
        panel.playButton.performClick();
        idle(100);
        assertTrue(service.isPlaying());

        panel.nextButton.performClick();
        idle(100);
        assertEquals(songs.get((at + 1) % songs.size()).title, panel.titleView.getText().toString());
        panel.prevButton.performClick();
        idle(100);
        assertEquals("Sunrise", service.getCurrentSong().title);

        // Lets playback advance 400 ms so the seek back has something to undo.
        idle(400);
        // The listener is read by reflection because SeekBar has no getter for it.
        SeekBar.OnSeekBarChangeListener drag = ReflectionHelpers.getField(panel.seekBar, "mOnSeekBarChangeListener");
        drag.onStartTrackingTouch(panel.seekBar);
        panel.seekBar.setProgress(0);
        // Start, move and stop are called in the order a drag produces; progress below 400
        // afterwards shows the seek reached the service.
        drag.onStopTrackingTouch(panel.seekBar);
        idle(10);
        assertTrue(service.getProgress() < 400);

        // The order button cycles repeat one (0) -> next (1) -> random (2), saved and sent to the service.
        for (int i = 0; i < 3; i++) {
            int before = service.playMode;
            panel.orderButton.performClick();
            idle(10);
            // Each press moves the mode one step modulo 3, so from 2 it goes back to 0, and the
            // value is saved in PlayerSettings as well.
            assertEquals((before + 1) % 3, service.playMode);
            assertEquals(service.playMode, PlayerSettings.getInstance(activity).getPlaybackOrder());
        }
        // Presses on until the order is back at 0, repeat one.
        while (service.playMode != 0) {
            panel.orderButton.performClick();
            idle(10);
        }
        tapSong(activity, "Sunrise");
        // Sunrise lasts one second, so after 1000 ms under repeat one it is still the current song
        // and still playing.
        idle(1000);
        assertEquals("Sunrise", service.getCurrentSong().title);
        assertTrue(service.isPlaying());
        // One press sets the order to next, so when the song ends playback moves on to the
        // following song and keeps playing.
        panel.orderButton.performClick();
        idle(1000);
        assertEquals(songs.get((at + 1) % songs.size()).title, service.getCurrentSong().title);
        assertEquals(service.getCurrentSong().title, panel.titleView.getText().toString());
        assertTrue(service.isPlaying());
    }
}
