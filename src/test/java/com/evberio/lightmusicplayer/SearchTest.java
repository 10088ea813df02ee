/*
 * Drives the search page of a launched MainActivity. It types into the search field, then taps,
 * long-presses or uses the action bar on results, and checks the queue, tabs, playlists and files.
 * The result list starts with a "margin" item followed by "Songs", "Artists" and "Albums" headers,
 * each before its matches, so row indexes count those extra rows. openSearch draws frames first so
 * the launch's drawer animation has finished before the search button is tapped. names renders any
 * mix of songs, albums, artists and other items as one comparable string.
 */
package com.evberio.lightmusicplayer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.evberio.lightmusicplayer.model.Album;
import com.evberio.lightmusicplayer.model.Artist;
import com.evberio.lightmusicplayer.model.Entry;
import com.evberio.lightmusicplayer.model.Song;
import com.evberio.lightmusicplayer.mvp.activity.MainActivity;
import com.evberio.lightmusicplayer.mvp.presenter.MainPresenter;
import com.evberio.lightmusicplayer.mvp.service.Service_M;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.evberio.lightmusicplayer.ListUi.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Test
    public void foundSongsPlayFoundArtistsAndAlbumsOpenAndTheBarAddsThem() {
        MainActivity a = openSearch();
        assertEquals(7, a.components.currentTab);

        search(a, "E");
        tap(row(a.components.searchFragment, 3)); // River, the second song found
        // Tapping a found song loads the songs found into playlist entry 0 and into the service
        // queue. The index then points at the tapped song.
        assertEquals("[Sunrise, River]", names(presenter(a).getPlaylists().getEntry(0).playlist.songs));
        assertEquals("[Sunrise, River]", names(Service_M.currentPlaylist.songs));
        assertEquals(1, Service_M.currentIndex);

        search(a, "beta");
        // Row 2 is the first match after the margin and one header, here the artist Beta. Opening
        // it shows its albums on tab 4.
        tap(row(a.components.searchFragment, 2));
        assertEquals(4, a.components.currentTab);
        assertEquals("[Second]", names(a.components.albumsFragment.getItems()));
        back(a);

        search(a, "THIRD");
        // Matching is case-insensitive. The album found opens its track page on tab 5.
        tap(row(a.components.searchFragment, 2));
        assertEquals(5, a.components.currentTab);
        assertEquals("[Wind]", names(a.components.albumTracksFragment.getItems()));
        back(a);

        search(a, "alpha");
        // Long-pressing the artist Alpha and adding it to a new playlist brings in both of its
        // songs.
        longPress(row(a.components.searchFragment, 2));
        barItem(a, R.id.add_to_playlist);
        pick(a, 0); // a new playlist
        type(a, "Found");
        Entry found = presenter(a).getPlaylists().getEntry(presenter(a).getPlaylists().size() - 1);
        assertEquals("Found", found.name);
        assertEquals("[Moon, Sunrise]", names(found.playlist.songs));
        assertFalse(a.cab.isActive());

        search(a, "river");
        longPress(row(a.components.searchFragment, 2));
        // Deleting from storage asks for confirmation. Afterwards the file is gone and a new
        // search finds nothing.
        barItem(a, R.id.del_from_sd);
        ok(a);
        assertFalse(new File(TestDevice.STORAGE, "sub/river.mp3").exists());
        assertEquals("[margin]", search(a, "river"));
    }

    @Test
    public void sectionsComeInOrderIgnoreCaseAndOnlyWhenFilled() {
        MainActivity a = openSearch();
        // Sections appear in the order Songs, Artists, Albums, and a section with no matches gets
        // no header. For example, "s" shows no Artists section.
        assertEquals("[margin, Songs, Sunrise, River, Artists, Beta, Albums, Second]", search(a, "E"));
        assertEquals("[margin, Songs, Sunrise, Albums, First, Second]", search(a, "s"));
        assertEquals("[margin]", search(a, "zzz"));
    }

    private static MainActivity openSearch() {
        MainActivity a = TestDevice.launchWithMusic();
        settle(a);
        tap(a.components.homeFragment.searchButton);
        return a;
    }

    /** Types the text into the search field and returns what the list then holds. */
    private static String search(MainActivity a, String text) {
        ((EditText) a.components.searchFragment.getView().findViewById(R.id.editText)).setText(text);
        // Setting the text starts the search. Idling lets it finish before items is read.
        idle();
        return names(a.components.searchFragment.items);
    }

    static MainPresenter presenter(MainActivity a) {
        return ReflectionHelpers.getField(a, "presenter");
    }

    static String names(List<?> items) {
        List<String> names = new ArrayList<>();
        for (Object o : items)
            names.add(o instanceof Song ? ((Song) o).title : o instanceof Album ? ((Album) o).name : o instanceof Artist ? ((Artist) o).name : o.toString());
        return names.toString();
    }

    /**
     * Lets the window draw frames for a while as a device does; the now-playing drawer, which the
     * launch sends to the bottom, moves only while it is drawn.
     */
    static void settle(MainActivity a) {
        View window = a.getWindow().getDecorView();
        // The bitmap matches the decor view's size. Thirty frames at 20 ms each cover 600 ms of
        // animation.
        Canvas canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
            window.draw(canvas);
        }
    }

    static void back(MainActivity a) {
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }
}
