/*
 * Robolectric tests of the back key on the main screen. The helpers click or send a back key and
 * then step the main looper in 100 ms slices while calling computeScroll on both drawers, so each
 * slide has finished before the next assertion. The first test opens three layers and checks that
 * back removes them one at a time, then walks back through visited pages and finally starts the
 * home screen without finishing; the second drives FragmentNavigator's page history directly.
 */
package com.evberio.lightmusicplayer;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;

import com.evberio.lightmusicplayer.mvp.FragmentNavigator;
import com.evberio.lightmusicplayer.mvp.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackTest {

    /** Runs the drawers' animation frames (computeScroll, as drawing does) until their slides settle. */
    static void frames(MainActivity activity) {
        // Ten steps of 100 ms give every slide one simulated second to settle.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            activity.drawerLayout.computeScroll();
            activity.drawerLayout.dragView.computeScroll();
        }
    }

    static void press(MainActivity activity, View view) {
        view.performClick();
        frames(activity);
    }

    static void back(MainActivity activity) {
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        frames(activity);
    }

    static RecyclerView list(View page) {
        return (RecyclerView) page.findViewById(R.id.recyclerView);
    }

    @Test
    public void backClosesDrawersThenBarThenGoesBackThroughPages() {
        MainActivity activity = TestDevice.launchWithMusic();
        FragmentNavigator pages = activity.components;
        frames(activity);
        // open: the nested list drawer (as it starts), the selection bar, the now-playing drawer
        list(pages.homeFragment.tracksFragment.getView()).getChildAt(0).performLongClick();
        press(activity, pages.nowPlayingFragment.shadowView);
        // Each back below should undo one layer: first dragView leaves its collapsed state, then
        // the outer drawer closes, then the selection bar ends.
        assertTrue(activity.drawerLayout.dragView.isCollapsed() && activity.drawerLayout.isOpen() && activity.cab.isActive());

        back(activity);
        assertTrue(!activity.drawerLayout.dragView.isCollapsed() && activity.drawerLayout.isOpen() && activity.cab.isActive());
        back(activity);
        assertTrue(!activity.drawerLayout.isOpen() && activity.cab.isActive());
        back(activity);
        assertFalse(activity.cab.isActive());
        // Still page 0 after those three presses: none of them navigated.
        assertEquals(0, pages.currentTab);

        press(activity, list(pages.homeFragment.artistsFragment.getView()).getChildAt(0));
        press(activity, pages.albumsFragment.albumRecycler.getChildAt(0));
        // The artist tap goes to page 4 and the album tap to page 5, so back retraces 5, 4, 0.
        assertEquals(5, pages.currentTab);
        back(activity);
        assertEquals(4, pages.currentTab);
        back(activity);
        assertEquals(0, pages.currentTab);
        // No activity was started by the earlier backs; only the back on page 0 starts the home
        // intent, and the activity keeps running.
        assertNull(shadowOf(activity).getNextStartedActivity());
        back(activity);
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(activity.isFinishing());

        // page 8 (sound effects) goes back even with the drawer open
        press(activity, pages.nowPlayingFragment.playController.findViewById(R.id.iv_search));
        assertEquals(8, pages.currentTab);
        press(activity, pages.nowPlayingFragment.shadowView);
        back(activity);
        // From page 8, back returns to page 0 and leaves the drawer open, unlike the layer order
        // checked above.
        assertEquals(0, pages.currentTab);
        assertTrue(activity.drawerLayout.isOpen());
    }

    @Test
    public void historyHoldsEachPageOnceInVisitOrder() {
        FragmentNavigator pages = TestDevice.launchWithMusic().components;
        pages.showPage(4);
        pages.showPage(5);
        pages.showPage(4);
        // Visiting 4 again moves it to the end instead of adding a second entry, giving [0, 5, 4]
        // rather than [0, 4, 5, 4].
        assertEquals("[0, 5, 4]", pages.history.toString());
        pages.goBack();
        assertEquals(5, pages.currentTab);
        pages.goBack();
        // The first goBack reaches 5 and the second reaches 0; the third, from [0], stays on page
        // 0 and leaves the history at [0].
        pages.goBack();
        assertEquals(0, pages.currentTab);
        assertEquals("[0]", pages.history.toString());
    }
}
