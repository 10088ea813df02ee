/*
 * Holds player settings in SharedPreferences named "conf" through one lazily created instance.
 * Each getter reads one key with a hard-coded default, and each setter writes it back. Equalizer
 * and reverb values travel as fixed-length int arrays stored under one key per slot, and the
 * static arrays hold default and preset values of matching lengths. Only the preferences object is
 * kept, so a value set by one caller is seen by the next read from any other.
 */
package com.evberio.lightmusicplayer.audio;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Environment;

import com.evberio.lightmusicplayer.preference.PreferenceStore;

public class PlayerSettings {

    /**
     * Computed once at class load, with a trailing slash so file names can be appended directly.
     */
    public static final String musicDirectory = Environment.getExternalStorageDirectory()+"/com.evberio.player/";

    public static int coverWidth = 0;

    private final SharedPreferences prefs;

    private static PlayerSettings instance;
    /**
     * Private, so getInstance is the only way to obtain the settings.
     */
    private PlayerSettings(Context context) {
        prefs = PreferenceStore.getPreferences(context, "conf");
    }

    /**
     * Stores the application context rather than the caller's, so no Activity is held; later calls
     * ignore their argument.
     */
    public static PlayerSettings getInstance(Context context){
        if (instance == null){
            instance = new PlayerSettings(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Ten entries, one per equalizer slot of getEqProgress; final fixes only the reference, so an
     * element written anywhere is seen by every reader.
     */
    public static final float[] flatGains = {1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f,1.0f};
    public static final float[] defaultEqLevels = {5.0f,4.0f,3.0f,1.0f,1.0f,1.0f,1.0f,2.0f,3.0f,4.0f};

    /**
     * Each preset has eight entries, the same length as the array from getReverb2Progress, whose
     * slots are dry, wet, time, room size, lowpass, highpass, damp and type.
     */
    public static final int[]  presetValuesA = { 25, 98, 30, 25, 22050, 0, 80, 1};
    public static final int[]  presetValuesB = { 70, 98, 58, 60, 22050, 0, 74, 1};
    public static final int[]  presetValuesC = { 65, 98, 60, 74, 22050, 0, 80, 1};
    public static final int[]  presetValuesD = { 0, 98, 35, 64, 897, 385, 64, 1};
    public static final int[]  presetValuesE = { 0, 98, 63, 64, 4002, 27, 83, 1};


    //region getters and setters
    public boolean isEqAutoLevel() {
        return prefs.getBoolean("ENABLE_EQ_AUTOLEVEL",true);
    }

    public void setEqAutoLevel(boolean eqAutoLevel) {
        // apply() updates the in-memory values at once and writes to disk in the background, so
        // the next getter already sees the change.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("ENABLE_EQ_AUTOLEVEL", eqAutoLevel);
        editor.apply();
    }

    public int getEqPreset() {
        return prefs.getInt("EQ_PRESET",0);
    }

    public void setEqPreset(int preset) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("EQ_PRESET", preset);
        editor.apply();
    }

    public int getReverbPreset() {
        return prefs.getInt("REVERB_PRESET",0);
    }

    public void setReverbPreset(int preset) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("REVERB_PRESET", preset);
        editor.apply();
    }

    public int getReverb2Preset() {
        return prefs.getInt("REVERB2_PRESET",0);
    }

    public void setReverb2Preset(int preset) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("REVERB2_PRESET", preset);
        editor.apply();
    }

    public int getPlaybackOrder() {
        // Defaults to 1, not 0, when never stored.
        return prefs.getInt("PLAYBACK_ORDER",1);
    }

    public void setPlaybackOrder(int playbackOrder) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("PLAYBACK_ORDER", playbackOrder);
        editor.apply();
    }

    public int getCurrentSongIndex() {
        return prefs.getInt("curr_song_index",0);
    }

    public void setCurrentSongIndex(int currentSongIndex) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("curr_song_index", currentSongIndex);
        editor.apply();
    }

    public int getVocalCutProgress() {
        return prefs.getInt("PROGRESS_VOCALCUT",35);
    }

    public void setVocalCutProgress(int vocalCutProgress) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("PROGRESS_VOCALCUT", vocalCutProgress);
        editor.apply();
    }

    public int getSpeedProgress() {
        return prefs.getInt("PROGRESS_SPEED",46);
    }

    public void setSpeedProgress(int speedProgress) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("PROGRESS_SPEED", speedProgress);
        editor.apply();
    }

    public int[] getEqProgress() {
        // Ten slots from keys PROGRESS_EQ_a to PROGRESS_EQ_j, each defaulting to 7; a fresh array
        // per call, so edits to it change nothing until setEqProgress.
        return new int[]{prefs.getInt("PROGRESS_EQ_a", 7),
                prefs.getInt("PROGRESS_EQ_b", 7),
                prefs.getInt("PROGRESS_EQ_c", 7),
                prefs.getInt("PROGRESS_EQ_d", 7),
                prefs.getInt("PROGRESS_EQ_e", 7),
                prefs.getInt("PROGRESS_EQ_f", 7),
                prefs.getInt("PROGRESS_EQ_g", 7),
                prefs.getInt("PROGRESS_EQ_h", 7),
                prefs.getInt("PROGRESS_EQ_i", 7),
                prefs.getInt("PROGRESS_EQ_j", 7)};
    }

    public void setEqProgress(int[] eqProgress) {
        // Needs at least ten elements or an ArrayIndexOutOfBoundsException is thrown before
        // anything is applied; extra elements are ignored, and all ten keys are committed by one
        // apply.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("PROGRESS_EQ_a", eqProgress[0]);
        editor.putInt("PROGRESS_EQ_b", eqProgress[1]);
        editor.putInt("PROGRESS_EQ_c", eqProgress[2]);
        editor.putInt("PROGRESS_EQ_d", eqProgress[3]);
        editor.putInt("PROGRESS_EQ_e", eqProgress[4]);
        editor.putInt("PROGRESS_EQ_f", eqProgress[5]);
        editor.putInt("PROGRESS_EQ_g", eqProgress[6]);
        editor.putInt("PROGRESS_EQ_h", eqProgress[7]);
        editor.putInt("PROGRESS_EQ_i", eqProgress[8]);
        editor.putInt("PROGRESS_EQ_j", eqProgress[9]);

        editor.apply();
    }

    public int getEqGain() {
        return prefs.getInt("PROGRESS_EQ_gain", 100);
    }

    public void setEqGain(int eqGain) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("PROGRESS_EQ_gain", eqGain);
        editor.apply();
    }

    public int[] getReverbProgress() {
        // Five slots in the order dry, wet, damp, room width, room size, each defaulting to 5.
        return new int[]{prefs.getInt("PROGRESS_REV_DRY", 5),
                prefs.getInt("PROGRESS_REV_WET", 5),
                prefs.getInt("PROGRESS_REV_DAMP", 5),
                prefs.getInt("PROGRESS_REV_ROOM_WIDTH", 5),
                prefs.getInt("PROGRESS_REV_ROOM_SIZE", 5)};
    }

    public void setReverbProgress(int[] reverbProgress) {
        // Indices map to keys by position, in the getReverbProgress order; at least five elements
        // are required.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("PROGRESS_REV_DRY", reverbProgress[0]);
        editor.putInt("PROGRESS_REV_WET", reverbProgress[1]);
        editor.putInt("PROGRESS_REV_DAMP", reverbProgress[2]);
        editor.putInt("PROGRESS_REV_ROOM_WIDTH", reverbProgress[3]);
        editor.putInt("PROGRESS_REV_ROOM_SIZE", reverbProgress[4]);
        editor.apply();
    }

    public int[] getReverb2Progress() {
        // Unlike the other arrays, each slot has its own default; this order is the one
        // setReverb2Progress writes back.
        return new int[]{prefs.getInt("PROGRESS_REV2_DRY", 70),
                prefs.getInt("PROGRESS_REV2_WET", 95),
                prefs.getInt("PROGRESS_REV2_TIME", 55),
                prefs.getInt("PROGRESS_REV2_ROOM_SIZE", 64),
                prefs.getInt("PROGRESS_REV2_LOWPASS", 22050),
                prefs.getInt("PROGRESS_REV2_HIGHPASS", 0),
                prefs.getInt("PROGRESS_REV2_DAMP", 74),
                prefs.getInt("PROGRESS_REV2_TYPE", 1)};
    }

    public void setReverb2Progress(int[] reverbProgress) {
        // Needs eight elements in getReverb2Progress order; all eight keys are committed by one
        // apply.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("PROGRESS_REV2_DRY", reverbProgress[0]);
        editor.putInt("PROGRESS_REV2_WET", reverbProgress[1]);
        editor.putInt("PROGRESS_REV2_TIME", reverbProgress[2]);
        editor.putInt("PROGRESS_REV2_ROOM_SIZE", reverbProgress[3]);
        editor.putInt("PROGRESS_REV2_LOWPASS", reverbProgress[4]);
        editor.putInt("PROGRESS_REV2_HIGHPASS", reverbProgress[5]);
        editor.putInt("PROGRESS_REV2_DAMP", reverbProgress[6]);
        editor.putInt("PROGRESS_REV2_TYPE", reverbProgress[7]);
        editor.apply();
    }

    //effect switches
    public boolean isEqEnabled() {
        // Every effect switch defaults to off.
        return prefs.getBoolean("ENABLE_EQ",false);
    }

    public void setEqEnabled(boolean eqEnabled) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("ENABLE_EQ", eqEnabled);
        editor.apply();
    }

    public boolean isReverbEnabled() {
        return prefs.getBoolean("ENABLE_REVERB",false);
    }

    public void setReverbEnabled(boolean reverbEnabled) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("ENABLE_REVERB", reverbEnabled);
        editor.apply();
    }

    public boolean isReverb2Enabled() {
        return prefs.getBoolean("ENABLE_REVERB2",false);
    }

    public void setReverb2Enabled(boolean reverb2Enabled) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("ENABLE_REVERB2", reverb2Enabled);
        editor.apply();
    }

    public boolean isVocalCutEnabled() {
        return prefs.getBoolean("ENABLE_VOCALCUT",false);
    }

    public void setVocalCutEnabled(boolean vocalCutEnabled) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("ENABLE_VOCALCUT", vocalCutEnabled);
        editor.apply();
    }

    public boolean isSpeedEnabled() {
        return prefs.getBoolean("ENABLE_SPEED",false);
    }

    public void setSpeedEnabled(boolean speedEnabled) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("ENABLE_SPEED", speedEnabled);
        editor.apply();
    }

    public int getThemeColor() {
        // The fallback is parsed from its hex string on each call that finds no stored color.
        return prefs.getInt("THEME_COLOR", Color.parseColor("#4fc3f7"));
    }

    public void setThemeColor(int themeColor) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("THEME_COLOR", themeColor);
        editor.apply();
    }

    //endregion

}
