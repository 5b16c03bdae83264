/*
 * Runs the Google Play pay flow against the server through a private interactor. createOrder posts
 * the order for the Google Play platform and hands the created payment to billing. checkOrder
 * sends the purchase token and billing version so the order can be verified. A failure of either
 * call, and the verified payment, are passed to the view. The interactor is built with the same
 * executor and main thread as the presenter.
 */
package com.fenmetix.opensdk.presenter.impl

import android.content.Context

import com.android.billingclient.api.Purchase
import com.fenmetix.libopensdk.architecture.domain.executor.Executor
import com.fenmetix.libopensdk.architecture.domain.executor.MainThread
import com.fenmetix.libopensdk.architecture.domain.interactors.base.AbstractPayInteractor
import com.fenmetix.libopensdk.architecture.domain.interactors.base.Interactor
import com.fenmetix.libopensdk.architecture.network.ApiClient
import com.fenmetix.libopensdk.architecture.presentation.presenter.base.AbstractPresenter
import com.fenmetix.libopensdk.constant.DataKeys
import com.fenmetix.libopensdk.model.ApiError
import com.fenmetix.libopensdk.model.OpenSDKOrderInfo
import com.fenmetix.libopensdk.model.Payment
import com.fenmetix.opensdk.GooglePlayView
import com.fenmetix.opensdk.presenter.GooglePlayPresenter
import com.fenmetix.opensdk.service.GooglePlayBilling

class GooglePlayPresenterImpl(
    executor: Executor,
    mainThread: MainThread,
    private val billing: GooglePlayBilling?,
    private val view: GooglePlayView
) : AbstractPresenter(executor, mainThread), GooglePlayPresenter {

    /**
     * Each presenter has one interactor, which has its own ApiClient.
     */
    private val interactor = GooglePlayInteractor(executor, mainThread)

    override fun createOrder(context: Context, order: OpenSDKOrderInfo) {
        // The created order goes to Play billing; the payment ends later in checkOrder.
        interactor.createOrder(order, object : Interactor.Callback<Payment> {
            override fun success(t: Payment) {
                billing?.pay(context, t)
            }

            override fun fail(error: ApiError) {
                view.onPayFail(error)
            }
        })
    }

    override fun checkOrder(orderId: String, purchase: Purchase, version: String) {
        interactor.checkOrder(orderId, purchase, version, object : Interactor.Callback<Payment> {
            // Only an order that passes the server check reaches onPaySuccess.
            override fun success(t: Payment) {
                view.onPaySuccess(t)
            }

            override fun fail(error: ApiError) {
                view.onPayFail(error)
            }
        })
    }

    /**
     * Server calls of the Google Play pay flow.
     */
    private class GooglePlayInteractor(executor: Executor, mainThread: MainThread) :
        AbstractPayInteractor(executor, mainThread, ApiClient()) {

        fun createOrder(order: OpenSDKOrderInfo, callback: Interactor.Callback<Payment>) {
            // The empty map means no parameters beyond the order itself are sent for Google Play.
            postOrder(DataKeys.Payment.GOOGLE_PLAY, order, callback, emptyMap())
        }

        fun checkOrder(
            orderId: String,
            purchase: Purchase,
            version: String,
            callback: Interactor.Callback<Payment>
        ) {
            // The order id is verified with the platform name, the billing version and the
            // purchase's token as parameters.
            verifyOrder(
                orderId, mapOf(
                    DataKeys.Common.PLATFORM to DataKeys.Payment.GOOGLE_PLAY,
                    DataKeys.Common.PLATFORM_VERSION to version,
                    "purchase_token" to purchase.purchaseToken
                ), callback
            )
        }
    }
}
