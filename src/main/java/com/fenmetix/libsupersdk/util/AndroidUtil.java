package com.fenmetix.libsupersdk.util;

import android.content.Context;

public class AndroidUtil {
    /** Resource id of name in the app's package; type defaults to "id". 0 if there is none. */
    public static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getIdentifier(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getLayoutIdentifier(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    /** The app's meta-data value under key as text (numbers too), or null when absent. */
    public static String getAppMetaData(Context context, String key) {
        return com.fenmetix.libopensdk.util.AndroidUtil.getAppMetaData(context, key);
    }
}
