/*
 * Connects the card payment view to its interactor. Each presenter call starts the matching
 * interactor request and passes the result back to the view through an Interactor.Callback.
 * createOrder hands a successful Payment to the view's pay, together with the caller's context.
 * checkOrder reports a successful Payment through onPaySuccess. Both paths send any ApiError to
 * onPayFail.
 */
package com.fenmetix.opensdk.presenter.impl

import android.content.Context

import com.fenmetix.libopensdk.architecture.domain.executor.Executor
import com.fenmetix.libopensdk.architecture.domain.executor.MainThread
import com.fenmetix.libopensdk.architecture.domain.interactors.base.Interactor
import com.fenmetix.libopensdk.architecture.presentation.presenter.base.AbstractPresenter
import com.fenmetix.libopensdk.model.ApiError
import com.fenmetix.libopensdk.model.OpenSDKOrderInfo
import com.fenmetix.libopensdk.model.Payment
import com.fenmetix.opensdk.MyCardView
import com.fenmetix.opensdk.domain.interactor.impl.MyCardInteractorImpl
import com.fenmetix.opensdk.presenter.MyCardPresenter

class MyCardPresenterImpl(
    executor: Executor,
    mainThread: MainThread,
    private val myCardView: MyCardView
) : AbstractPresenter(executor, mainThread), MyCardPresenter {

    /**
     * Built from the same executor and main thread given to the base presenter, so each presenter
     * owns its own interactor.
     */
    private val myCardInteraction = MyCardInteractorImpl(
        executor,
        mainThread
    )

    override fun createOrder(context: Context, order: OpenSDKOrderInfo, extra: Map<String, String>) {
        myCardInteraction.createOrder(order, extra, object : Interactor.Callback<Payment> {
            override fun success(payment: Payment) {
                // The context is captured from the createOrder call, so it must still be usable
                // when the interactor answers.
                myCardView.pay(context, payment)
            }

            override fun fail(error: ApiError) {
                myCardView.onPayFail(error)
            }
        })
    }

    override fun checkOrder(orderId: String, area: String) {
        // Unlike createOrder, a successful result here goes to onPaySuccess, so the view is never
        // asked to pay again for a checked order.
        myCardInteraction.checkOrder(orderId, area, object : Interactor.Callback<Payment> {
            override fun success(t: Payment) {
                myCardView.onPaySuccess(t)
            }

            override fun fail(error: ApiError) {
                myCardView.onPayFail(error)
            }
        })
    }
}
