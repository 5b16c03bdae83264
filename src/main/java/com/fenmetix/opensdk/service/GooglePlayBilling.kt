package com.fenmetix.opensdk.service

import android.content.Context

import com.android.billingclient.api.Purchase
import com.fenmetix.libopensdk.model.Payment

/**
 * The Play billing side of a payment; results go to a PurchaseCallback.
 */
interface GooglePlayBilling {
    fun pay(context: Context, payment: Payment)

    fun consume(purchase: Purchase)

    fun queryPurchases()
}
