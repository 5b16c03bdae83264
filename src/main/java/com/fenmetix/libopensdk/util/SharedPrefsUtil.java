/*
 * Each call opens the private preference file with the given name and reads or writes a single key
 * in it.
 */
package com.fenmetix.libopensdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/** Values in the app's private preference files. */
public final class SharedPrefsUtil {
    private SharedPrefsUtil() {
    }

    /**
     * getSharedPreferences gives the same instance for a name within the process, so opening the
     * file on each call is only a lookup.
     */
    private static SharedPreferences prefs(Context context, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String file, String key, String value) {
        // apply updates memory at once and writes to disk in the background. A get right after
        // sees the new value, but a process crash may lose it.
        prefs(context, file).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String file, String key, String defValue) {
        return prefs(context, file).getString(key, defValue);
    }

    public static void putLong(Context context, String file, String key, long value) {
        prefs(context, file).edit().putLong(key, value).apply();
    }

    public static long getLong(Context context, String file, String key, long defValue) {
        return prefs(context, file).getLong(key, defValue);
    }

    public static void putBoolean(Context context, String file, String key, boolean value) {
        prefs(context, file).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String file, String key, boolean defValue) {
        return prefs(context, file).getBoolean(key, defValue);
    }

    /**
     * This removes every key in that file, including keys written by other code.
     */
    public static void clear(Context context, String file) {
        prefs(context, file).edit().clear().apply();
    }
}
