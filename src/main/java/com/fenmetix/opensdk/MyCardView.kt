package com.fenmetix.opensdk

import android.content.Context

import com.fenmetix.libopensdk.model.ApiError
import com.fenmetix.libopensdk.model.Payment

/**
 * pay hands an order created on the server to the MyCard SDK; the result ends in onPaySuccess or
 * onPayFail.
 */
interface MyCardView {
    fun pay(context: Context, payment: Payment)

    fun onPaySuccess(payment: Payment)

    fun onPayFail(error: ApiError)
}
