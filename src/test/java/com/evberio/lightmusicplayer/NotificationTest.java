/*
 * Checks the playback service's notification after a song is tapped: the title, the artist, a
 * strongly red background with a matching text colour, and each button's effect on the service and
 * the activity. shown() builds the posted notification's small layout into real views, as the
 * shade would. tap() clicks a button there; Robolectric only records the service start this
 * causes, so tap() hands the recorded intent to the service itself and then lets the main looper
 * run.
 */
package com.evberio.lightmusicplayer;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evberio.lightmusicplayer.audio.MediaUtils;
import com.evberio.lightmusicplayer.model.Song;
import com.evberio.lightmusicplayer.mvp.activity.MainActivity;
import com.evberio.lightmusicplayer.mvp.service.Service_M;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    /** The notification's small layout as the shade shows it. */
    private static View shown() {
        Application app = RuntimeEnvironment.getApplication();
        // 1235 is the id the service posts under; null means no notification is posted.
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1235);
        // RemoteViews.apply inflates the remote layout into a view tree the test can read and
        // click.
        return n == null ? null : n.contentView.apply(app, null);
    }

    private static String title(View v) {
        return ((TextView) v.findViewById(R.id.title)).getText().toString();
    }

    /** Taps a button of the shown notification; the service gets the intent it starts. */
    private static void tap(Service_M service, int button) {
        Application app = RuntimeEnvironment.getApplication();
        while (shadowOf(app).getNextStartedService() != null) ;
        shown().findViewById(button).performClick();
        Intent intent = shadowOf(app).getNextStartedService();
        // Passes the intent to the service as the system would, with flags 0 and start id 1.
        service.onStartCommand(intent, 0, 1);
        // Lets the messages between service and activity run.
        PlayTest.idle(100);
    }

    @Test
    public void notificationShowsTheSongAndItsButtonsWork() {
        MainActivity activity = TestDevice.launchWithMusic();
        Service_M service = AppLauncher.running;
        List<Song> songs = activity.components.homeFragment.tracksFragment.getItems();
        int at = PlayTest.tapSong(activity, "Sunrise");

        View v = shown();
        assertEquals("Sunrise", title(v));
        assertEquals("Alpha", ((TextView) v.findViewById(R.id.text)).getText().toString());
        int background = ((ColorDrawable) v.findViewById(R.id.root).getBackground()).getColor();
        // The red channel is more than twice the green and the blue, so the background is strongly
        // red.
        assertTrue(Color.red(background) > 2 * Color.green(background) && Color.red(background) > 2 * Color.blue(background));
        // The title uses the second of the contrast colours computed from that background.
        assertEquals(MediaUtils.getContrastColors(background)[1], ((TextView) v.findViewById(R.id.title)).getCurrentTextColor());
        for (int button : new int[]{R.id.action_prev, R.id.action_play_pause, R.id.action_next, R.id.action_quit})
            assertNotNull(((ImageView) v.findViewById(button)).getDrawable());
        // The service runs in the foreground under the same id as the notification.
        assertEquals(1235, shadowOf(service).getLastForegroundNotificationId());

        tap(service, R.id.action_next);
        // Next wraps at the end of the list: from index 3 of 4 songs it goes to index 0.
        String next = songs.get((at + 1) % songs.size()).title;
        assertEquals(next, service.getCurrentSong().title);
        assertEquals(next, title(shown()));
        assertEquals(next, activity.components.nowPlayingFragment.playController.titleView.getText().toString());
        tap(service, R.id.action_prev);
        assertEquals("Sunrise", service.getCurrentSong().title);

        // Play/pause toggles; the activity's client mirrors the paused state.
        tap(service, R.id.action_play_pause);
        assertFalse(service.isPlaying());
        assertFalse(activity.playbackClient.isPlaying());
        tap(service, R.id.action_play_pause);
        assertTrue(service.isPlaying());

        // Quit stops playback, finishes the activity's client, leaves the foreground and removes
        // the notification, so shown() returns null.
        tap(service, R.id.action_quit);
        assertFalse(service.isPlaying());
        assertTrue(activity.playbackClient.isFinished());
        assertTrue(shadowOf(service).isForegroundStopped());
        assertNull(shown());
    }
}
