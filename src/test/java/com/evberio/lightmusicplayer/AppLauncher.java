package com.evberio.lightmusicplayer;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.evberio.lightmusicplayer.model.Song;
import com.evberio.lightmusicplayer.mvp.PlaylistPresenter;
import com.evberio.lightmusicplayer.mvp.activity.MainActivity;
import com.evberio.lightmusicplayer.mvp.presenter.MainPresenter;
import com.evberio.lightmusicplayer.mvp.service.Service_M;

import org.jaudiotagger.audio.AudioFileIO;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a start: what Android does on a device, done here by Robolectric. The folder
 * in -Dmusic.dir becomes the device's storage, the app's own MainActivity is created through its
 * lifecycle, the real Service_M is bound to it, and the songs the main screen lists are printed.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    /**
     * Keeps the last started service strongly reachable while the app holds it only weakly.
     */
    static Service_M running;

    /**
     * The exit code is 0 only when start passes, so a shell can test the result.
     */
    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(AppLauncher.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() {
        // Without -Dmusic.dir, the folder "music" in the working directory is used.
        MainActivity activity = launch(new File(System.getProperty("music.dir", "music")));
        System.out.println("Songs:");
        for (Song song : activity.components.homeFragment.tracksFragment.getItems()) {
            System.out.println("  " + song.title + " - " + song.artist + " (" + song.album + ")  " + song.path);
        }
    }

    /** Starts the app on a device whose storage is the given folder, and waits for its first scan. */
    public static MainActivity launch(File storage) {
        // Made absolute so the storage does not depend on the working directory.
        ShadowEnvironment.setExternalStorageDirectory(storage.getAbsoluteFile().toPath());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The platform decodes the audio: it is told each file's length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            try {
                // jaudiotagger gives the length in whole seconds, and MediaInfo wants ms: 215 s
                // becomes 215000. The 0 means no preparation delay.
                int seconds = AudioFileIO.read(new File((String) ReflectionHelpers.getField(source, "dataSource"))).getAudioHeader().getTrackLength();
                return new ShadowMediaPlayer.MediaInfo(seconds * 1000, 0);
            } catch (Exception e) {
                // A file jaudiotagger cannot read gets no media info.
                return null;
            }
        });
        // The host holds the running service, as Android does; the app reaches it only weakly.
        Service_M service = running = Robolectric.buildService(Service_M.class).create().get();
        // Binding to Service_M then returns this service's binder instead of creating another
        // service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, Service_M.class), service.onBind(new Intent(app, Service_M.class)));
        // setup takes the activity through create, start, resume and visible.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForScan(activity);
        return activity;
    }

    /** Lets the main looper run until no scan is going on. */
    public static void waitForScan(MainActivity activity) {
        // Capped at 30 s, so a scan that never ends cannot hang the run.
        long end = System.currentTimeMillis() + 30000;
        do {
            // Each round advances the main looper clock by 100 ms and runs what falls due.
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        } while (((MainPresenter) ReflectionHelpers.getField(activity, "presenter")).isScanning() && System.currentTimeMillis() < end);
        // Runs whatever the end of the scan posted.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
