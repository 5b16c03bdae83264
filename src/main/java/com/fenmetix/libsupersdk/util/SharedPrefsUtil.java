/*
 * Passes boolean reads and writes straight to the open SDK preference helper, so both SDKs use the
 * same named private files and the same apply behaviour.
 */
package com.fenmetix.libsupersdk.util;

import android.content.Context;

public class SharedPrefsUtil {
    public static boolean getBoolean(Context context, String file, String key, boolean def) {
        return com.fenmetix.libopensdk.util.SharedPrefsUtil.getBoolean(context, file, key, def);
    }

    public static void putBoolean(Context context, String file, String key, boolean value) {
        com.fenmetix.libopensdk.util.SharedPrefsUtil.putBoolean(context, file, key, value);
    }
}
