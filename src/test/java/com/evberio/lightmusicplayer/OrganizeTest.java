/*
 * Checks the organising of music files, which moves each library song to artist/album/"title -
 * artist" under a chosen folder and then rescans. Before each test, AsyncTask work is set to run
 * at once on the caller, so only its progress and end need the main looper. One test checks the
 * extension helpers. The second goes through the whole screen path: the menu item, the folder
 * chooser, the confirm dialog and the progress toasts. The third runs the task directly to check
 * taken names, characters replaced in names and a song without an artist.
 */
package com.evberio.lightmusicplayer;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.folderselector.FolderChooserDialog;
import com.evberio.lightmusicplayer.audio.MediaUtils;
import com.evberio.lightmusicplayer.dialog.ExportConfirmDialog;
import com.evberio.lightmusicplayer.media.OrganizeFilesTask;
import com.evberio.lightmusicplayer.model.Song;
import com.evberio.lightmusicplayer.mvp.activity.MainActivity;
import com.evberio.lightmusicplayer.mvp.presenter.MainPresenter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static com.evberio.lightmusicplayer.ListUi.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OrganizeTest {

    @Before
    public void runTasksWhereStarted() {
        // The task's moves run at once where it is started; its progress and end still go through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void aFileNameWithoutADotIsKeptWhole() {
        // With no dot, both helpers return the whole name; with several dots only the last one
        // starts the extension, so "a.b.mp3" gives ".mp3" and "a.b".
        assertEquals("notes", MediaUtils.getExtension("notes"));
        assertEquals("notes", MediaUtils.stripExtension("notes"));
        assertEquals(".mp3", MediaUtils.getExtension("a.b.mp3"));
        assertEquals("a.b", MediaUtils.stripExtension("a.b.mp3"));
    }

    @Test
    public void organiseFilesMovesEverySongToArtistAlbumTitleArtistAndRescans() {
        MainActivity activity = TestDevice.launchWithMusic();
        File dest = new File(TestDevice.STORAGE, "sorted");
        // The folder must exist for the chooser to list it.
        dest.mkdir();

        activity.onOptionsItemSelected(activity.toolbar.getMenu().findItem(R.id.range_file));
        idle();
        // The folder chooser is shown as the fragment tagged "rangeFile".
        MaterialDialog folders = (MaterialDialog) ((FolderChooserDialog) activity.getSupportFragmentManager().findFragmentByTag("rangeFile")).getDialog();
        // The index of "sorted" among the chooser's items is used as its adapter position; the
        // click opens it, and the positive button then picks it.
        folders.getRecyclerView().findViewHolderForAdapterPosition(folders.getItems().indexOf("sorted")).itemView.performClick();
        idle();
        folders.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        AlertDialog confirm = null;
        // The confirm dialog is found among the fragments; if several matched, the last would be
        // used.
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof ExportConfirmDialog) confirm = (AlertDialog) ((ExportConfirmDialog) f).getDialog();
        // The message ends with the destination path plus a trailing "/", the same form the task
        // is given in the third test.
        assertTrue(((TextView) confirm.findViewById(android.R.id.message)).getText().toString().endsWith(dest.getPath() + "/"));

        // Starts the toast count from zero so only this run's toasts are counted.
        ShadowToast.reset();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        AppLauncher.waitForScan(activity);

        // One toast per moved song, the last reading moved/total, here 4/4.
        assertEquals(4, ShadowToast.shownToastCount());
        assertEquals("4/4", ShadowToast.getTextOfLatestToast());
        // the rescan of the whole storage finds each song only at its new path
        List<String> listed = new ArrayList<>();
        for (Song song : activity.components.homeFragment.tracksFragment.getItems()) listed.add(song.path);
        listed.sort(null);
        // For example Moon by Alpha on the album First ends up at Alpha/First/Moon - Alpha.mp3;
        // the destination prefix is removed before comparing.
        assertEquals("[Alpha/First/Moon - Alpha.mp3, Alpha/First/Sunrise - Alpha.mp3, Beta/Second/River - Beta.mp3, Gamma/Third/Wind - Gamma.m4a]",
                listed.toString().replace(dest.getPath() + "/", ""));
    }

    @Test
    public void takenNamesGetACounterNamesAreCleanedAndNoArtistLeavesTheTitleAlone() throws Exception {
        TestDevice.reset();
        // a second song with the tags of sunrise.mp3, and an untagged one titled by a name the app must clean
        Files.copy(new File(TestDevice.STORAGE, "sunrise.mp3").toPath(), new File(TestDevice.STORAGE, "sub/sunrise copy.mp3").toPath());
        // Sixteen zero bytes carry no tags, so this song has no artist or album.
        Files.write(new File(TestDevice.STORAGE, "Rain: live?.wav").toPath(), new byte[16]);
        MainActivity activity = AppLauncher.launch(TestDevice.STORAGE);
        MainPresenter presenter = ReflectionHelpers.getField(activity, "presenter");
        File dest = new File(TestDevice.STORAGE, "sorted");

        new OrganizeFilesTask().execute(presenter.getLibrary(), dest.getPath() + "/", presenter, null);
        // Runs the task's progress and end on the main looper; the rescan is awaited next.
        idle();
        AppLauncher.waitForScan(activity);

        assertTrue(new File(dest, "Alpha/First/Sunrise - Alpha.mp3").exists());
        // The second file gets a counter of 1 added before the extension.
        assertTrue(new File(dest, "Alpha/First/Sunrise - Alpha1.mp3").exists());
        // ":" and "?" become "_", and with no artist the file sits directly under the destination,
        // named by the title alone.
        assertTrue(new File(dest, "Rain_ live_.wav").exists());
    }

}
