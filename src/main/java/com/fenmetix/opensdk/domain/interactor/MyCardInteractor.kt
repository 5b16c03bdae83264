/*
 * Declares the MyCard payment operations: creating an order from order info plus extra fields, and
 * checking an order by id and area, each answering through an Interactor callback with a Payment.
 */
package com.fenmetix.opensdk.domain.interactor

import com.fenmetix.libopensdk.architecture.domain.interactors.base.Interactor
import com.fenmetix.libopensdk.model.OpenSDKOrderInfo
import com.fenmetix.libopensdk.model.Payment

interface MyCardInteractor : Interactor {
    fun createOrder(
        order: OpenSDKOrderInfo,
        extra: Map<String, String?>,
        callback: Interactor.Callback<Payment>
    )

    fun checkOrder(
        orderId: String,
        area: String,
        callback: Interactor.Callback<Payment>
    )
}
