/*
 * Wraps the app's default SharedPreferences in one process-wide instance. setUpDataStorageManager
 * builds it and getInstance returns it, so getInstance gives null until setup has run. Each getter
 * returns the given default when the key is absent. Each add method writes a single key through
 * its own editor with apply, which updates memory at once and writes to disk asynchronously.
 */
package net.renvodex.almasryalyoum.sharedpreference;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's settings, kept in the default SharedPreferences. MApplication sets it up once, before
 * any activity reads it.
 */
public class DataStorageManager {

    private static DataStorageManager instance;
    private final SharedPreferences preferences;

    private DataStorageManager(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void setUpDataStorageManager(Context context) {
        // A second call replaces the instance held in the static field.
        instance = new DataStorageManager(context);
    }

    public static DataStorageManager getInstance() {
        return instance;
    }

    public boolean getBooleanValue(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public int getIntValue(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public String getStringValue(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void addBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void addInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void addString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
