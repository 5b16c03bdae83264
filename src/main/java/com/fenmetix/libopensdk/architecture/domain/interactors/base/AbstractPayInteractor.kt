/*
 * Builds the parameter maps for order creation and verification and sends both through one private
 * call. That call runs ApiClient.request on the executor's thread and parses the reply as
 * Payment.PaymentInfo, then wraps it in a Payment. Both success and failure reach the callback
 * through mainThread.post, not on the worker thread.
 */
package com.fenmetix.libopensdk.architecture.domain.interactors.base

import com.fenmetix.libopensdk.architecture.domain.executor.Executor
import com.fenmetix.libopensdk.architecture.domain.executor.MainThread
import com.fenmetix.libopensdk.architecture.network.ApiClient
import com.fenmetix.libopensdk.architecture.network.ApiException
import com.fenmetix.libopensdk.constant.DataKeys
import com.fenmetix.libopensdk.model.OpenSDKOrderInfo
import com.fenmetix.libopensdk.model.Payment

/**
 * The pay calls every pay platform shares: create an order and verify it on the open SDK server.
 * The request runs on the executor; the callback is answered on the main thread.
 */
abstract class AbstractPayInteractor(
    private val executor: Executor,
    private val mainThread: MainThread,
    private val apiClient: ApiClient
) : Interactor {

    fun postOrder(
        platform: String,
        order: OpenSDKOrderInfo,
        callback: Interactor.Callback<Payment>,
        extra: Map<String, String?>
    ) {
        // Kotlin map plus lets the right side win, so a key in extra that equals one of the order
        // keys replaces that value. For example, an extra entry under the PLATFORM key overrides
        // platform.
        val params = mapOf(
            DataKeys.Common.PLATFORM to platform,
            DataKeys.Payment.PRODUCT_ID to order.productId,
            DataKeys.Payment.PRODUCT_NAME to order.productName,
            DataKeys.Payment.PRODUCT_AMOUNT to order.productAmount,
            DataKeys.Payment.APP_DATA to order.appData,
            DataKeys.Payment.UID to order.uid,
            DataKeys.Payment.CURRENCY to order.currency,
            DataKeys.Payment.NOTIFY_URL to order.notifyUrl
        ) + extra
        call("opensdk/order/create", params, callback)
    }

    fun verifyOrder(orderId: String, params: Map<String, String>, callback: Interactor.Callback<Payment>) {
        call("opensdk/order/verify", mapOf(DataKeys.Payment.ORDER_ID to orderId) + params, callback)
    }

    private fun call(path: String, params: Map<String, String?>, callback: Interactor.Callback<Payment>) {
        executor.execute {
            try {
                val info = apiClient.request(path, params, Payment.PaymentInfo::class.java)
                mainThread.post { callback.success(Payment(info)) }
            } catch (e: ApiException) {
                mainThread.post { callback.fail(e.error) }
            }
        }
    }
}
