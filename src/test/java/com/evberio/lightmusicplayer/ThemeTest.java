/*
 * Tests the theme colour. Choosing a colour in the chooser repaints the main window and sets tab
 * text colours that contrast with it. The choice survives a fresh launch once the settings
 * singleton is dropped. A second test checks MediaUtils.getContrastColors directly for a dark
 * colour.
 */
package com.evberio.lightmusicplayer;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.TabLayout;
import android.widget.GridView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.color.ColorChooserDialog;
import com.evberio.lightmusicplayer.audio.MediaUtils;
import com.evberio.lightmusicplayer.audio.PlayerSettings;
import com.evberio.lightmusicplayer.mvp.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import static com.evberio.lightmusicplayer.ListUi.idle;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ThemeTest {

    /**
     * Opaque ARGB colour expected from the chooser's fourth primary at its third shade.
     */
    private static final int DEEP_PURPLE_200 = 0xFFB39DDB;

    @Test
    public void chosenColourRecoloursTheWindowWithContrastColoursAndIsKeptForTheNextLaunch() {
        MainActivity activity = TestDevice.launchWithMusic();
        // Calls the menu handler directly instead of tapping the toolbar; idle then lets the
        // chooser appear.
        activity.onOptionsItemSelected(activity.toolbar.getMenu().findItem(R.id.set_theme_color));
        idle();
        ColorChooserDialog chooser = (ColorChooserDialog) activity.getSupportFragmentManager().findFragmentByTag("[MD_COLOR_CHOOSER]");
        MaterialDialog dialog = (MaterialDialog) chooser.getDialog();
        GridView grid = dialog.getCustomView().findViewById(R.id.md_grid);
        grid.getChildAt(3).performClick(); // deep purple, which opens its shades
        idle();
        grid.getChildAt(2).performClick(); // its shade 200
        // Confirming applies the colour; the following idle runs what that posts.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle();

        assertEquals(DEEP_PURPLE_200, ((ColorDrawable) activity.rootView.getBackground()).getColor());
        // a light colour takes black text: unselected tabs at 3:1 contrast, the selected one and the icons at 4.5:1
        TabLayout tabs = activity.components.homeFragment.tabs;
        // Black at alpha 0x7A (122 of 255) for unselected tabs and 0xA1 (161 of 255) for the
        // selected one.
        assertEquals(0x7A000000, tabs.getTabTextColors().getDefaultColor());
        assertEquals(0xA1000000, tabs.getTabTextColors().getColorForState(new int[]{android.R.attr.state_selected}, 0));
        // The search button is tinted with the chosen colour itself, not a contrast colour.
        assertEquals(DEEP_PURPLE_200, activity.components.homeFragment.searchButton.getBackgroundTintList().getDefaultColor());

        // Dropping the settings singleton makes the next launch load the colour again rather than
        // reuse the object in memory.
        ReflectionHelpers.setStaticField(PlayerSettings.class, "instance", null);
        // Launches without TestDevice.reset, so nothing the first launch saved is wiped.
        MainActivity next = AppLauncher.launch(TestDevice.STORAGE);
        assertEquals(DEEP_PURPLE_200, ((ColorDrawable) next.rootView.getBackground()).getColor());
        assertEquals(0xA1000000, next.components.homeFragment.tabs.getTabTextColors().getColorForState(new int[]{android.R.attr.state_selected}, 0));
    }

    @Test
    public void aDarkColourTakesWhiteText() {
        int[] colors = MediaUtils.getContrastColors(0xFF212121);
        // Masking with 0xFFFFFF compares only the RGB part, so both colours are white whatever
        // their alpha.
        assertEquals(Color.WHITE & 0xFFFFFF, colors[0] & 0xFFFFFF);
        assertEquals(Color.WHITE & 0xFFFFFF, colors[1] & 0xFFFFFF);
        // The two whites differ only in opacity, with index 0 the fainter.
        assertEquals(true, Color.alpha(colors[0]) < Color.alpha(colors[1]));
    }

}
