package com.fenmetix.libopensdk.model

/** What a login hands to the game: open id, token and the sign-in type. */
data class OpenSDKUserInfo(val openId: String?, val token: String?, val type: String?)
