/*
 * Tests the folder-browsing list view against a temporary folder that holds two subfolders and two
 * files, driving it by clicking list rows as a user would. Each test builds a fresh view over a
 * plain activity made in folder(). Every path the view reports to its file-select listener is
 * collected in taps, so the last entry is what the latest tap reported. One test checks the
 * listing order and the colour and icon set from XML attributes. The other checks the rows that
 * lead to the root and the parent, taps on a file, the root listing and a listing that fails.
 */
package com.evberio.lightmusicplayer;

import android.app.Activity;
import android.graphics.Color;

import com.alvevan.lib_files.ListItemView;
import com.alvevan.lib_files.ListV;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the code-built view first, before XML sets the shared colours
public class FileBrowserTest {
    /**
     * Gives each test a new empty folder, which JUnit deletes afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Activity activity;
    private File dir;
    /**
     * Paths handed to the file-select listener, in the order they were reported.
     */
    private final List<String> taps = new ArrayList<>();

    @Before
    public void folder() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        dir = tmp.newFolder("music");
        // Two folders and two files, so the expected listing can show folders placed ahead of
        // files.
        new File(dir, "zeta").mkdir();
        new File(dir, "Beta").mkdir();
        new File(dir, "b.mp3").createNewFile();
        new File(dir, "A.txt").createNewFile();
    }

    private static void tap(ListV view, String path) {
        // paths holds each row's full path in row order, so its index is the row position, which
        // is passed as both position and id.
        int row = view.paths.indexOf(path);
        view.listView.performItemClick(null, row, row);
    }

    /** Taps from "/" down to the folder, as a user does. */
    private void walkTo(ListV view, File folder) {
        // For a folder /tmp/x/music, substring(1) drops the leading slash and split gives tmp, x
        // and music, so the taps go to "/tmp", then "/tmp/x", then "/tmp/x/music". Each step must
        // be listed by the folder the previous tap opened.
        String path = "";
        for (String name : folder.getAbsolutePath().substring(1).split("/"))
            tap(view, path += "/" + name);
    }

    @Test
    public void viewFromXmlListsAFolderFoldersFirstAndOpensATappedFolder() {
        // textColor sets the row label colour and ivFolder sets the icon that folder rows carry.
        ListV view = new ListV(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.textColor, "#ff0000")
                .addAttribute(R.attr.ivFolder, "@drawable/blank").build());
        view.setOnFileSelectListener(taps::add);
        walkTo(view, dir);
        // The "root" and "..." rows come first, then the folders, then the files.
        assertEquals(Arrays.asList("root", "...", "Beta", "zeta", "A.txt", "b.mp3"), view.names);
        // Opening a folder also reports its path to the listener.
        assertEquals(dir.getPath(), taps.get(taps.size() - 1));
        // Position 2 is the folder "Beta", so its row has the folder icon as background and the
        // label in the XML colour.
        ListItemView row = (ListItemView) view.adapter.getView(2, null, view.listView);
        assertEquals(Color.RED, row.label.getCurrentTextColor());
        assertNotNull(row.icon.getBackground());
    }

    @Test
    public void rowsLeadToTheRootAndTheParentAndAFileOnlyReports() {
        ListV view = new ListV(activity);
        view.setOnFileSelectListener(taps::add);
        assertEquals(-1, view.paths.indexOf("/")); // "/" has no "root" or "..." rows
        walkTo(view, dir);
        // Tapping a file reports its path, but the view stays in the same folder.
        tap(view, new File(dir, "b.mp3").getPath());
        assertEquals(new File(dir, "b.mp3").getPath(), taps.get(taps.size() - 1));
        assertEquals(dir.getPath(), view.currentPath);
        // Position 1 is "..."; the parent of music is the temporary folder, which holds only
        // music.
        view.listView.performItemClick(null, 1, 1); // "..."
        assertEquals(Arrays.asList("root", "...", "music"), view.names);
        view.listView.performItemClick(null, 0, 0); // "root"
        assertEquals("/", view.currentPath);
        // The root listing has exactly one row per entry of "/", with no extra rows.
        assertEquals(new File("/").list().length, view.names.size());
        // Row 0 here is the first entry of "/", and its label keeps the grey of a view built in
        // code.
        assertEquals(Color.GRAY, ((ListItemView) view.adapter.getView(0, null, view.listView)).label.getCurrentTextColor());

        // a folder whose listing fails shows only the rows that lead away
        ReflectionHelpers.callInstanceMethod(view, "loadDirectory", ReflectionHelpers.ClassParameter.from(String.class, new File(dir, "gone").getPath()));
        assertEquals(Arrays.asList("root", "..."), view.names);
    }
}
