/*
 * Checks what a start of the main activity shows and sets up. The first test lists the songs of a
 * start with music. The second saves a theme colour and a playback order and hands Robolectric's
 * bindService a service built by hand, so the test can read that service's fields after the start.
 * It then checks that the colour is applied, that storage permission is requested and that
 * activity and service have exchanged their first messages.
 */
package com.evberio.lightmusicplayer;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.TabLayout;

import com.evberio.lightmusicplayer.model.Song;
import com.evberio.lightmusicplayer.mvp.activity.MainActivity;
import com.evberio.lightmusicplayer.mvp.service.Service_M;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void startListsTheScannedSongs() {
        MainActivity activity = TestDevice.launchWithMusic();
        List<String> titles = new ArrayList<>();
        for (Song song : activity.components.homeFragment.tracksFragment.getItems()) titles.add(song.title);
        // Sorting keeps the check independent of the order in which the list holds the songs.
        titles.sort(null);
        assertEquals("[Moon, River, Sunrise, Wind]", titles.toString());
    }

    /** A first start on a device that has not granted storage yet, with a theme colour and order saved. */
    @Test
    public void startShowsSavedThemeAsksStorageAndSyncsWithService() {
        TestDevice.reset();
        Application app = RuntimeEnvironment.getApplication();
        // commit writes at once, so the settings are in place before the activity reads them;
        // order 2 is random in the cycle PlayTest checks.
        app.getSharedPreferences("conf", 0).edit().putInt("THEME_COLOR", 0xff8bc34a).putInt("PLAYBACK_ORDER", 2).commit();
        Service_M service = Robolectric.buildService(Service_M.class).create().get();
        // Any bindService for Service_M now gets this instance's binder, so the activity talks to
        // the service the test holds rather than to a new one.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, Service_M.class), service.onBind(null));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The start's library scan is awaited before anything is checked.
        AppLauncher.waitForScan(activity);

        // The saved colour reaches both the action bar area and the search button's tint.
        assertEquals(0xff8bc34a, ((ColorDrawable) activity.actionBarArea.getBackground()).getColor());
        assertEquals(0xff8bc34a, activity.components.homeFragment.searchButton.getBackgroundTintList().getDefaultColor());
        assertTrue(activity.toolbar.isShown() && activity.refreshButton.isShown() && activity.components.homeFragment.searchButton.isShown()
                && activity.components.nowPlayingFragment.playController.isShown());
        TabLayout tabs = activity.components.homeFragment.tabs;
        assertEquals("Songs Artists Playlists", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText() + " " + tabs.getTabAt(2).getText());
        // The storage permission is among the permissions in the last request the activity made.
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));

        // Besides binding, the activity starts the service.
        assertEquals(Service_M.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        // code 0: the activity's reply messenger is the service's client
        assertSame(ReflectionHelpers.getField(activity, "replyMessenger"), ReflectionHelpers.getField(service, "clientMessenger"));
        // code 113 pushed the saved order; the code 115 snapshot came back into the client
        assertEquals(2, service.playMode);
        // A nonzero duration shows that the snapshot carried real data; it must equal the
        // service's own.
        assertNotEquals(0, activity.playbackClient.getDuration());
        assertEquals(service.getDuration(), activity.playbackClient.getDuration());
        // Starting the app does not start playback.
        assertFalse(service.isPlaying());
    }
}
