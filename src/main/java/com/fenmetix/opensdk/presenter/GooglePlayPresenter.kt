package com.fenmetix.opensdk.presenter

import android.content.Context

import com.android.billingclient.api.Purchase
import com.fenmetix.libopensdk.model.OpenSDKOrderInfo

/**
 * Creates Google Play orders on the server and checks a purchase against its order.
 */
interface GooglePlayPresenter {
    fun createOrder(context: Context, order: OpenSDKOrderInfo)

    fun checkOrder(orderId: String, purchase: Purchase, version: String)
}
