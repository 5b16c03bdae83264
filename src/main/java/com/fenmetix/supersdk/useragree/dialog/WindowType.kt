package com.fenmetix.supersdk.useragree.dialog

enum class WindowType {
    /** The modal window with agree and refuse. */
    DIALOG,
    /** The full-screen page with a back button. */
    FULL_SCREEN
}
