/*
 * Robolectric test of the About and Exit menu items on a launched main screen. About is chosen
 * through onOptionsItemSelected and its dialog's title and content are checked. The exit
 * confirmation is pressed by ExitPress in a second JVM started on the same classpath, and the test
 * then reads that process's combined output and exit code.
 */
package com.evberio.lightmusicplayer;


import com.afollestad.materialdialogs.MaterialDialog;
import com.evberio.lightmusicplayer.mvp.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.evberio.lightmusicplayer.ListUi.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AboutExitTest {

    @Test
    public void aboutShowsItsTextAndExitAsksThenFinishes() throws Exception {
        MainActivity activity = TestDevice.launchWithMusic();
        activity.onOptionsItemSelected(activity.toolbar.getMenu().findItem(R.id.about));
        idle();
        MaterialDialog about = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("About", about.getTitleView().getText().toString());
        assertEquals(activity.getString(R.string.about_content), about.getContentView().getText().toString());

        // The exit's OK ends the whole process (System.exit), so it is pressed in a JVM of its own.
        List<String> command = new ArrayList<>();
        command.add(System.getProperty("java.home") + "/bin/java");
        // Only the robolectric.* properties and storage.dir are copied into the child's -D
        // options, so it runs Robolectric with the same settings as this JVM.
        for (String key : System.getProperties().stringPropertyNames())
            if (key.startsWith("robolectric.") || key.equals("storage.dir")) command.add("-D" + key + "=" + System.getProperty(key));
        command.addAll(List.of("-cp", System.getProperty("java.class.path"), ExitPress.class.getName()));
        File out = File.createTempFile("exit", ".txt");
        out.deleteOnExit();
        Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(out).start();
        // waitFor gives false if the child still runs after ten minutes; destroyForcibly ends it
        // in every case so it cannot outlive the test, and exitValue is only read after
        // assertTrue(ended) has passed.
        boolean ended = process.waitFor(10, TimeUnit.MINUTES);
        process.destroyForcibly();
        assertTrue(ended);
        String output = new String(Files.readAllBytes(out.toPath()));
        assertEquals(output, 0, process.exitValue());
        // The child's output is the failure message, so a failed run shows what the child printed.
        assertTrue(output, output.contains("asked \"Quit the player?\" with OK; at exit finishing=true"));
    }

}
