package com.fenmetix.opensdk

import com.fenmetix.libopensdk.model.ApiError
import com.fenmetix.libopensdk.model.Payment

/**
 * Receives the end of a Google Play payment: the order checked by the server, or the failure.
 */
interface GooglePlayView {
    fun onPaySuccess(payment: Payment)

    fun onPayFail(error: ApiError)
}
