package com.fenmetix.opensdk.service

import com.android.billingclient.api.Purchase

/**
 * Results of GooglePlayBilling. code is a string resource id of com.fenmetix.opensdk.googleplay.R.
 */
interface PurchaseCallback {
    fun onSuccess(orderId: String, purchase: Purchase)

    fun onFail(code: Int)

    fun onCancel()

    fun onShowToast(code: Int)
}
