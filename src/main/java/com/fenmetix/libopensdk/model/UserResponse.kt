package com.fenmetix.libopensdk.model

import com.fenmetix.libopensdk.constant.UIPageType
import com.google.gson.annotations.SerializedName

/** The open SDK server's login reply. */
data class UserResponse(
    @SerializedName("need_bind")
    val needBind: List<String>? = null,
    val user: UserData? = null
) {
    /** The sign-in page that logged the user in; set by that page, never read from JSON. */
    @Transient
    var pageId: UIPageType? = null
}

data class UserData(
    @SerializedName("open_info")
    val openInfo: OpenInfo? = null,
    @SerializedName("user_info")
    val userInfo: UserInfo? = null,
    val extra: UserExtra? = null
)

data class OpenInfo(
    @SerializedName("open_id")
    val openId: String = "",
    val token: String = ""
)

data class UserInfo(
    @SerializedName("user_id")
    val userId: String = ""
)

data class UserExtra(val nickname: String? = null)
