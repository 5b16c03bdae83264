/*
 * Implements MyCard payments on top of the shared pay interactor base, which receives the given
 * executor and main thread and a new ApiClient for each instance. Both operations pass the
 * platform name "MyCard" to the base methods.
 */
package com.fenmetix.opensdk.domain.interactor.impl

import com.fenmetix.libopensdk.architecture.domain.executor.Executor
import com.fenmetix.libopensdk.architecture.domain.executor.MainThread
import com.fenmetix.libopensdk.architecture.domain.interactors.base.AbstractPayInteractor
import com.fenmetix.libopensdk.architecture.domain.interactors.base.Interactor
import com.fenmetix.libopensdk.architecture.network.ApiClient
import com.fenmetix.libopensdk.model.OpenSDKOrderInfo
import com.fenmetix.libopensdk.model.Payment
import com.fenmetix.opensdk.domain.interactor.MyCardInteractor

class MyCardInteractorImpl(executor: Executor, mainThread: MainThread) :
    AbstractPayInteractor(executor, mainThread, ApiClient()), MyCardInteractor {

    override fun createOrder(
        order: OpenSDKOrderInfo,
        extra: Map<String, String?>,
        callback: Interactor.Callback<Payment>
    ) {
        // Hands the order, callback and the caller's extra map to the base class's postOrder under
        // the platform name "MyCard".
        postOrder(
            "MyCard",
            order,
            callback,
            extra
        )
    }

    override fun checkOrder(
        orderId: String,
        area: String,
        callback: Interactor.Callback<Payment>
    ) {
        // Only area comes from the caller; platform is fixed to "MyCard" and platform_version to
        // "1.0".
        verifyOrder(
            orderId, mapOf(
                "area" to area,
                "platform" to "MyCard",
                "platform_version" to "1.0"
            ), callback
        )
    }
}
