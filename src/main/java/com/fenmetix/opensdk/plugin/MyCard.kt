/*
 * Handles MY_CARD api events from the bus. It keeps the caller's pay view, and when the stored
 * area choice has timed out it asks the player for an area; otherwise it reuses the stored one.
 * The presenter then creates the order on the server with that area. pay receives the created
 * order and starts the MyCard SDK. A paid result goes back to the presenter for the server check,
 * and the final success or failure goes to the kept pay view.
 */
package com.fenmetix.opensdk.plugin

import android.app.Activity
import android.content.Context

import com.fenmetix.libopensdk.architecture.domain.executor.impl.ThreadExecutor
import com.fenmetix.libopensdk.architecture.threading.MainThreadImpl
import com.fenmetix.libopensdk.architecture.ui.IPayView
import com.fenmetix.libopensdk.bus.BusProvider
import com.fenmetix.libopensdk.bus.Subscribe
import com.fenmetix.libopensdk.constant.ApiType
import com.fenmetix.libopensdk.event.ApiEvent
import com.fenmetix.libopensdk.model.ApiError
import com.fenmetix.libopensdk.model.OpenSDKOrderInfo
import com.fenmetix.libopensdk.model.Payment
import com.fenmetix.libopensdk.repository.InitConfigRepository
import com.fenmetix.opensdk.MyCardView
import com.fenmetix.opensdk.mycard.MyCardAreaUtil
import com.fenmetix.opensdk.mycard.ui.MyCardChoiceDialog
import com.fenmetix.opensdk.presenter.MyCardPresenter
import com.fenmetix.opensdk.presenter.impl.MyCardPresenterImpl

import tw.com.mycard.sdk.libs.MyCardPay

/**
 * Registers on the bus at construction and pays MY_CARD events: area choice, order on the server,
 * MyCard SDK, then the order check.
 */
class MyCard : MyCardView {

    /**
     * The presenter is created on the first payment rather than when the plug-in is built.
     */
    private val presenter: MyCardPresenter by lazy {
        MyCardPresenterImpl(ThreadExecutor.getInstance(), MainThreadImpl.getInstance(), this)
    }

    /**
     * A null bridge leaves every result of that payment unreported.
     */
    private var iPayView: IPayView? = null
    /**
     * This holds the area of the latest order, so the server check after payment can send it. A
     * newer order overwrites it.
     */
    private var area = ""

    init {
        BusProvider.getInstance().register(this)
    }

    @Subscribe
    fun pay(event: ApiEvent) {
        if (event.apiId != ApiType.MY_CARD) {
            return
        }
        // An event with no context or no order info ends here, and no result is sent.
        val context = event.context ?: return
        // Results go to the most recent caller.
        iPayView = event.bridge as IPayView?
        val order = event.getObj("order_info") as OpenSDKOrderInfo? ?: return

        // When there is no MyCard config, judgeTimeout receives 0.
        val timeout = InitConfigRepository.getMyCardConfig()?.timeout ?: 0L
        // When judgeTimeout is true, the player picks an area in a dialog, which needs the context
        // to be an Activity. The area and the time of the choice are stored before the order is
        // made.
        if (MyCardAreaUtil.judgeTimeout(context, timeout)) {
            MyCardChoiceDialog(context as Activity) { area ->
                MyCardAreaUtil.setArea(context, area)
                MyCardAreaUtil.setChoiceAreaTime(context)
                createOrder(context, order, area)
            }
        } else {
            createOrder(context, order, MyCardAreaUtil.getArea(context))
        }
    }

    private fun createOrder(context: Context, order: OpenSDKOrderInfo, area: String) {
        // The area is stored before the request, so checkOrder later sends the same area.
        this.area = area
        presenter.createOrder(context, order, mapOf("area" to area))
    }

    override fun pay(context: Context, payment: Payment) {
        val info = payment.getPaymentInfo()
        MyCardPay.pay(context, info.authCode, object : MyCardPay.Listener {
            override fun onPaid(authCode: String) {
                // Paid in the SDK is not paid yet: the server checks the order first.
                presenter.checkOrder(info.orderId, area)
            }

            // An unpaid result becomes a failure that carries the SDK's code and message.
            override fun onUnpaid(code: Int, message: String) {
                onPayFail(ApiError(code, message))
            }
        })
    }

    override fun onPaySuccess(payment: Payment) {
        iPayView?.onPaySuccess(payment.getPaymentInfo())
    }

    override fun onPayFail(error: ApiError) {
        iPayView?.onPayFail(error)
    }
}
