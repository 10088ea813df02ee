package com.evberio.lightmusicplayer;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.evberio.lightmusicplayer.mvp.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Run by AboutExitTest in a JVM of its own, as the exit ends the process: presses the exit dialog's
 * OK and prints what was asked and whether the activity was finishing when the process ended.
 */
@RunWith(RobolectricTestRunner.class)
public class ExitPress {
    public static void main(String[] args) {
        // Runs the test in this JVM. The call returns only if the test ends without the exit
        // ending the process.
        Result result = JUnitCore.runClasses(ExitPress.class);
        for (Failure failure : result.getFailures()) System.out.println(failure.getTrace());
        System.exit(3); // reached only when the press did not end the process
    }

    @Test
    public void pressOk() {
        MainActivity activity = TestDevice.launchWithMusic();
        activity.onOptionsItemSelected(activity.toolbar.getMenu().findItem(R.id.exit));
        ListUi.idle();
        // Valid only after the idle above, which lets the menu action show the dialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Built before the click, while the dialog is still showing.
        String asked = "asked \"" + ((TextView) dialog.findViewById(android.R.id.message)).getText() + "\" with " + dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText();
        // A shutdown hook is the only place left to report, as the exit may end the process inside
        // the click or the idle below.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> System.out.println(asked + "; at exit finishing=" + activity.isFinishing())));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ListUi.idle();
    }
}
