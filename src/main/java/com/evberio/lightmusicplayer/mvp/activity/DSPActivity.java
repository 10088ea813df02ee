/*
 * Settings screen for the audio effects: a ten-band equalizer with a preamp, two reverbs, vocal
 * cut and playback speed. onCreate takes a Messenger from the launching intent, initViews finds
 * the widgets and builds the shared seek-bar listeners, and bindListeners attaches them, sets bar
 * ranges and loads stored settings. Most controls send numbered Messages (codes 200 to 207)
 * through that Messenger, while the first reverb is applied directly through Connector.NsetReverb.
 * EQ and reverb bar positions are written to PlayerSettings when the user drags them; switches,
 * presets, auto-level and the vocal-cut and speed bars are written in onPause.
 */
package com.evberio.lightmusicplayer.mvp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.CardView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar;
import com.evberio.lightmusicplayer.R;
import com.evberio.lightmusicplayer.audio.PlayerSettings;
import com.evberio.lightmusicplayer.audio.MediaUtils;
import com.evberio.lightmusicplayer.audio.ToastHelper;
import com.evberio.lightmusicplayer.stream.Connector;

/**
 * Widget fields stay null until initViews runs in onCreate, so no method here may be called before
 * that.
 */
public class DSPActivity extends AppCompatActivity {

    public ScrollView scrollView;
    private ToastHelper toaster;
    private SwitchCompat switchReverb, switchEq, switchVocalCut, switchSpeed,
            switchReverb2;
    private AppCompatSpinner spinnerEq, spinnerReverb, spinnerReverb2;
    private AppCompatSeekBar sbVocalCut, sbSpeed;
    public AppCompatSeekBar reverb2Dry, reverb2Wet,
            reverb2Time, reverb2RoomSize, reverb2Lowpass, reverb2Highpass,
            reverb2LoHiDamp, reverb2Type;
    private AppCompatCheckBox cbAutoLevel;

    /**
     * EQ band bars run 0 to 14 with 7 as unity gain, the preamp runs 0 to 100, and the first
     * reverb's bars run 0 to 10; all ranges are set in bindListeners.
     */
    private VerticalSeekBar sbPreamp, eqBand1, eqBand2, eqBand3, eqBand4,
            eqBand5, eqBand6, eqBand7, eqBand8, eqBand9, eqBand10, reverbDry,
            reverbWet, reverbDamp, reverbRoomWidth, reverbRoomSize;

    private TextView tvVocalCut, tvSpeed;

    /**
     * Read once in onCreate. Every send goes through it, so it must be set before any listener
     * fires, including the ones triggered while settings load.
     */
    private Messenger serviceMessenger;

    /**
     * Reused buffer refilled by every applyEq call; slot i holds the gain of band i+1.
     */
    private float[] eqGains = new float[10];
    /**
     * Slot order is dry, wet, time, room size, lowpass, highpass, lo/hi damp, type. This order is
     * shared by applyReverb2, loadReverb2Settings and the stored array.
     */
    public int[] reverb2Params = new int[8];
    /**
     * Slot 0 carries the speed offset in percent; as filled here, slots 1 and 2 are always 0.
     */
    private float[] speedParams = new float[3];

    /**
     * Code 204 with the bar value divided by 10, so the 0 to 100 bar gives 0.0 to 10.0.
     */
    private void sendVocalCut(float level) {
        Bundle data = new Bundle();
        data.putFloat("", level);
        sendMessage(204, data);
    }

    /**
     * Code 200 is the only message using two keys: "a" holds the preamp scale and "b" the ten band
     * gains. The receiver must read the same keys.
     */
    private void sendEqGains(float preamp, float[] bands) {
        Bundle data = new Bundle();
        data.putFloat("a", preamp);
        data.putFloatArray("b", bands);
        sendMessage(200, data);
    }

    /**
     * All service messages pass through here. A Bundle is attached only when data is non-null.
     */
    private void sendMessage(int code, Bundle data) {
        try {
            Message message = Message.obtain();
            message.what = code;
            if (data != null)
                message.setData(data);
            // A RemoteException is printed and swallowed, so the caller is never told that the
            // message was lost.
            serviceMessenger.send(message);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Code 202 carries the eight ints in reverb2Params slot order.
     */
    private void sendReverb2Params(int[] reverbParams) {
        Bundle data = new Bundle();
        data.putIntArray("", reverbParams);
        sendMessage(202, data);
    }

    /**
     * Code 206 carries the three-slot speed array.
     */
    private void sendSpeedParams(float[] speedParams) {
        Bundle data = new Bundle();
        data.putFloatArray("", speedParams);
        sendMessage(206, data);
    }

    /**
     * Toggle codes 201, 203, 205 and 207 each carry a single boolean, so only the code tells the
     * receiver which effect is meant.
     */
    private void sendEqEnabled(boolean enabled) {
        Bundle data = new Bundle();
        data.putBoolean("", enabled);
        sendMessage(201, data);
    }

    private void sendReverb2Enabled(boolean enabled) {
        Bundle data = new Bundle();
        data.putBoolean("", enabled);
        sendMessage(203, data);
    }

    private void sendVocalCutEnabled(boolean enabled) {
        Bundle data = new Bundle();
        data.putBoolean("", enabled);
        sendMessage(205, data);
    }

    private void sendSpeedEnabled(boolean enabled) {
        Bundle data = new Bundle();
        data.putBoolean("", enabled);
        sendMessage(207, data);
    }

    /**
     * Must run before bindListeners, because it creates the four listener objects that
     * bindListeners attaches. The context is used for dp conversion and toasts.
     */
    private void initViews(final Context context) {
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        switchReverb = (SwitchCompat) findViewById(R.id.switch_reverb);
        switchEq = (SwitchCompat) findViewById(R.id.switch_eq);
        switchVocalCut = (SwitchCompat) findViewById(R.id.switch_vocalcut);
        spinnerEq = (AppCompatSpinner) findViewById(R.id.spinner_eq);
        spinnerReverb = (AppCompatSpinner) findViewById(R.id.spinner_reverb);
        spinnerReverb2 = (AppCompatSpinner) findViewById(R.id.spinner_reverb2);
        sbVocalCut = (AppCompatSeekBar) findViewById(R.id.sb_vocalcut);
        tvVocalCut = (TextView) findViewById(R.id.tv_vocalcut);
        switchSpeed = (SwitchCompat) findViewById(R.id.switch_speed);
        sbSpeed = (AppCompatSeekBar) findViewById(R.id.sb_speed);
        tvSpeed = (TextView) findViewById(R.id.tv_speed);
        cbAutoLevel = (AppCompatCheckBox) findViewById(R.id.cb_autolevel);
        sbPreamp = (VerticalSeekBar) findViewById(R.id.sb_preamp);
        eqBand1 = (VerticalSeekBar) findViewById(R.id.sb_a);
        eqBand2 = (VerticalSeekBar) findViewById(R.id.sb_b);
        eqBand3 = (VerticalSeekBar) findViewById(R.id.sb_c);
        eqBand4 = (VerticalSeekBar) findViewById(R.id.sb_d);
        eqBand5 = (VerticalSeekBar) findViewById(R.id.sb_e);
        eqBand6 = (VerticalSeekBar) findViewById(R.id.sb_f);
        eqBand7 = (VerticalSeekBar) findViewById(R.id.sb_g);
        eqBand8 = (VerticalSeekBar) findViewById(R.id.sb_h);
        eqBand9 = (VerticalSeekBar) findViewById(R.id.sb_i);
        eqBand10 = (VerticalSeekBar) findViewById(R.id.sb_j);
        reverbDry = (VerticalSeekBar) findViewById(R.id.sb_rev_dry);
        reverbWet = (VerticalSeekBar) findViewById(R.id.sb_rev_wet);
        reverbDamp = (VerticalSeekBar) findViewById(R.id.sb_rev_damp);
        reverbRoomWidth = (VerticalSeekBar) findViewById(R.id.sb_rev_room_width);
        reverbRoomSize = (VerticalSeekBar) findViewById(R.id.sb_rev_room_size);

        spinnerReverb2 = (AppCompatSpinner) findViewById(R.id.spinner_reverb2);
        switchReverb2 = (SwitchCompat) findViewById(R.id.switch_reverb2);
        reverb2Dry = (AppCompatSeekBar) findViewById(R.id.sb_rev2_dry);
        reverb2Wet = (AppCompatSeekBar) findViewById(R.id.sb_rev2_wet);
        reverb2Time = (AppCompatSeekBar) findViewById(R.id.sb_rev2_time);
        reverb2RoomSize = (AppCompatSeekBar) findViewById(R.id.sb_rev2_roomsize);
        reverb2Lowpass = (AppCompatSeekBar) findViewById(R.id.sb_rev2_lowpass);
        reverb2Highpass = (AppCompatSeekBar) findViewById(R.id.sb_rev2_highpass);
        reverb2LoHiDamp = (AppCompatSeekBar) findViewById(R.id.sb_rev2_lohidamp);
        reverb2Type = (AppCompatSeekBar) findViewById(R.id.sb_rev2_type);

        final CardView card1 = (CardView) findViewById(R.id.c1);
        final CardView card2 = (CardView) findViewById(R.id.c2);
        final CardView card3 = (CardView) findViewById(R.id.c3);
        final CardView cardReverb2 = (CardView) findViewById(R.id.c_reverb2);
        // On Lollipop and later, each card's margins and elevation are set in a Runnable posted to
        // the card's own queue. The cast requires each card's parent to be a LinearLayout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            card1.post(new Runnable() {
                @Override
                public void run() {
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) card1.getLayoutParams();
                    // The first card gets 3dp sides and 8dp above and below. The other cards get
                    // no top margin, so each pair of stacked cards is separated by 8dp. The
                    // elevation of 3 is in pixels, because it is not passed through dpToPx.
                    lp.setMargins(MediaUtils.dpToPx(context, 3), MediaUtils.dpToPx(context, 8), MediaUtils.dpToPx(context, 3), MediaUtils.dpToPx(context, 8));
                    card1.setLayoutParams(lp);
                    card1.setCardElevation(3f);
                }
            });
            card2.post(new Runnable() {
                @Override
                public void run() {
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) card2.getLayoutParams();
                    lp.setMargins(MediaUtils.dpToPx(context, 3), 0, MediaUtils.dpToPx(context, 3), MediaUtils.dpToPx(context, 8));
                    card2.setLayoutParams(lp);
                    card2.setCardElevation(3f);
                }
            });
            card3.post(new Runnable() {
                @Override
                public void run() {
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) card3.getLayoutParams();
                    lp.setMargins(MediaUtils.dpToPx(context, 3), 0, MediaUtils.dpToPx(context, 3), MediaUtils.dpToPx(context, 8));
                    card3.setLayoutParams(lp);
                    card3.setCardElevation(3f);
                }
            });
            cardReverb2.post(new Runnable() {
                @Override
                public void run() {
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) cardReverb2.getLayoutParams();
                    lp.setMargins(MediaUtils.dpToPx(context, 3), 0, MediaUtils.dpToPx(context, 3), MediaUtils.dpToPx(context, 8));
                    cardReverb2.setLayoutParams(lp);
                    cardReverb2.setCardElevation(3f);
                }
            });
        }

        // The preamp bar never rests at 0. In auto-level mode its value is ignored, because
        // applyEq then takes the scale from the band gains.
        preampListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
                // setProgress(1) re-enters this listener with fromUser false, which sends the EQ
                // without saving. The outer call then sends again and saves if the user dragged
                // the bar.
                if (progress == 0) sb.setProgress(1);
                applyEq(fromUser);
                if (fromUser)
                    toaster.show(context, String.valueOf(progress) + "%", 0, 0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar sb) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar sb) {
            }
        };
        // Shared by all ten band bars, so moving any one band recomputes and sends all ten gains.
        // The toast shows the gain as a percentage: position 10 of 14 shows 400%, position 4 shows
        // 25%.
        eqBandListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
                applyEq(fromUser);
                if (fromUser)
                    toaster.show(context,
                            String.valueOf((int) (seekBarToGain(sb) * 100)) + "%", 0, 0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar sb) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar sb) {

            }
        };

        // Shared by the five first-reverb bars; each change resends all five values.
        reverbListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
                applyReverb(fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar sb) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar sb) {

            }
        };

        // The toast shows the raw bar position, not a scaled value. For example, the lowpass bar
        // can show numbers up to 22050.
        reverb2Listener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
                if (fromUser)
                    toaster.show(context, String.valueOf(progress), 0, 0);
                applyReverb2(fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar sb) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar sb) {

            }
        };
    }

    // Offset from the bar's centre becomes a gain: linear above centre, reciprocal below it.
    public float seekBarToGain(SeekBar sb) {
        // Integer division picks the centre, so with the band max of 14 the centre is 7. Progress
        // 10 gives i=3 and gain 4.0, progress 7 gives 1.0, progress 4 gives i=-3 and 1/4, and the
        // ends give 1/8 and 8.
        int i = sb.getProgress() - sb.getMax() / 2;
        if (i >= 0) {
            return i + 1.f;
        } else {
            // Subtracting 1 mirrors the +1 above, so one step either side of centre is x2 or x0.5.
            return 1.f / (Math.abs(i - 1.f));
        }
    }

    /**
     * Returns the largest entry. The array must hold at least one value, because index 0 is read
     * unconditionally and an empty array throws.
     */
    public float maxValue(float[] values) {
        float result = values[0];
        for (int i = 1; i < values.length; i++)
            if (result < values[i]) result = values[i];
        return result;
    }

    /**
     * Inverse of seekBarToGain for whole gains and unit fractions. Gain 5 gives p=4 and progress
     * 11; gain 0.25 gives p=-3 and progress 4. Other fractions are truncated toward centre: 0.3
     * gives p=-2, which reads back as 1/3. Results beyond the range are clamped by setProgress.
     */
    public void setGainProgress(float val, SeekBar sb) {
        int p;
        if (val < 1)
            p = (int) (-(1 / val) + 1);
        else
            p = (int) (val - 1);
        sb.setProgress(p + sb.getMax() / 2);
    }

    /**
     * Stored layout: the preamp is kept as the EQ gain, and the ten-slot progress array holds bands
     * 1 to 10 in order. It must match saveEqSettings and what Service_M.applyEqualizerSettings reads.
     */
    public void loadEqSettings(Context context) {
        // The stored array must have at least ten entries. Each bar whose position changes fires
        // eqBandListener with fromUser false, so loading sends EQ messages but never saves.
        int[] progress = PlayerSettings.getInstance(context).getEqProgress();
        sbPreamp.setProgress(PlayerSettings.getInstance(context).getEqGain());
        eqBand1.setProgress(progress[0]);
        eqBand2.setProgress(progress[1]);
        eqBand3.setProgress(progress[2]);
        eqBand4.setProgress(progress[3]);
        eqBand5.setProgress(progress[4]);
        eqBand6.setProgress(progress[5]);
        eqBand7.setProgress(progress[6]);
        eqBand8.setProgress(progress[7]);
        eqBand9.setProgress(progress[8]);
        eqBand10.setProgress(progress[9]);
    }

    /**
     * The five slots are dry, wet, damp, room width and room size, matching saveReverbSettings.
     * Each changed bar runs applyReverb(false), so Connector is called once per change.
     */
    public void loadReverbSettings(Context context) {
        int[] progress = PlayerSettings.getInstance(context).getReverbProgress();
        reverbDry.setProgress(progress[0]);
        reverbWet.setProgress(progress[1]);
        reverbDamp.setProgress(progress[2]);
        reverbRoomWidth.setProgress(progress[3]);
        reverbRoomSize.setProgress(progress[4]);
    }

    /**
     * These four listeners are created in initViews and attached in bindListeners; they are null
     * until initViews runs.
     */
    private SeekBar.OnSeekBarChangeListener preampListener;

    private SeekBar.OnSeekBarChangeListener eqBandListener;

    private SeekBar.OnSeekBarChangeListener reverbListener;

    private SeekBar.OnSeekBarChangeListener reverb2Listener;

    /**
     * Gains are read fresh from all ten bars on every call. Saving happens only for user drags, so
     * preset picks and loads change the sound without overwriting the stored custom curve.
     */
    public void applyEq(boolean fromUser) {
        eqGains[0] = seekBarToGain(eqBand1);
        eqGains[1] = seekBarToGain(eqBand2);
        eqGains[2] = seekBarToGain(eqBand3);
        eqGains[3] = seekBarToGain(eqBand4);
        eqGains[4] = seekBarToGain(eqBand5);
        eqGains[5] = seekBarToGain(eqBand6);
        eqGains[6] = seekBarToGain(eqBand7);
        eqGains[7] = seekBarToGain(eqBand8);
        eqGains[8] = seekBarToGain(eqBand9);
        eqGains[9] = seekBarToGain(eqBand10);

        float preampScale;
        // With auto-level on, the scale is the loudest band gain; the second preset gives 5.0.
        // Otherwise it is 100 divided by the preamp position: 50 gives 2.0 and 100 gives 1.0.
        // Math.max turns position 0 into 100 instead of dividing by zero.
        if (cbAutoLevel.isChecked()) {
            preampScale = maxValue(eqGains);
        } else {
            preampScale = 100.0f / Math.max(1, sbPreamp.getProgress());
        }

        sendEqGains(preampScale, eqGains);
        if (fromUser)
            saveEqSettings(this);
    }

    /**
     * The eight slots follow reverb2Params order. This relies on bindListeners having already set
     * the bar maxes: with the default max, a stored lowpass of 22050 would be clamped to 100. Each
     * changed bar sends code 202.
     */
    public void loadReverb2Settings(Context context) {
        int[] progress = PlayerSettings.getInstance(context).getReverb2Progress();
        reverb2Dry.setProgress(progress[0]);
        reverb2Wet.setProgress(progress[1]);
        reverb2Time.setProgress(progress[2]);
        reverb2RoomSize.setProgress(progress[3]);
        reverb2Lowpass.setProgress(progress[4]);
        reverb2Highpass.setProgress(progress[5]);
        reverb2LoHiDamp.setProgress(progress[6]);
        reverb2Type.setProgress(progress[7]);
    }

    /**
     * Dividing by 10 maps each 0 to 10 bar onto 0.0 to 1.0, so position 7 becomes 0.7. The switch
     * state goes in the first argument, so turning the effect on or off also goes through this
     * call. The last argument is fixed at 0.5.
     */
    public void applyReverb(boolean fromUser) {
        Connector.NsetReverb(switchReverb.isChecked(), reverbDry.getProgress() / 10.0f,
                reverbWet.getProgress() / 10.0f, reverbDamp.getProgress() / 10.0f,
                reverbRoomWidth.getProgress() / 10.0f, reverbRoomSize.getProgress() / 10.0f,
                0.5f);
        if (fromUser)
            saveReverbSettings(this);
    }

    /**
     * Listeners are already attached when this runs, so each switch whose state changes sends its
     * toggle message. Reverb bars are not set here; they are filled only when a reverb spinner
     * selects position 0.
     */
    public void loadAllSettings(Context context) {
        switchEq.setChecked(PlayerSettings.getInstance(context).isEqEnabled());
        switchReverb.setChecked(PlayerSettings.getInstance(context).isReverbEnabled());
        switchReverb2.setChecked(PlayerSettings.getInstance(context).isReverb2Enabled());
        switchVocalCut.setChecked(PlayerSettings.getInstance(context).isVocalCutEnabled());
        switchSpeed.setChecked(PlayerSettings.getInstance(context).isSpeedEnabled());
        sbVocalCut.setProgress(PlayerSettings.getInstance(context).getVocalCutProgress());
        sbSpeed.setProgress(PlayerSettings.getInstance(context).getSpeedProgress());
        cbAutoLevel.setChecked(PlayerSettings.getInstance(context).isEqAutoLevel());
        spinnerEq.setSelection(PlayerSettings.getInstance(context).getEqPreset());
        spinnerReverb.setSelection(PlayerSettings.getInstance(context).getReverbPreset());
        spinnerReverb2.setSelection(PlayerSettings.getInstance(context).getReverb2Preset());
        // Only the EQ bars are loaded directly, after the auto-level box, so the resulting applyEq
        // calls use the stored mode.
        loadEqSettings(context);
    }

    /**
     * The shared buffer is refilled from the bars, then sent. It is saved only for user drags.
     */
    public void applyReverb2(boolean fromUser) {
        reverb2Params[0] = reverb2Dry.getProgress();
        reverb2Params[1] = reverb2Wet.getProgress();
        reverb2Params[2] = reverb2Time.getProgress();
        reverb2Params[3] = reverb2RoomSize.getProgress();
        reverb2Params[4] = reverb2Lowpass.getProgress();
        reverb2Params[5] = reverb2Highpass.getProgress();
        reverb2Params[6] = reverb2LoHiDamp.getProgress();
        reverb2Params[7] = reverb2Type.getProgress();
        sendReverb2Params(reverb2Params);
        if (fromUser)
            saveReverb2Settings(this);
    }

    /**
     * Writes the same layout that loadEqSettings reads: the preamp as the EQ gain, then bands 1 to
     * 10 as the ten-slot progress array.
     */
    public void saveEqSettings(Context context) {
        int[] progress = new int[10];
        PlayerSettings.getInstance(context).setEqGain(sbPreamp.getProgress());
        progress[0] = eqBand1.getProgress();
        progress[1] = eqBand2.getProgress();
        progress[2] = eqBand3.getProgress();
        progress[3] = eqBand4.getProgress();
        progress[4] = eqBand5.getProgress();
        progress[5] = eqBand6.getProgress();
        progress[6] = eqBand7.getProgress();
        progress[7] = eqBand8.getProgress();
        progress[8] = eqBand9.getProgress();
        progress[9] = eqBand10.getProgress();
        PlayerSettings.getInstance(context).setEqProgress(progress);
    }

    /**
     * Slot order must match loadReverbSettings.
     */
    public void saveReverbSettings(Context context) {
        int[] progress = new int[5];
        progress[0] = reverbDry.getProgress();
        progress[1] = reverbWet.getProgress();
        progress[2] = reverbDamp.getProgress();
        progress[3] = reverbRoomWidth.getProgress();
        progress[4] = reverbRoomSize.getProgress();
        PlayerSettings.getInstance(context).setReverbProgress(progress);
    }

    public void saveReverb2Settings(Context context) {
        // Stores reverb2Params as filled by the latest applyReverb2 call, in the same slot order
        // that loadReverb2Settings reads.
        PlayerSettings.getInstance(context).setReverb2Progress(reverb2Params);
    }

    /**
     * Covers what is not saved on drag: the five toggles, the vocal-cut and speed bars, auto-level
     * and the three preset indexes.
     */
    public void saveAllSettings(Context context) {
        PlayerSettings.getInstance(context).setEqEnabled(switchEq.isChecked());
        PlayerSettings.getInstance(context).setReverbEnabled(switchReverb.isChecked());
        PlayerSettings.getInstance(context).setReverb2Enabled(switchReverb2.isChecked());
        PlayerSettings.getInstance(context).setVocalCutEnabled(switchVocalCut.isChecked());
        PlayerSettings.getInstance(context).setSpeedEnabled(switchSpeed.isChecked());
        PlayerSettings.getInstance(context).setVocalCutProgress(sbVocalCut.getProgress());
        PlayerSettings.getInstance(context).setSpeedProgress(sbSpeed.getProgress());
        PlayerSettings.getInstance(context).setEqAutoLevel(cbAutoLevel.isChecked());
        PlayerSettings.getInstance(context).setEqPreset(spinnerEq.getSelectedItemPosition());
        PlayerSettings.getInstance(context).setReverbPreset(spinnerReverb.getSelectedItemPosition());
        PlayerSettings.getInstance(context).setReverb2Preset(spinnerReverb2.getSelectedItemPosition());
    }

    /**
     * Listeners are attached first, then ranges are set, then stored values are loaded, so loading
     * pushes every restored value out to the effects.
     */
    public void bindListeners() {
        cbAutoLevel.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // The preamp bar is disabled while auto-level is on, because applyEq ignores it
                // then. The EQ is resent but not saved.
                sbPreamp.setEnabled(!isChecked);
                applyEq(false);
            }
        });
        spinnerEq.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Position 0 restores the saved custom curve. The other positions move the bars
                // via setGainProgress; the listeners then send the new gains with fromUser false,
                // leaving the stored curve untouched.
                switch (position) {
                    case 0:
                        loadEqSettings(DSPActivity.this);
                        break;
                    case 1:
                        // Flat
                        setGainProgress(1, eqBand1);
                        setGainProgress(1, eqBand2);
                        setGainProgress(1, eqBand3);
                        setGainProgress(1, eqBand4);
                        setGainProgress(1, eqBand5);
                        setGainProgress(1, eqBand6);
                        setGainProgress(1, eqBand7);
                        setGainProgress(1, eqBand8);
                        setGainProgress(1, eqBand9);
                        setGainProgress(1, eqBand10);
                        break;
                    // Gains 5,4,3,1,1,1,1,2,3,4 become bar positions 11,10,9,7,7,7,7,8,9,10.
                    case 2:
                        setGainProgress(5, eqBand1);
                        setGainProgress(4, eqBand2);
                        setGainProgress(3, eqBand3);
                        setGainProgress(1, eqBand4);
                        setGainProgress(1, eqBand5);
                        setGainProgress(1, eqBand6);
                        setGainProgress(1, eqBand7);
                        setGainProgress(2, eqBand8);
                        setGainProgress(3, eqBand9);
                        setGainProgress(4, eqBand10);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        spinnerReverb.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Presets set raw positions out of 10, which applyReverb divides into tenths; in
                // case 1, dry becomes 0.5 and wet 0.6.
                switch (position) {
                    case 0:
                        loadReverbSettings(DSPActivity.this);
                        break;
                    case 1:
                        reverbDry.setProgress(5);
                        reverbWet.setProgress(6);
                        reverbDamp.setProgress(5);
                        reverbRoomWidth.setProgress(6);
                        reverbRoomSize.setProgress(7);
                        break;
                    case 2:
                        reverbDry.setProgress(6);
                        reverbWet.setProgress(7);
                        reverbDamp.setProgress(5);
                        reverbRoomWidth.setProgress(7);
                        reverbRoomSize.setProgress(8);
                        break;
                    case 3:
                        reverbDry.setProgress(7);
                        reverbWet.setProgress(8);
                        reverbDamp.setProgress(5);
                        reverbRoomWidth.setProgress(8);
                        reverbRoomSize.setProgress(9);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spinnerReverb2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Presets set raw positions within the maxes from bindListeners; 22050 is the
                // lowpass bar's maximum. Each changed bar fires reverb2Listener with fromUser
                // false, so no toast appears and nothing is saved.
                switch (position) {
                    case 0:
                        loadReverb2Settings(DSPActivity.this);
                        break;
                    case 1:
                        reverb2Dry.setProgress(25);
                        reverb2Wet.setProgress(98);
                        reverb2Time.setProgress(30);
                        reverb2RoomSize.setProgress(25);
                        reverb2Lowpass.setProgress(22050);
                        reverb2Highpass.setProgress(0);
                        reverb2LoHiDamp.setProgress(80);
                        reverb2Type.setProgress(1);
                        break;
                    case 2:
                        reverb2Dry.setProgress(70);
                        reverb2Wet.setProgress(98);
                        reverb2Time.setProgress(58);
                        reverb2RoomSize.setProgress(60);
                        reverb2Lowpass.setProgress(22050);
                        reverb2Highpass.setProgress(0);
                        reverb2LoHiDamp.setProgress(74);
                        reverb2Type.setProgress(1);
                        break;
                    case 3:
                        reverb2Dry.setProgress(65);
                        reverb2Wet.setProgress(98);
                        reverb2Time.setProgress(60);
                        reverb2RoomSize.setProgress(74);
                        reverb2Lowpass.setProgress(22050);
                        reverb2Highpass.setProgress(0);
                        reverb2LoHiDamp.setProgress(80);
                        reverb2Type.setProgress(1);
                        break;
                    case 4:
                        reverb2Dry.setProgress(0);
                        reverb2Wet.setProgress(98);
                        reverb2Time.setProgress(35);
                        reverb2RoomSize.setProgress(64);
                        reverb2Lowpass.setProgress(897);
                        reverb2Highpass.setProgress(385);
                        reverb2LoHiDamp.setProgress(64);
                        reverb2Type.setProgress(1);
                        break;
                    case 5:
                        reverb2Dry.setProgress(0);
                        reverb2Wet.setProgress(98);
                        reverb2Time.setProgress(63);
                        reverb2RoomSize.setProgress(64);
                        reverb2Lowpass.setProgress(4002);
                        reverb2Highpass.setProgress(27);
                        reverb2LoHiDamp.setProgress(83);
                        reverb2Type.setProgress(1);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        switchReverb2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the flag is sent; the parameters stay as last sent by applyReverb2.
                sendReverb2Enabled(isChecked);
            }
        });
        sbVocalCut.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // While the switch is on, position 0 sends disabled and any other position sends
                // enabled, so the effect can be off while the switch still shows on.
                if (switchVocalCut.isChecked())
                    sendVocalCutEnabled(progress != 0);
                // The level is sent even while the switch is off. Position 45 sends 4.5.
                sendVocalCut((float) progress / 10);
                tvVocalCut.setText(String.valueOf(progress) + "%");
            }
        });
        sbSpeed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // The bar centre of 50 means no change. Position 30 shows "-20%", 80 shows "+30%"
                // and 50 shows "+0%".
                int multiplier = (progress - 50);
                tvSpeed.setText((multiplier < 0 ? "" : "+")
                        + String.valueOf(multiplier) + "%");
                speedParams[0] = multiplier;
                speedParams[1] = 0;
                speedParams[2] = 0;
                sendSpeedParams(speedParams);
            }
        });
        switchReverb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // No toggle message is used here, because the on/off state travels in NsetReverb's
                // first argument. The switch state itself is saved in onPause.
                applyReverb(false);
            }
        });
        switchEq.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                sendEqEnabled(isChecked);
            }
        });
        switchVocalCut.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                sendVocalCutEnabled(isChecked);
            }
        });
        switchSpeed.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                sendSpeedEnabled(isChecked);
            }
        });
        sbPreamp.setOnSeekBarChangeListener(preampListener);
        eqBand1.setOnSeekBarChangeListener(eqBandListener);
        eqBand2.setOnSeekBarChangeListener(eqBandListener);
        eqBand3.setOnSeekBarChangeListener(eqBandListener);
        eqBand4.setOnSeekBarChangeListener(eqBandListener);
        eqBand5.setOnSeekBarChangeListener(eqBandListener);
        eqBand6.setOnSeekBarChangeListener(eqBandListener);
        eqBand7.setOnSeekBarChangeListener(eqBandListener);
        eqBand8.setOnSeekBarChangeListener(eqBandListener);
        eqBand9.setOnSeekBarChangeListener(eqBandListener);
        eqBand10.setOnSeekBarChangeListener(eqBandListener);
        reverbDry.setOnSeekBarChangeListener(reverbListener);
        reverbWet.setOnSeekBarChangeListener(reverbListener);
        reverbDamp.setOnSeekBarChangeListener(reverbListener);
        reverbRoomWidth.setOnSeekBarChangeListener(reverbListener);
        reverbRoomSize.setOnSeekBarChangeListener(reverbListener);
        reverb2Dry.setOnSeekBarChangeListener(reverb2Listener);
        reverb2Wet.setOnSeekBarChangeListener(reverb2Listener);
        reverb2Time.setOnSeekBarChangeListener(reverb2Listener);
        reverb2RoomSize.setOnSeekBarChangeListener(reverb2Listener);
        reverb2Lowpass.setOnSeekBarChangeListener(reverb2Listener);
        reverb2Highpass.setOnSeekBarChangeListener(reverb2Listener);
        reverb2LoHiDamp.setOnSeekBarChangeListener(reverb2Listener);
        reverb2Type.setOnSeekBarChangeListener(reverb2Listener);
        // Maxes must be set before loadAllSettings, because setProgress clamps to the current max.
        // The lowpass and highpass bars need 22050 to hold their stored values.
        reverb2Dry.setMax(100);
        reverb2Wet.setMax(100);
        reverb2Time.setMax(100);
        reverb2RoomSize.setMax(100);
        reverb2Lowpass.setMax(22050);
        reverb2Highpass.setMax(22050);
        reverb2LoHiDamp.setMax(100);
        reverb2Type.setMax(2);
        sbSpeed.setMax(100);
        sbVocalCut.setMax(100);
        reverbDry.setMax(10);
        reverbWet.setMax(10);
        reverbDamp.setMax(10);
        reverbRoomWidth.setMax(10);
        reverbRoomSize.setMax(10);
        sbPreamp.setMax(100);
        // Fourteen steps around centre 7 give band gains from 1/8 to 8, as computed by
        // seekBarToGain.
        eqBand1.setMax(14);
        eqBand2.setMax(14);
        eqBand3.setMax(14);
        eqBand4.setMax(14);
        eqBand5.setMax(14);
        eqBand6.setMax(14);
        eqBand7.setMax(14);
        eqBand8.setMax(14);
        eqBand9.setMax(14);
        eqBand10.setMax(14);
        loadAllSettings(this);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so this activity is not finished. REORDER_TO_FRONT brings an
        // existing MainActivity instance in the task forward instead of creating a new one.
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ab_activity_dsp);

        toaster = new ToastHelper();

        // All service messages depend on this Messenger from the launching intent.
        serviceMessenger = getIntent().getParcelableExtra("");

        // initViews must come before bindListeners, because it creates the listener objects that
        // bindListeners attaches.
        initViews(this);
        bindListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving here captures the toggles and other state that is not saved during drags.
        saveAllSettings(this);
    }
}
