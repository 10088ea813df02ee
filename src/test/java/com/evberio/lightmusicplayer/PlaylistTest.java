/*
 * Drives the playlists tab of a launched MainActivity through the ListUi helpers (tap, long press,
 * action bar item, pick, type, ok) and also calls MusicDatabase and EntryList directly. Results
 * are checked through describe, which renders entries as "name[titles]" joined by spaces, so one
 * string shows both the order of playlists and the order of songs. Entry 0, "Now playing", is
 * expected to refuse selection, so check-all and delete never reach it. Persistence is checked by
 * saving, then loading into a fresh EntryList.
 */
package com.evberio.lightmusicplayer;

import android.app.Instrumentation;

import com.evberio.lightmusicplayer.dialog.RenameDialog;
import com.evberio.lightmusicplayer.media.MusicDatabase;
import com.evberio.lightmusicplayer.model.Entry;
import com.evberio.lightmusicplayer.model.EntryList;
import com.evberio.lightmusicplayer.model.Playlist;
import com.evberio.lightmusicplayer.model.Song;
import com.evberio.lightmusicplayer.mvp.fragment.HomeFragment;
import com.evberio.lightmusicplayer.mvp.fragment.list.PlaylistFragment;
import com.evberio.lightmusicplayer.mvp.fragment.list.TrackFragment;
import com.evberio.lightmusicplayer.mvp.activity.MainActivity;
import com.evberio.lightmusicplayer.mvp.presenter.MainPresenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.List;

import static com.evberio.lightmusicplayer.ListUi.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

    @Test
    public void playlistsAreMadeFilledOpenedEditedAndKept() {
        MainActivity a = TestDevice.launchWithMusic();
        HomeFragment home = a.components.homeFragment;
        PlaylistFragment lists = home.playlistsFragment;
        // Tab 2 is the playlists list. The add_playlist menu item opens a name dialog, which type
        // fills in and confirms.
        home.tabs.getTabAt(2).select();
        idle();
        a.onOptionsItemSelected(a.toolbar.getMenu().findItem(R.id.add_playlist));
        type(a, "Mix");
        assertEquals("Now playing[] Mix[]", describe(lists.getItems()));

        List<Song> songs = home.tracksFragment.getItems();
        // Moon is long-pressed to open the bar, then River is tapped to join the selection. Rows
        // are located by title, so scan order does not matter.
        longPress(row(home.tracksFragment, indexOf(songs, "Moon")));
        tap(row(home.tracksFragment, indexOf(songs, "River")));
        barItem(a, R.id.add_to_playlist);
        pick(a, 2); // new playlist, Now playing, Mix
        // Long-pressing an artist selects that artist. Adding it puts the artist's songs into the
        // playlist, which for Gamma is Wind alone.
        longPress(row(home.artistsFragment, indexOf(home.artistsFragment.getItems(), "Gamma")));
        barItem(a, R.id.add_to_playlist);
        // Choice 0 creates a new playlist, so its name is typed next.
        pick(a, 0);
        type(a, "Wind");
        assertEquals("Now playing[] Mix[Moon, River] Wind[Wind]", describe(lists.getItems()));
        assertFalse(a.cab.isActive());

        // Row 2 is Wind. It is renamed to Gone and then deleted, leaving Now playing and Mix.
        longPress(row(lists, 2));
        barItem(a, R.id.rename_playlist);
        type(a, "Gone");
        assertEquals("Gone", lists.getItems().get(2).name);
        longPress(row(lists, 2));
        barItem(a, R.id.del_playlist);
        ok(a);

        // Opening Mix switches to tab 6, the playlist's own track page.
        tap(row(lists, 1));
        TrackFragment page = a.components.playlistTracksFragment;
        assertEquals(6, a.components.currentTab);
        longPress(row(page, indexOf(page.getItems(), "Moon")));
        barItem(a, R.id.remove_from_playlist);
        ok(a);
        assertEquals("River", page.getItems().get(0).title);

        // Pausing the activity is what saves the playlists. The fresh load therefore has to show
        // Moon's removal.
        new Instrumentation().callActivityOnPause(a);
        EntryList saved = new EntryList("");
        MusicDatabase.getInstance(a).loadPlaylists(saved);
        assertEquals("Now playing[] Mix[River]", describe(saved));
    }

    @Test
    public void entryZeroIsRefusedAndTheBarActsOnTheSelectedPositions() {
        MainActivity a = TestDevice.launchWithMusic();
        PlaylistFragment lists = a.components.homeFragment.playlistsFragment;
        MainPresenter presenter = ReflectionHelpers.getField(a, "presenter");
        // A, B and C land at rows 1 to 3, after Now playing.
        for (String name : new String[]{"A", "B", "C"})
            presenter.addPlaylistItem(new Entry(name, new Playlist()));
        idle();
        // performLongClick returns false on row 0 and no bar opens.
        assertFalse(row(lists, 0).performLongClick());
        assertFalse(a.cab.isActive());

        longPress(row(lists, 3));
        // Check-all counts 3 because row 0 stays out.
        barItem(a, R.id.check_all);
        assertEquals("3 selected", bar(a).getTitle().toString());
        // Tapping row 0 leaves the count unchanged and tapping B deselects it, so A and C stay
        // selected. With two selected, rename opens no dialog, and delete removes A and C, leaving
        // B.
        tap(row(lists, 0));
        tap(row(lists, 2));
        assertEquals("2 selected", bar(a).getTitle().toString());
        barItem(a, R.id.rename_playlist);
        idle();
        assertTrue(a.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof RenameDialog));
        barItem(a, R.id.del_playlist);
        ok(a);
        assertEquals("Now playing[] B[]", describe(lists.getItems()));
    }

    @Test
    public void savingRewritesThePlaylistRowsByPosition() {
        // After the first save the rows are Now playing, A and B by position.
        TestDevice.reset();
        MusicDatabase db = MusicDatabase.getInstance(RuntimeEnvironment.getApplication());
        EntryList lists = new EntryList("");
        lists.add(entry("Now playing"));
        lists.add(entry("A", "moon.mp3"));
        lists.add(entry("B", "sunrise.mp3", "sub/river.mp3"));
        db.savePlaylists(lists);

        // Removing A moves B up to position 1, where it is renamed and loses its second song. The
        // reload must show no trace of the old row or of that song.
        lists.remove(1);
        lists.get(1).name = "B2";
        lists.get(1).playlist.removeSong(1);
        db.savePlaylists(lists);
        EntryList loaded = new EntryList("");
        db.loadPlaylists(loaded);
        assertEquals("Now playing[] B2[sunrise.mp3]", describe(loaded));
    }

    @Test
    public void entryListsSerializeAndRemovingAPathDropsEveryCopyOfIt() throws IOException {
        EntryList lists = new EntryList("");
        lists.add(entry("A", "moon.mp3", "moon.mp3", "sunrise.mp3"));
        // Writing the object is only expected not to throw.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(lists);
        // moon.mp3 appears twice, and removing its path must drop both copies.
        lists.get(0).playlist.removeSongByPath(new File(TestDevice.STORAGE, "moon.mp3").getPath());
        assertEquals("A[sunrise.mp3]", describe(lists));
    }

    /**
     * The title is the file's bare name, so "sub/river.mp3" shows as river.mp3. The path is still
     * resolved under STORAGE.
     */
    private static Entry entry(String name, String... files) {
        Playlist playlist = new Playlist();
        for (String file : files)
            playlist.addSong(new Song(new File(TestDevice.STORAGE, file).getPath(), new File(file).getName(), "", "", "", (short) 1, (short) 1, "", "", 0L));
        return new Entry(name, playlist);
    }

    private static String describe(List<Entry> entries) {
        StringBuilder text = new StringBuilder();
        for (Entry entry : entries) {
            List<String> titles = new java.util.ArrayList<>();
            for (Song song : entry.playlist.songs) titles.add(song.title);
            // A space goes only between entries. The titles list prints in List.toString's "[a,
            // b]" form.
            text.append(text.length() == 0 ? "" : " ").append(entry.name).append(titles);
        }
        return text.toString();
    }
}
