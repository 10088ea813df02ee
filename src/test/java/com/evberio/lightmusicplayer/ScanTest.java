/*
 * Checks library scanning. It covers the launch scan, the "scan from" folder chooser, the refresh
 * button, the refusal of a second scan while one runs, and paths that are empty, missing or plain
 * files. It also checks breadth-first order, file-descriptor use when reading an m4a, and cover
 * caching per album. The titles helper sorts the track titles so that assertions about content do
 * not depend on scan order. scanGoesBreadthFirst instead reads the library playlist, in order, by
 * reflection. copy adds files under the shared STORAGE folder, creating folders as needed.
 */
package com.evberio.lightmusicplayer;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.evberio.lightmusicplayer.audio.MediaUtils;
import com.evberio.lightmusicplayer.audio.PlayerSettings;
import com.evberio.lightmusicplayer.media.MusicUtils;
import com.evberio.lightmusicplayer.model.Playlist;
import com.evberio.lightmusicplayer.model.Song;
import com.evberio.lightmusicplayer.mvp.activity.MainActivity;
import com.evberio.lightmusicplayer.mvp.presenter.MainPresenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {
    static final File STORAGE = TestDevice.STORAGE;

    static String titles(MainActivity activity) {
        List<String> titles = new ArrayList<>();
        for (Song song : activity.components.homeFragment.tracksFragment.getItems()) titles.add(song.title);
        // Sorting keeps duplicates, so two copies of one song show as two identical titles.
        titles.sort(null);
        return titles.toString();
    }

    static void copy(String from, String to) throws IOException {
        File target = new File(STORAGE, to);
        target.getParentFile().mkdirs();
        // Files.copy throws if the target already exists, so each test copies to names not yet
        // present.
        Files.copy(new File(STORAGE, from).toPath(), target.toPath());
    }

    @Test
    public void launchMenuScanFromAndRefreshButtonScan() throws IOException {
        MainActivity activity = TestDevice.launchWithMusic();
        assertEquals(3, activity.components.homeFragment.artistsFragment.getItems().size());
        // one cached cover per album with art; rows in db1
        assertEquals(3, new File(PlayerSettings.musicDirectory).list().length);
        // The database file is opened read-only from outside the app to count the stored rows, and
        // closed before the test goes on.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("db1").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(4, DatabaseUtils.queryNumEntries(db, "songs"));
        db.close();

        // menu "scan from": the folder chooser (tag "scan") opens at the storage; "sub" is chosen
        activity.onOptionsItemSelected(activity.toolbar.getMenu().findItem(R.id.scan_from));
        shadowOf(Looper.getMainLooper()).idle();
        MaterialDialog chooser = (MaterialDialog) ((android.support.v4.app.DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("scan")).getDialog();
        RecyclerView folders = chooser.getRecyclerView();
        // Measuring and laying out the list makes it create view holders. Without that,
        // findViewHolderForAdapterPosition finds none to click.
        folders.measure(0, 0);
        folders.layout(0, 0, 300, 600);
        folders.findViewHolderForAdapterPosition(chooser.getItems().indexOf("sub")).itemView.performClick();
        chooser.getActionButton(DialogAction.POSITIVE).performClick();
        // The rotate animator runs while a scan is in progress, and waitForScan returns once it
        // has stopped.
        assertTrue(MediaUtils.getRotateAnimator().isRunning());
        AppLauncher.waitForScan(activity);
        assertFalse(MediaUtils.getRotateAnimator().isRunning());
        // Scanning "sub" alone replaces the library with that folder's two songs and two artists.
        assertEquals("[River, Wind]", titles(activity));
        assertEquals(2, activity.components.homeFragment.artistsFragment.getItems().size());

        // the refresh button rescans the scan folders and adds what is new
        copy("sunrise.mp3", "new/dawn.mp3");
        activity.refreshButton.performClick();
        assertTrue(MediaUtils.getRotateAnimator().isRunning());
        AppLauncher.waitForScan(activity);
        // dawn.mp3 is a copy of sunrise, so the rescan yields a second Sunrise alongside the whole
        // storage's songs.
        assertEquals("[Moon, River, Sunrise, Sunrise, Wind]", titles(activity));
    }

    @Test
    public void scanRefusesASecondScanAndSkipsWhatItCannotRead() throws IOException {
        MainActivity activity = TestDevice.launchWithMusic();
        MainPresenter presenter = ReflectionHelpers.getField(activity, "presenter");
        Object library = ReflectionHelpers.getField(presenter, "library");
        copy("sunrise.mp3", "late.mp3");
        new File(STORAGE, "empty").mkdir();

        // while a scan runs, the refresh button's scan is refused and the button stops
        ReflectionHelpers.setField(library, "scanning", true);
        activity.refreshButton.performClick();
        ReflectionHelpers.setField(library, "scanning", false);
        AppLauncher.waitForScan(activity);
        assertFalse(MediaUtils.getRotateAnimator().isRunning());
        assertEquals("[Moon, River, Sunrise, Wind]", titles(activity));

        // nothing to find (an empty folder, a missing one, a file): the library stays, though it was to be replaced
        presenter.addFiles(new String[]{STORAGE + "/empty", STORAGE + "/missing", STORAGE + "/moon.mp3"}, true);
        AppLauncher.waitForScan(activity);
        assertEquals("[Moon, River, Sunrise, Wind]", titles(activity));

        // unreadable paths are skipped, the readable folder is scanned
        presenter.addFiles(new String[]{STORAGE + "/missing", STORAGE + "/sub"}, true);
        AppLauncher.waitForScan(activity);
        assertEquals("[River, Wind]", titles(activity));
    }

    @Test
    public void scanGoesBreadthFirst() throws IOException {
        // The reset gives a fresh storage. Two copies sit one folder deep (p, r) and two sit two
        // deep (p/q, r/s).
        TestDevice.reset();
        copy("moon.mp3", "p/mid1.mp3");
        copy("moon.mp3", "p/q/deep1.mp3");
        copy("moon.mp3", "r/mid2.mp3");
        copy("moon.mp3", "r/s/deep2.mp3");
        MainActivity activity = AppLauncher.launch(STORAGE);
        Playlist library = ReflectionHelpers.getField(ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "presenter"), "library"), "library");
        List<String> names = new ArrayList<>();
        for (Song song : library.songs) names.add(new File(song.path).getName());
        // The four copies plus the device's four files make eight songs.
        assertEquals(8, names.size());
        // Every file one folder deep must come before every file two deep. The names list is the
        // failure message.
        assertTrue(names.toString(), Math.max(names.indexOf("mid1.mp3"), names.indexOf("mid2.mp3")) < Math.min(names.indexOf("deep1.mp3"), names.indexOf("deep2.mp3")));
    }

    @Test
    public void readingTheTagsAndArtOfAnM4aLeavesNoFileOpen() {
        TestDevice.reset();
        File wind = new File(STORAGE, "sub/wind.m4a");
        // Counts this process's open file descriptors by listing /proc/self/fd.
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 20; i++) {
            MusicUtils.readSongTags(wind);
            MediaUtils.readArtwork(wind.getPath());
        }
        // Twenty rounds of tags plus art would leave around forty descriptors if each read kept
        // one open, so a margin of 10 catches any per-read leak.
        assertTrue(new File("/proc/self/fd").list().length < open + 10);
    }

    @Test
    public void coverIsDecodedOncePerAlbum() {
        TestDevice.launchWithMusic();
        // sunrise carries the album's cover, moon (same album artist and album) none
        Playlist playlist = new Playlist();
        // sunrise is imported first, so its cover is decoded and cached. moon, from the same
        // album, is then expected to reuse that cover path.
        MusicUtils.importSong(new File(STORAGE, "sunrise.mp3"), playlist);
        MusicUtils.importSong(new File(STORAGE, "moon.mp3"), playlist);
        String cover = playlist.getSong(0).albumPath;
        assertNotEquals("", cover);
        assertEquals(cover, playlist.getSong(1).albumPath);
        // albumPath is relative to the cover directory, so the cached file is checked under
        // PlayerSettings.musicDirectory.
        assertTrue(new File(PlayerSettings.musicDirectory + cover).isFile());
    }
}
