/*
 * Robolectric tests of the song menu, which opens from a Songs row's more button or from the
 * now-playing panel. Each test launches the app on freshly copied sample music and opens the menu
 * through the menu and pick helpers. It then checks where the chosen item leads: the artist's
 * albums, the album's tracks, a new playlist, or a saved cover picture. Saving art goes through
 * the folder chooser tagged savePic and finishes off the main thread. chooseStorageFolder
 * therefore polls the main looper until a toast reports the saved path or failure.
 */
package com.evberio.lightmusicplayer;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.folderselector.FolderChooserDialog;
import com.evberio.lightmusicplayer.audio.MediaUtils;
import com.evberio.lightmusicplayer.dialog.SongMenuDialog;
import com.evberio.lightmusicplayer.model.Entry;
import com.evberio.lightmusicplayer.model.Song;
import com.evberio.lightmusicplayer.mvp.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static com.evberio.lightmusicplayer.ListUi.*;
import static com.evberio.lightmusicplayer.SearchTest.back;
import static com.evberio.lightmusicplayer.SearchTest.names;
import static com.evberio.lightmusicplayer.SearchTest.presenter;
import static com.evberio.lightmusicplayer.SearchTest.settle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SongMenuTest {

    @Test
    public void moreButtonGoesToArtistAndAlbumAddsToAPlaylistAndSavesTheArt() throws Exception {
        // launchWithMusic wipes storage and drops the singletons, so each test starts from the
        // same sample library.
        MainActivity a = TestDevice.launchWithMusic();
        settle(a);
        // Item 0 switches to tab 4 with the artist's albums; Sunrise's artist has only the album
        // First.
        menu(a, "Sunrise", 0);
        assertEquals(4, a.components.currentTab);
        assertEquals("[First]", names(a.components.albumsFragment.getItems()));
        back(a);
        // Item 1 opens tab 5 with the album's tracks, here Moon and Sunrise.
        menu(a, "Sunrise", 1);
        assertEquals(5, a.components.currentTab);
        assertEquals("[Moon, Sunrise]", names(a.components.albumTracksFragment.getItems()));
        back(a);
        menu(a, "Sunrise", 2);
        pick(a, 0); // a new playlist
        type(a, "Mine");
        // The new playlist is appended, so the entry at size minus one is the one just typed.
        Entry mine = presenter(a).getPlaylists().getEntry(presenter(a).getPlaylists().size() - 1);
        assertEquals("Mine [Sunrise]", mine.name + " " + names(mine.playlist.songs));

        menu(a, "Sunrise", 3);
        // On success the toast's text is the saved file's path, so it can be opened as a File.
        File saved = new File(chooseStorageFolder(a));
        assertEquals(TestDevice.STORAGE, saved.getParentFile());
        // The name is the song title, an underscore and digits, with a .png extension.
        assertEquals(true, saved.getName().matches("Sunrise_\\d+\\.png"));
        // The written bytes must equal the artwork embedded in sunrise.mp3.
        assertArrayEquals(art("sunrise.mp3"), Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void panelHideListButtonOpensTheMenuOfThePlayingSong() {
        MainActivity a = TestDevice.launchWithMusic();
        tap(row(a.components.homeFragment.tracksFragment, indexOf(a.components.homeFragment.tracksFragment.getItems(), "Wind")));
        tap(a.components.nowPlayingFragment.playController.hideListButton);
        // The menu dialog is the most recently added fragment, hence the last one in the manager's
        // list.
        SongMenuDialog<?> menu = (SongMenuDialog<?>) a.getSupportFragmentManager().getFragments().get(a.getSupportFragmentManager().getFragments().size() - 1);
        assertEquals("Wind", menu.song.title);
        pick(a, 1);
        // Item 1 shows only Wind's album tracks, proving the menu acts on the playing song.
        assertEquals("[Wind]", names(a.components.albumTracksFragment.getItems()));
    }

    @Test
    public void artFallsBackToTheAlbumsFirstSongElseFails() throws Exception {
        MainActivity a = TestDevice.launchWithMusic();
        // Moon has no picture, nor has the first song of its album (Moon itself).
        menu(a, "Moon", 3);
        String[] before = TestDevice.STORAGE.list();
        // With no picture anywhere, the toast reads Failed! and the storage folder gains no file.
        assertEquals("Failed!", chooseStorageFolder(a));
        assertEquals(before.length, TestDevice.STORAGE.list().length);

        // A song without a picture on Beta's album Second gets River's; its title is made a file name.
        String moon = new File(TestDevice.STORAGE, "moon.mp3").getPath();
        // The path still points to moon.mp3, which has no art, so the picture can only come from
        // the album Second.
        presenter(a).showSaveArtDialog(new Song(moon, "AC/DC\\2: \"a\" <b> | c? *", "Second", "Beta", "Beta", (short) 2, (short) 1, "", "", 0));
        File saved = new File(chooseStorageFolder(a));
        // Each of / \ : " < > | ? * becomes an underscore while spaces stay. For example, the tail
        // c? * turns into c_ _, followed by the separating underscore and digits.
        assertEquals(true, saved.getName().matches("AC_DC_2_ _a_ _b_ _ c_ __\\d+\\.png"));
        assertArrayEquals(art("sub/river.mp3"), Files.readAllBytes(saved.toPath()));
    }

    /** Taps the more button of the song's row on the Songs tab, then the menu's item. */
    private static void menu(MainActivity a, String title, int item) {
        tap(row(a.components.homeFragment.tracksFragment, indexOf(a.components.homeFragment.tracksFragment.getItems(), title)).findViewById(R.id.iv_more));
        pick(a, item);
    }

    /** Chooses the folder chooser's first folder (the storage) and waits for the toast. */
    private static String chooseStorageFolder(MainActivity a) throws InterruptedException {
        // Runs pending main-looper work so the chooser opened by pick is shown before it is looked
        // up.
        idle();
        FolderChooserDialog chooser = (FolderChooserDialog) a.getSupportFragmentManager().findFragmentByTag("savePic");
        // Clears earlier toasts so the loop below waits for this save's own toast.
        ShadowToast.reset();
        ((MaterialDialog) chooser.getDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The picture is written by an AsyncTask on a background thread; its result comes back
        // through the main looper.
        for (int i = 0; i < 500 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(10);
            idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    private static byte[] art(String file) {
        // Reads the embedded picture straight from the sample file to get the expected bytes.
        return MediaUtils.readArtwork(new File(TestDevice.STORAGE, file).getPath()).getBinaryData();
    }
}
