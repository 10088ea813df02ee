package com.evberio.lightmusicplayer.preference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Opens the app's named preference files, private to the app.
 */
public class PreferenceStore {

    public static SharedPreferences getPreferences(Context context, String name) {
        // Each name is a separate file, and MODE_PRIVATE keeps it readable by this app only.
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
