package com.evberio.lightmusicplayer.stream;

/**
 * Stand-in for the bridge to the native sound-effects engine (equalizer, reverbs, vocal cut,
 * SoundTouch speed). The native audio renderer is not rebuilt: this class changes no sound, it
 * only keeps the last values each call set, so the effects settings run and can be checked.
 */
public class Connector {

    public static boolean initialized;

    public static float eqLevel;
    public static float[] eqGains;
    public static int eqBandCount;
    public static boolean eqEnabled;

    public static boolean reverbEnabled;
    public static float reverbDry, reverbWet, reverbDamp, reverbRoomWidth, reverbRoomSize, reverbMode;

    /** Dry, wet, time, room size, lowpass, highpass, damp, type. */
    public static int[] reverb2 = new int[8];
    public static boolean reverb2Enabled;

    public static float karaoke;
    public static boolean karaokeEnabled;

    public static float stTempo, stPitch, stRate;
    public static boolean stEnabled;

    /**
     * The native engine set itself up here; the stand-in has nothing to set up. Callers set
     * initialized themselves.
     */
    public static void initialize() {
    }

    public static void NsetEQ(float level, float[] gains, int bandCount) {
        eqLevel = level;
        eqGains = gains.clone();
        eqBandCount = bandCount;
    }

    public static void NsetEQEnabled(boolean enabled) {
        eqEnabled = enabled;
    }

    public static void NsetReverb(boolean enabled, float dry, float wet, float damp, float roomWidth,
                                  float roomSize, float mode) {
        reverbEnabled = enabled;
        reverbDry = dry;
        reverbWet = wet;
        reverbDamp = damp;
        reverbRoomWidth = roomWidth;
        reverbRoomSize = roomSize;
        reverbMode = mode;
    }

    public static void NsetReverb2(int dry, int wet, int time, int roomSize, int lowpass, int highpass,
                                   int damp, int type) {
        reverb2 = new int[]{dry, wet, time, roomSize, lowpass, highpass, damp, type};
    }

    public static void NsetReverb2Enabled(boolean enabled) {
        reverb2Enabled = enabled;
    }

    public static void NsetKaraoke(float level) {
        karaoke = level;
    }

    public static void NsetKaraokeEnabled(boolean enabled) {
        karaokeEnabled = enabled;
    }

    public static void NsetST(float tempo, float pitch, float rate) {
        stTempo = tempo;
        stPitch = pitch;
        stRate = rate;
    }

    public static void NsetSTEnabled(boolean enabled) {
        stEnabled = enabled;
    }
}
