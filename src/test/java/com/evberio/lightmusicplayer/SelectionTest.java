/*
 * Checks the contextual action bar shared by the lists. A long press opens it with one row
 * selected, taps add or remove rows, check-all selects every row, and the last deselect closes it.
 * row(list, field, position) reaches a list through the named RecyclerView field, which lets pages
 * with two lists, such as an artist's albums and songs, be tested one list at a time.
 * opensAndCloses opens the bar on one row and taps the same row to close it again.
 */
package com.evberio.lightmusicplayer;

import android.view.KeyEvent;
import android.view.View;

import com.evberio.lightmusicplayer.mvp.fragment.AlbumsFragment;
import com.evberio.lightmusicplayer.mvp.fragment.HomeFragment;
import com.evberio.lightmusicplayer.mvp.fragment.TracksFragment;
import com.evberio.lightmusicplayer.mvp.activity.MainActivity;
import com.evberio.lightmusicplayer.ui.view.ClearEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import static com.evberio.lightmusicplayer.ListUi.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SelectionTest {

    @Test
    public void longPressOpensTheBarCheckAllSelectsAllAndTheLastDeselectClosesIt() {
        MainActivity a = TestDevice.launchWithMusic();
        TracksFragment songs = a.components.homeFragment.tracksFragment;
        longPress(row(songs, 2));
        assertTrue(a.cab.isActive());
        assertEquals("1 selected", bar(a).getTitle().toString());
        // The selected row is shown through its activated state.
        assertTrue(row(songs, 2).isActivated());
        barItem(a, R.id.check_all);
        assertEquals("4 selected", bar(a).getTitle().toString());
        for (int i = 0; i < 4; i++)
            assertTrue(row(songs, i).isActivated());
        // Tapping rows 0 to 2 deselects them, leaving only row 3.
        for (int i = 0; i < 3; i++)
            tap(row(songs, i));
        assertEquals("1 selected", bar(a).getTitle().toString());
        // Deselecting the last row closes the bar, hides its view and clears the row's activated
        // state.
        tap(row(songs, 3));
        assertFalse(a.cab.isActive());
        assertEquals(View.GONE, bar(a).getVisibility());
        assertFalse(row(songs, 3).isActivated());
    }

    @Test
    public void everyListOpensTheBarOnItsOwnRows() {
        MainActivity a = TestDevice.launchWithMusic();
        HomeFragment home = a.components.homeFragment;
        int alpha = indexOf(home.artistsFragment.getItems(), "Alpha");
        opensAndCloses(a, home.artistsFragment, "recyclerView", alpha);
        // Tapping Alpha opens its artist page, whose album list and song list are each tested on
        // their own.
        tap(row(home.artistsFragment, alpha));
        AlbumsFragment artist = a.components.albumsFragment;
        opensAndCloses(a, artist, "albumRecycler", 0);
        opensAndCloses(a, artist, "songRecycler", 0);
        tap(row(artist, "albumRecycler", 0));
        opensAndCloses(a, a.components.albumTracksFragment, "recyclerView", 0);
        longPress(row(a.components.albumTracksFragment, 0));
        barItem(a, R.id.add_to_playlist);
        pick(a, 1); // to "Now playing"
        // Two backs return from the album page to home. The idle lets that finish before the
        // playlists row is tapped.
        back(a);
        back(a);
        idle();
        tap(row(home.playlistsFragment, 0));
        // Now playing has a row 0 only because an album track was added to it above.
        opensAndCloses(a, a.components.playlistTracksFragment, "recyclerView", 0);
        back(a);
        idle();
        tap(home.searchButton);
        ((ClearEditText) ReflectionHelpers.getField(a.components.searchFragment, "searchEditText")).setText("moon");
        opensAndCloses(a, a.components.searchFragment, "recyclerView", 2); // margin, "Songs", Moon
    }

    private static void back(MainActivity a) {
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private static void opensAndCloses(MainActivity a, Object list, String field, int position) {
        // The long press selects one row. Tapping the same row deselects it, and the bar must then
        // close.
        longPress(row(list, field, position));
        assertTrue(a.cab.isActive());
        assertEquals("1 selected", bar(a).getTitle().toString());
        tap(row(list, field, position));
        assertFalse(a.cab.isActive());
    }
}
