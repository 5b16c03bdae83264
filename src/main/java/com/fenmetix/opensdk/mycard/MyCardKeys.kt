/*
 * Holds string constants for auth and SDK identifiers, plus the preference file name, its keys,
 * and the two area values the choice dialog reports.
 */
package com.fenmetix.opensdk.mycard

class MyCardKeys {
    companion object {
        const val AUTH_CODE = "auth_code"
        const val ANDROID_SDK = "1"
        const val WEB_SDK = "2"
        const val PLATFORM_VERSION = "1.0"
        const val SANDBOX = "SandBoxMode"

        const val MY_CARD_AREA_FILE = "myCard_area_file"
        const val MY_CARD_AREA = "area"
        const val MY_CARD_TW = "tw"
        const val MY_CARD_NO_TW = "other"
        const val MY_CARD_CHOICE_TIME = "time"
    }
}
