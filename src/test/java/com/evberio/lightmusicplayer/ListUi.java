package com.evberio.lightmusicplayer;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import com.evberio.lightmusicplayer.model.Song;
import com.evberio.lightmusicplayer.mvp.activity.MainActivity;

import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: what a user's fingers do on the main screen's lists, the selection bar and the
 * dialogs, done on the real views.
 */
final class ListUi {
    private ListUi() {
    }

    static void idle() {
        // Runs what is already due on the main looper without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row view at a position of a list fragment's RecyclerView, laid out as the screen does. */
    static View row(Object fragment, String field, int position) {
        RecyclerView list = ReflectionHelpers.getField(fragment, field);
        // RecyclerView binds rows only after layout. Rows outside the 1080x4000 area have no
        // holder, so findViewHolderForAdapterPosition gives null for them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static View row(Object fragment, int position) {
        return row(fragment, "recyclerView", position);
    }

    static void longPress(View row) {
        row.performLongClick();
        idle();
    }

    static void tap(View row) {
        row.performClick();
        idle();
    }

    /** Index of the first item whose text (a name or a title) is the given one. */
    static int indexOf(List<?> items, String text) {
        for (int i = 0; i < items.size(); i++)
            if (text.equals(ReflectionHelpers.getField(items.get(i), items.get(i) instanceof Song ? "title" : "name")))
                return i;
        // A missing text fails the test instead of returning -1.
        throw new AssertionError(text + " not listed");
    }

    /** The selection bar (the Toolbar that took the cabStub's place). */
    static Toolbar bar(MainActivity activity) {
        // Found by the stub's id, so this works only once the bar has been shown.
        return (Toolbar) activity.findViewById(R.id.cabStub);
    }

    /** Taps an item of the selection bar's menu. */
    static void barItem(MainActivity activity, int id) {
        bar(activity).getMenu().performIdentifierAction(id, 0);
        idle();
    }

    /** The dialog that is showing now. */
    static AlertDialog dialog(MainActivity activity) {
        // Idles first so a dialog fragment that was just committed is attached.
        idle();
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // Searched from the end so the newest showing dialog wins. Fragments without a dialog are
        // skipped.
        for (int i = fragments.size() - 1; i >= 0; i--)
            if (fragments.get(i) instanceof DialogFragment && ((DialogFragment) fragments.get(i)).getDialog() != null)
                return (AlertDialog) ((DialogFragment) fragments.get(i)).getDialog();
        throw new AssertionError("no dialog");
    }

    static void ok(MainActivity activity) {
        dialog(activity).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static void type(MainActivity activity, String text) {
        ((EditText) dialog(activity).findViewById(R.id.et_add)).setText(text);
        ok(activity);
    }

    static void pick(MainActivity activity, int item) {
        // The item index serves as both position and id.
        dialog(activity).getListView().performItemClick(null, item, item);
        idle();
    }
}
