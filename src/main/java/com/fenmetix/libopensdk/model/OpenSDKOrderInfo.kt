package com.fenmetix.libopensdk.model

/** The game's order, as it asks to pay it. */
data class OpenSDKOrderInfo(
    val productId: String = "",
    val productName: String = "",
    val productAmount: String = "",
    val appData: String = "",
    val uid: String = "",
    val currency: String = "",
    val notifyUrl: String = ""
)
