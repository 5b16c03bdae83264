/*
 * Debug logging under one fixed tag; a null message is logged as the text "null".
 */
package com.fenmetix.libopensdk.util;

import android.util.Log;

public final class LogUtil {
    private static final String TAG = "OpenSDK";

    private LogUtil() {
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
