package com.evberio.lightmusicplayer;

import com.evberio.lightmusicplayer.model.Song;
import com.evberio.lightmusicplayer.mvp.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void startListsTheScannedSongs() {
        MainActivity activity = TestDevice.launchWithMusic();
        List<String> titles = new ArrayList<>();
        for (Song song : activity.components.homeFragment.tracksFragment.getItems()) titles.add(song.title);
        titles.sort(null);
        assertEquals("[Moon, River, Sunrise, Wind]", titles.toString());
    }
}
