/*
 * Robolectric tests of deleting songs from the device through the selection bar. Each test selects
 * rows with the ListUi helpers, picks del_from_sd and confirms. It then checks the toast's error
 * count, the files left in storage and what the library pages list. The third test deletes through
 * a playlist that a second launch reads back, and checks that the library also drops the song.
 */
package com.evberio.lightmusicplayer;

import androidx.test.platform.app.InstrumentationRegistry;

import com.evberio.lightmusicplayer.model.Artist;
import com.evberio.lightmusicplayer.model.Entry;
import com.evberio.lightmusicplayer.model.Song;
import com.evberio.lightmusicplayer.mvp.fragment.TracksFragment;
import com.evberio.lightmusicplayer.mvp.activity.MainActivity;
import com.evberio.lightmusicplayer.mvp.presenter.MainPresenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;
import java.util.TreeSet;

import static com.evberio.lightmusicplayer.ListUi.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class DeleteTest {

    @Test
    public void deleteFromDeviceRemovesTheFilesAndTheSongs() {
        MainActivity a = TestDevice.launchWithMusic();
        TracksFragment songs = a.components.homeFragment.tracksFragment;
        longPress(row(songs, indexOf(songs.getItems(), "Moon")));
        tap(row(songs, indexOf(songs.getItems(), "River")));
        barItem(a, R.id.del_from_sd);
        ok(a);
        // The toast gives the count of failed deletions before "errors"; here both files were
        // deleted.
        assertEquals("0errors", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(TestDevice.STORAGE, "moon.mp3").exists());
        assertFalse(new File(TestDevice.STORAGE, "sub/river.mp3").exists());
        assertFalse(a.cab.isActive());
        assertEquals("[Sunrise, Wind]", titles(songs.getItems()).toString());
        TreeSet<String> artists = new TreeSet<>();
        for (Artist artist : a.components.homeFragment.artistsFragment.getItems()) artists.add(artist.name);
        // A sorted set makes the artist check independent of list order.
        assertEquals("[Alpha, Gamma]", artists.toString());
    }

    @Test
    public void filesThatCannotBeDeletedAreCountedAndKept() {
        MainActivity a = TestDevice.launchWithMusic();
        tap(row(a.components.homeFragment.artistsFragment, indexOf(a.components.homeFragment.artistsFragment.getItems(), "Alpha")));
        longPress(row(a.components.albumsFragment, "albumRecycler", 0)); // First: Moon and Sunrise
        // Removing the file before the delete runs makes one of the two deletions fail.
        new File(TestDevice.STORAGE, "moon.mp3").delete(); // gone before the delete runs
        barItem(a, R.id.del_from_sd);
        ok(a);
        assertEquals("1errors", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(TestDevice.STORAGE, "sunrise.mp3").exists());
        // Moon stays in the library because its deletion failed, while Sunrise, which was deleted,
        // is gone.
        assertEquals("[Moon, River, Wind]", titles(a.components.homeFragment.tracksFragment.getItems()).toString());
    }

    @Test
    public void songsOfAPlaylistReadFromDb1LeaveTheLibrary() {
        MainActivity first = TestDevice.launchWithMusic();
        ((MainPresenter) ReflectionHelpers.getField(first, "presenter")).addPlaylistItem(new Entry("Mix", LibraryTest.songs("moon.mp3")));
        // The second launch reads Mix back instead of sharing the first activity's Song objects;
        // Song.equals by path is what lets the deletion still match library songs.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(first);
        MainActivity a = AppLauncher.launch(TestDevice.STORAGE);
        tap(row(a.components.homeFragment.playlistsFragment, 1));
        longPress(row(a.components.playlistTracksFragment, 0));
        barItem(a, R.id.del_from_sd);
        ok(a);
        a.refreshButton.performClick();
        AppLauncher.waitForScan(a);
        // Even after a fresh rescan Moon stays absent, so the delete through the playlist really
        // removed moon.mp3.
        assertEquals("[River, Sunrise, Wind]", titles(a.components.homeFragment.tracksFragment.getItems()).toString());
    }

    private static TreeSet<String> titles(List<Song> songs) {
        TreeSet<String> titles = new TreeSet<>();
        for (Song song : songs) titles.add(song.title);
        return titles;
    }
}
