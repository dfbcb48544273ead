/*
 * Holds every app setting as a key in the private lock_settings file, reached through one
 * process-wide instance. Getters supply defaults for unset keys. Setters write with apply, so new
 * values show through this object at once and reach disk in the background.
 */
package com.jalrilio.door.lock.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in one SharedPreferences file and shared through one instance.
 */
public class PreferencesHelper {
    private static PreferencesHelper instance;
    private final Context context;
    private SharedPreferences pref;

    private PreferencesHelper(Context context) {
        this.context = context;
        reloadPref();
    }

    /**
     * Keeps the application context, not the caller's, so an activity passed first is not held for
     * the life of the process. The method is synchronized so two threads cannot build two
     * instances.
     */
    public static synchronized PreferencesHelper getInstance(Context context) {
        if (instance == null) instance = new PreferencesHelper(context.getApplicationContext());
        return instance;
    }

    public void reloadPref() {
        pref = context.getSharedPreferences("lock_settings", Context.MODE_PRIVATE);
    }

    private void put(String key, boolean value) {
        pref.edit().putBoolean(key, value).apply();
    }

    public boolean isLockEnabled() {
        return pref.getBoolean("lock_enabled", false);
    }

    public void setLockEnabled(boolean enabled) {
        put("lock_enabled", enabled);
    }

    public boolean isSecuredLockEnabled() {
        return pref.getBoolean("secured_lock", false);
    }

    public void setSecuredLockEnabled(boolean enabled) {
        put("secured_lock", enabled);
    }

    public boolean isVibrate() {
        // Vibration is the only flag that is on by default.
        return pref.getBoolean("vibrate", true);
    }

    public void setVibrate(boolean vibrate) {
        put("vibrate", vibrate);
    }

    public boolean isPatternHidden() {
        return pref.getBoolean("pattern_hidden", false);
    }

    public void setPatternHidden(boolean hidden) {
        put("pattern_hidden", hidden);
    }

    public boolean canUserFingerprint() {
        return pref.getBoolean("fingerprint", false);
    }

    public void setUseFingerprint(boolean use) {
        put("fingerprint", use);
    }

    public boolean canLockHomeKey() {
        return pref.getBoolean("home_key", false);
    }

    public void setLockHomeKey(boolean lock) {
        put("home_key", lock);
    }

    public char[] getPattern() {
        // Null means no pattern has been set, and PSecureActivity relies on that to refuse turning
        // the pattern lock on.
        String pattern = pref.getString("pattern", null);
        return pattern == null ? null : pattern.toCharArray();
    }

    public void setPattern(char[] pattern) {
        // Stored as a string of the pattern's characters. A null array throws here.
        pref.edit().putString("pattern", new String(pattern)).apply();
    }

    public int getDoor() {
        // An index into the doors array, 0 when nothing has been chosen.
        return pref.getInt("door", 0);
    }

    public void setDoor(int index) {
        pref.edit().putInt("door", index).apply();
    }

    public int getWallpaper() {
        return pref.getInt("wallpaper", 0);
    }

    public void setWallpaper(int index) {
        pref.edit().putInt("wallpaper", index).apply();
    }
}
