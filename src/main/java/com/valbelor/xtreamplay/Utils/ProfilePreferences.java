/*
 * Wraps one private SharedPreferences file behind typed getters and setters. A cached instance is
 * handed out per application context. Each setter writes with apply, so the new value is visible
 * to the getters at once and reaches disk later in the background.
 */
package com.valbelor.xtreamplay.Utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings and login, kept in the "IPTVPlayer" SharedPreferences file. A missing key
 * reads as "", 0 or false.
 */
public class ProfilePreferences {
    private static ProfilePreferences instance;
    private final Context appContext;
    private final SharedPreferences prefs;

    private ProfilePreferences(Context appContext) {
        this.appContext = appContext;
        this.prefs = appContext.getSharedPreferences("IPTVPlayer", Context.MODE_PRIVATE);
    }

    /**
     * One instance per application context, which is one per process.
     */
    public static synchronized ProfilePreferences getInstance(Context context) {
        // Holding the application context means an Activity passed in is never kept alive by the
        // static field.
        Context appContext = context.getApplicationContext();
        // Contexts are compared by identity, so a different application context gets a new wrapper
        // instead of one bound to an old context.
        if (instance == null || instance.appContext != appContext) {
            instance = new ProfilePreferences(appContext);
        }
        return instance;
    }

    /**
     * Separates a stored value from a missing key, which the getters cannot do: a stored 0 and a
     * missing int both read as 0.
     */
    public boolean contains(String key) {
        return prefs.contains(key);
    }

    public String getString(String key) {
        return prefs.getString(key, "");
    }

    public void putString(String key, String value) {
        // apply changes the in-memory map before returning, so a following getString already sees
        // the value, even though the disk write may not have finished.
        prefs.edit().putString(key, value).apply();
    }

    public int getInt(String key) {
        return prefs.getInt(key, 0);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }
}
