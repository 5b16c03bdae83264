package com.fenmetix.libopensdk.model

import com.fenmetix.libopensdk.constant.UIPageType

/** One sign-in way as the login pages show it: its page, the server's name for it and its art. */
data class SignInInfo(
    val pageType: UIPageType,
    val name: String,
    val nameRes: Int,
    val iconRes: Int,
    val quickIconRes: Int,
    val backgroundRes: Int,
    val textColor: Int = android.R.color.white
)
