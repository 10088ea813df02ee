/*
 * Robolectric tests of DSPActivity, the sound effects screen, with a real Service_M behind it. The
 * helpers reach the screen's private controls by field name through ReflectionHelpers and idle the
 * main looper after each change. The messages to the service are therefore handled before the
 * checks read the static Connector fields or PlayerSettings. The tests cover opening the screen
 * from the now-playing panel and keeping its state, each control reaching the engine, the mapping
 * between band steps and gains, and presets matching what the service applies from saved settings.
 */
package com.evberio.lightmusicplayer;

import android.content.Intent;
import android.os.Messenger;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.evberio.lightmusicplayer.audio.PlayerSettings;
import com.evberio.lightmusicplayer.mvp.activity.DSPActivity;
import com.evberio.lightmusicplayer.mvp.activity.MainActivity;
import com.evberio.lightmusicplayer.mvp.service.Service_M;
import com.evberio.lightmusicplayer.stream.Connector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import static com.evberio.lightmusicplayer.ListUi.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EffectsTest {
    /**
     * Set by openOnService, so tests can compare the screen with the service's own conversion and
     * apply methods.
     */
    private Service_M service;


    /** Moves a bar as a finger does: the progress changes with fromUser set. */
    private static void drag(DSPActivity screen, String bar, int progress) {
        // Calls setProgressInternal with fromUser true, whereas a plain setProgress call reports
        // fromUser as false.
        ReflectionHelpers.callInstanceMethod(ProgressBar.class, ReflectionHelpers.getField(screen, bar), "setProgressInternal",
                ClassParameter.from(int.class, progress), ClassParameter.from(boolean.class, true),
                ClassParameter.from(boolean.class, false));
        idle();
    }

    private static void check(DSPActivity screen, String button, boolean checked) {
        ((CompoundButton) ReflectionHelpers.getField(screen, button)).setChecked(checked);
        idle();
    }

    private static void select(DSPActivity screen, String spinner, int position) {
        ((Spinner) ReflectionHelpers.getField(screen, spinner)).setSelection(position);
        idle();
    }

    private static int progress(DSPActivity screen, String bar) {
        return ((SeekBar) ReflectionHelpers.getField(screen, bar)).getProgress();
    }

    private static ActivityController<DSPActivity> open(Intent intent) {
        // setup takes the activity through create, start and resume with this intent, which
        // carries the messenger under the empty key.
        ActivityController<DSPActivity> screen = Robolectric.buildActivity(DSPActivity.class, intent).setup();
        idle();
        return screen;
    }

    /** The effects screen on a started service, as page 8 opens it. */
    private DSPActivity openOnService() {
        TestDevice.reset();
        service = Robolectric.buildService(Service_M.class).create().get();
        // Wraps the service's binder in a Messenger, as DspFragment puts one in the intent.
        Messenger messenger = new Messenger(service.onBind(null));
        return open(new Intent().putExtra("", messenger)).get();
    }

    @Test
    public void panelButtonOpensEffectsThatReachTheEngineAndAreKept() {
        MainActivity main = TestDevice.launchWithMusic();
        main.components.nowPlayingFragment.playController.searchButton.performClick();
        idle();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(DSPActivity.class.getName(), intent.getComponent().getClassName());
        // Page 8 hands over the main activity's own messenger, so the screen talks to the running
        // service.
        assertEquals(main.serviceMessenger, intent.getParcelableExtra(""));

        ActivityController<DSPActivity> screen = open(intent);
        drag(screen.get(), "eqBand1", 14);
        check(screen.get(), "switchEq", true);
        // Band step 14 turns into a gain of 8, the top of the range checked in
        // bandGainsMapBothWaysAsTheServiceReadsThem.
        assertEquals(8f, Connector.eqGains[0], 0);
        assertTrue(Connector.eqEnabled);
        // The screen is destroyed and a new one opened with the same intent, and that new screen
        // must show the stored step and switch.
        screen.pause().stop().destroy();

        DSPActivity again = open(intent).get();
        assertEquals(14, progress(again, "eqBand1"));
        assertTrue(((CompoundButton) ReflectionHelpers.getField(again, "switchEq")).isChecked());

        // Clearing the engine fields and creating another service shows that the service itself
        // restores the saved equaliser when it is created.
        Connector.eqGains = null;
        Connector.eqEnabled = false;
        Robolectric.buildService(Service_M.class).create();
        assertEquals(8f, Connector.eqGains[0], 0);
        assertTrue(Connector.eqEnabled);
    }

    @Test
    public void eachControlReachesTheEngineThroughTheService() {
        DSPActivity screen = openOnService();
        PlayerSettings settings = PlayerSettings.getInstance(screen);
        check(screen, "cbAutoLevel", false);
        // Worked: with auto level off, preamp 50 gives a level of 100 / 50 = 2, and the raw
        // progress 50 is what gets stored.
        drag(screen, "sbPreamp", 50); // 200: the level is 100 / preamp
        assertEquals(2f, Connector.eqLevel, 0);
        assertEquals(50, settings.getEqGain());
        drag(screen, "eqBand3", 10);
        check(screen, "cbAutoLevel", true); // the level is then the largest band gain
        // The expected 4 comes from the band gains, not from the preamp's 2.
        assertEquals(4f, Connector.eqLevel, 0);
        drag(screen, "reverb2Dry", 40); // 202
        drag(screen, "sbVocalCut", 50); // 204
        drag(screen, "sbSpeed", 75); // 206
        drag(screen, "reverbWet", 7); // the first reverb goes to the engine straight
        assertEquals(40, Connector.reverb2[0]);
        assertEquals(5f, Connector.karaoke, 0);
        assertEquals(25f, Connector.stTempo, 0);
        // Compared within 1e-6 because 0.7 has no exact float value.
        assertEquals(0.7f, Connector.reverbWet, 1e-6);
        // PlayerSettings keeps the bars' raw progress values, not the engine values.
        assertEquals(40, settings.getReverb2Progress()[0]);
        assertEquals(7, settings.getReverbProgress()[1]);
        for (String button : new String[]{"switchEq", "switchReverb2", "switchVocalCut", "switchSpeed", "switchReverb"})
            check(screen, button, true); // 201, 203, 205, 207
        assertTrue(Connector.eqEnabled && Connector.reverb2Enabled && Connector.karaokeEnabled && Connector.stEnabled
                && Connector.reverbEnabled);
    }

    @Test
    public void bandGainsMapBothWaysAsTheServiceReadsThem() {
        DSPActivity screen = openOnService();
        SeekBar band = ReflectionHelpers.getField(screen, "eqBand1");
        int[] steps = new int[15];
        for (int p = 0; p <= 14; p++) steps[p] = p;
        // The service's gains for all 15 steps, 0 to 14, are the reference each bar position is
        // checked against.
        float[] serviceGains = service.toEqualizerGains(steps);
        for (int p = 0; p <= 14; p++) {
            band.setProgress(p);
            float gain = screen.seekBarToGain(band);
            assertEquals(serviceGains[p], gain, 0);
        }
        for (int gain = 1; gain <= 8; gain++) { // presets set whole gains
            screen.setGainProgress(gain, band);
            // Whole gains 1 to 8 land on steps 7 to 14, that is step = gain + 6.
            assertEquals(gain + 6, band.getProgress());
        }
        assertEquals(1f / 8, serviceGains[0], 0);
        assertEquals(1f, serviceGains[7], 0);
        // The ends and middle of the range: step 0 gives 1/8, step 7 gives 1 and step 14 gives 8.
        assertEquals(8f, serviceGains[14], 0);
    }

    @Test
    public void presetsGiveTheEngineWhatTheServiceGivesAtStart() {
        DSPActivity screen = openOnService();
        drag(screen, "eqBand1", 12);
        for (int p = 1; p <= 2; p++) {
            select(screen, "spinnerEq", p);
            float level = Connector.eqLevel;
            float[] gains = Connector.eqGains;
            // Saving and then letting the service apply the saved settings must give the same
            // level and gains that the preset set live.
            screen.saveAllSettings(screen);
            service.applyEqualizerSettings();
            assertEquals(level, Connector.eqLevel, 0);
            assertArrayEquals(gains, Connector.eqGains, 0);
        }
        select(screen, "spinnerEq", 0); // custom: the saved curve comes back
        // Going back to entry 0 shows the custom curve saved before, with band 1 at step 12.
        assertEquals(12, progress(screen, "eqBand1"));
        for (int p = 1; p <= 5; p++) {
            select(screen, "spinnerReverb2", p);
            int[] reverb2 = Connector.reverb2;
            screen.saveAllSettings(screen);
            service.applyEqualizerSettings();
            // Reverb 2 presets 1 to 5 get the same save-and-apply check, comparing the array the
            // service sets.
            assertArrayEquals(reverb2, Connector.reverb2);
        }
    }
}
