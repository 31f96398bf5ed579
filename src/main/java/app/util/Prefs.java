package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

/** The app's settings, kept in the default SharedPreferences that the preference screens use. */
public abstract class Prefs {
    private static SharedPreferences prefs;
    private static SharedPreferences.Editor editor;

    public static void init(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        editor = prefs.edit();
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public static int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    /** An int stored as a number or as text, e.g. "2" or "2,10" give 2. */
    public static int getFirstInt(String key, int defaultValue) {
        Object value = prefs.getAll().get(key);
        if (value instanceof Number) return ((Number) value).intValue();
        if (value == null) return defaultValue;
        return NumberUtil.parseIntOrDefault(value.toString().split(",")[0].trim(), defaultValue);
    }

    public static String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public static boolean contains(String key) {
        return prefs.contains(key);
    }

    public static void putBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
    }

    public static void putInt(String key, int value) {
        editor.putInt(key, value);
    }

    public static void putString(String key, String value) {
        editor.putString(key, value);
    }

    public static void remove(String key) {
        editor.remove(key);
    }

    /** Writes the pending changes in the background. */
    public static void save() {
        editor.apply();
    }

    /** Writes the pending changes at once. */
    public static void commit() {
        editor.commit();
    }
}
