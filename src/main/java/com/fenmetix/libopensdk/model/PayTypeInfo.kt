package com.fenmetix.libopensdk.model

import com.fenmetix.libopensdk.constant.ApiType

/** One pay platform: the ApiType that starts it, its name and icon. */
data class PayTypeInfo(val apiType: ApiType, val nameRes: Int, val iconRes: Int)
