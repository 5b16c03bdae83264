/*
 * Stores the chosen card area and the time of that choice in one shared-preferences file. Callers
 * can read the area back, clear both values, or test whether the choice is older than a given
 * span.
 */
package com.fenmetix.opensdk.mycard

import android.content.Context
import com.fenmetix.libopensdk.util.SharedPrefsUtil
import com.fenmetix.opensdk.mycard.MyCardKeys.Companion.MY_CARD_AREA
import com.fenmetix.opensdk.mycard.MyCardKeys.Companion.MY_CARD_AREA_FILE
import com.fenmetix.opensdk.mycard.MyCardKeys.Companion.MY_CARD_CHOICE_TIME

object MyCardAreaUtil {

    fun setArea(context: Context, area: String) {
        SharedPrefsUtil.putString(context, MY_CARD_AREA_FILE, MY_CARD_AREA, area)
    }

    fun getArea(context: Context): String {
        // Returns an empty string when no area has been saved.
        return SharedPrefsUtil.getString(context, MY_CARD_AREA_FILE, MY_CARD_AREA, "")
    }

    fun setChoiceAreaTime(context: Context) {
        SharedPrefsUtil.putLong(context, MY_CARD_AREA_FILE, MY_CARD_CHOICE_TIME,
            System.currentTimeMillis())
    }

    fun clear(context: Context) {
        SharedPrefsUtil.clear(context, MY_CARD_AREA_FILE)
    }

    fun judgeTimeout(context: Context, timeoutTime: Long): Boolean {
        val time = SharedPrefsUtil.getLong(context, MY_CARD_AREA_FILE, MY_CARD_CHOICE_TIME, 0L)
        // With no saved time the default 0 makes this true for any realistic timeout. Example:
        // saved 1000, timeout 500, now 1600 gives 1600 > 1500, so true.
        return System.currentTimeMillis() > time + timeoutTime
    }
}
