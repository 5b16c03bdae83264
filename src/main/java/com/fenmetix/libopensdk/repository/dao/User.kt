package com.fenmetix.libopensdk.repository.dao

import com.fenmetix.libopensdk.constant.UIPageType

/** A user who logged in on this device; pageId is the sign-in way, time the last login. */
data class User(
    val openId: String,
    val userId: String,
    val token: String,
    val nickname: String,
    val pageId: UIPageType?,
    val time: Long
)
