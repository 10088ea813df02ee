/*
 * Checks that the library and the playlists survive a relaunch through the music database. songs
 * builds a playlist by reading the tags of files given relative to the test storage. names reduces
 * a song list to sorted file names, so lists compare without regard to order or folder. The first
 * test adds a folder outside the scanned storage and a playlist, pauses the activity, deletes one
 * song file and launches again. The second saves three playlists, removes the middle one, saves
 * again and loads them back.
 */
package com.evberio.lightmusicplayer;

import androidx.test.platform.app.InstrumentationRegistry;

import com.evberio.lightmusicplayer.media.MusicDatabase;
import com.evberio.lightmusicplayer.media.MusicUtils;
import com.evberio.lightmusicplayer.model.Entry;
import com.evberio.lightmusicplayer.model.EntryList;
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

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    static final File STORAGE = TestDevice.STORAGE;

    static Playlist songs(String... names) {
        Playlist playlist = new Playlist();
        // Names are relative to STORAGE, for example "sub/river.mp3", and each file's tags become
        // one Song.
        for (String name : names) playlist.addSong(MusicUtils.readSongTags(new File(STORAGE, name)));
        return playlist;
    }

    static String names(List<Song> songs) {
        List<String> names = new ArrayList<>();
        // Only the file name is kept, so a song matches no matter which folder it lies in.
        for (Song song : songs) names.add(new File(song.path).getName());
        names.sort(null);
        return names.toString();
    }

    @Test
    public void libraryAndPlaylistsComeBackFromTheDatabase() throws IOException {
        MainActivity first = TestDevice.launchWithMusic();
        // a song from a folder outside the launch scan, and a playlist
        File outside = new File(STORAGE.getParentFile(), "outside/dawn.mp3");
        // Clears what an earlier run left, since Files.copy without REPLACE_EXISTING fails when
        // the target exists.
        TestDevice.delete(outside.getParentFile().toPath());
        outside.getParentFile().mkdirs();
        Files.copy(new File(STORAGE, "sunrise.mp3").toPath(), outside.toPath());
        MainPresenter presenter = ReflectionHelpers.getField(first, "presenter");
        // Adds the outside folder to the library; the scan this starts is awaited on the next
        // line.
        presenter.addFiles(new String[]{outside.getParent()}, false);
        AppLauncher.waitForScan(first);
        presenter.addPlaylistItem(new Entry("Mix", songs("sunrise.mp3", "sub/river.mp3")));
        // The next launch gets the library and playlists that the first activity had when paused.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(first);

        // With river.mp3 gone before the relaunch, the expected lists show it dropped from the
        // library and from Mix, while dawn.mp3 stays although the relaunch scans only STORAGE.
        new File(STORAGE, "sub/river.mp3").delete();
        MainActivity next = AppLauncher.launch(STORAGE);
        assertEquals("[dawn.mp3, moon.mp3, sunrise.mp3, wind.m4a]", names(next.components.homeFragment.tracksFragment.getItems()));
        List<Entry> entries = next.components.homeFragment.playlistsFragment.getItems();
        assertEquals(2, entries.size());
        // Mix follows the first entry of the list, so it sits at index 1.
        assertEquals("Mix", entries.get(1).name);
        assertEquals("[sunrise.mp3]", names(entries.get(1).playlist.songs));
    }

    @Test
    public void playlistsKeepTheirSongsWhenAnEarlierOneIsRemoved() {
        TestDevice.reset();
        MusicDatabase db = MusicDatabase.getInstance(RuntimeEnvironment.getApplication());
        EntryList saved = new EntryList("");
        saved.add(new Entry("A", songs("moon.mp3")));
        saved.add(new Entry("B", songs("sunrise.mp3")));
        saved.add(new Entry("C", songs("sub/river.mp3", "sub/wind.m4a")));
        db.savePlaylists(saved);
        // Removing B, the middle entry, and saving again must leave C with its own songs rather
        // than B's.
        saved.remove(1);
        db.savePlaylists(saved);

        EntryList loaded = new EntryList("");
        db.loadPlaylists(loaded);
        assertEquals(2, loaded.size());
        assertEquals("A[moon.mp3] C[river.mp3, wind.m4a]", loaded.get(0).name + names(loaded.get(0).playlist.songs)
                + " " + loaded.get(1).name + names(loaded.get(1).playlist.songs));
    }
}
