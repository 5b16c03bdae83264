/*
 * Sends super SDK debug lines to the open SDK logger, under the same tag.
 */
package com.fenmetix.libsupersdk.util;

public class LogUtil {
    public static void d(String msg) {
        com.fenmetix.libopensdk.util.LogUtil.d(msg);
    }
}
