/*
 * Robolectric tests of the library browsing pages and of the album track order. The first test
 * gives four files modification times a minute apart, launches the app, and follows the songs
 * list, the artists grid, one artist's albums on page 4 and one album's tracks on page 5. The
 * second builds a Playlist by hand, sorts it with MusicUtils.sortSongs(album, 3) and checks the
 * order.
 */
package com.evberio.lightmusicplayer;

import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.evberio.lightmusicplayer.media.MusicUtils;
import com.evberio.lightmusicplayer.model.Playlist;
import com.evberio.lightmusicplayer.model.Song;
import com.evberio.lightmusicplayer.mvp.activity.MainActivity;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    static String titles(List<Song> songs) {
        List<String> titles = new ArrayList<>();
        for (Song song : songs) titles.add(song.title);
        return titles.toString();
    }

    /**
     * Clicks the row's rootView rather than the item view itself, then runs the queued main-looper
     * work so the page change the click causes has happened.
     */
    static void tap(RecyclerView list, int position) {
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.rootView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void browseSongsArtistsAndAlbums() {
        TestDevice.reset();
        String[] oldestFirst = {"sub/river.mp3", "sunrise.mp3", "sub/wind.m4a", "moon.mp3"};
        // Each file is one minute newer than the one before it, so moon.mp3 is the newest and
        // sub/river.mp3 the oldest.
        for (int i = 0; i < oldestFirst.length; i++) new File(TestDevice.STORAGE, oldestFirst[i]).setLastModified(1500000000000L + i * 60000L);
        MainActivity activity = AppLauncher.launch(TestDevice.STORAGE);

        // The songs list is newest file first, the reverse of oldestFirst.
        assertEquals("[Moon, Wind, Sunrise, River]", titles(activity.components.homeFragment.tracksFragment.getItems()));
        RecyclerView songs = (RecyclerView) activity.components.homeFragment.tracksFragment.getView().findViewById(R.id.recyclerView);
        // The first row's fast-scroll section, M, matches the first letter of Moon.
        assertEquals("M", ((FastScrollRecyclerView.SectionedAdapter) songs.getAdapter()).getSectionName(0));
        RecyclerView artists = (RecyclerView) activity.components.homeFragment.artistsFragment.getView().findViewById(R.id.recyclerView);
        assertEquals(2, ((GridLayoutManager) artists.getLayoutManager()).getSpanCount());
        assertEquals("A", ((FastScrollRecyclerView.SectionedAdapter) artists.getAdapter()).getSectionName(0));

        tap(artists, 0); // Alpha
        assertEquals(4, activity.components.currentTab);
        assertEquals("First", activity.components.albumsFragment.getItems().get(0).name);
        assertEquals(2, activity.components.albumsFragment.playlist.getSongCount());

        tap(activity.components.albumsFragment.albumRecycler, 0); // First
        assertEquals(5, activity.components.currentTab);
        RecyclerView tracks = (RecyclerView) activity.components.albumTracksFragment.getView().findViewById(R.id.recyclerView);
        String rows = "";
        for (int i = 0; i < tracks.getChildCount(); i++) {
            rows += ((TextView) tracks.getChildAt(i).findViewById(R.id.tv_track_id)).getText() + " "
                    + ((TextView) tracks.getChildAt(i).findViewById(R.id.tv_track)).getText() + ";";
        }
        // Each row shows its track number with a # prefix, and rows come in track order: Moon is
        // track 1 and Sunrise track 2 of album First.
        assertEquals("#1 Moon;#2 Sunrise;", rows);
    }

    @Test
    public void albumTracksSortByDiscThenTrackWithUnnumberedLast() {
        Playlist album = new Playlist();
        short[][] discTrack = {{2, 1}, {1, 0}, {1, 2}, {1, 1}};
        // Titles spell out disc and track as dNtM, and track 0 is the song with no track number.
        for (short[] dt : discTrack) album.addSong(new Song("", "d" + dt[0] + "t" + dt[1], "", "", "", dt[1], dt[0], "", "", 0));
        MusicUtils.sortSongs(album, 3);
        // Traced: disc 1 comes before disc 2; within disc 1, tracks 1 and 2 come in order and
        // track 0 follows them, giving d1t1, d1t2, d1t0, d2t1.
        assertEquals("[d1t1, d1t2, d1t0, d2t1]", titles(album.songs));
    }
}
