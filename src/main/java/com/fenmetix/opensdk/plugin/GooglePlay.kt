/*
 * Connects the event bus to Google Play billing, registering itself on construction. A CreateEvent
 * builds the billing service and the presenter, a ResumeEvent queries purchases again, and a
 * GOOGLE_PAY ApiEvent passes the order to the presenter. Billing results come back through the
 * purchase callback: successes go to the presenter for an order check, and failures or cancels go
 * to the IPayView saved from the last pay event. The presenter answers through onPaySuccess and
 * onPayFail. Resume and pay events that arrive before a CreateEvent do nothing, because the
 * nullable fields are still unset.
 */
package com.fenmetix.opensdk.plugin

import android.widget.Toast
import com.android.billingclient.api.Purchase
import com.fenmetix.libopensdk.architecture.domain.executor.Executor
import com.fenmetix.libopensdk.architecture.domain.executor.MainThread
import com.fenmetix.libopensdk.architecture.domain.executor.impl.ThreadExecutor
import com.fenmetix.libopensdk.architecture.threading.MainThreadImpl
import com.fenmetix.libopensdk.architecture.ui.IPayView
import com.fenmetix.libopensdk.bus.BusProvider
import com.fenmetix.libopensdk.bus.Subscribe
import com.fenmetix.libopensdk.constant.ApiType
import com.fenmetix.libopensdk.event.ApiEvent
import com.fenmetix.libopensdk.event.CreateEvent
import com.fenmetix.libopensdk.event.ResumeEvent
import com.fenmetix.libopensdk.model.ApiError
import com.fenmetix.libopensdk.model.OpenSDKOrderInfo
import com.fenmetix.libopensdk.model.Payment
import com.fenmetix.libopensdk.util.ErrorUtil
import com.fenmetix.libopensdk.util.LogUtil
import com.fenmetix.opensdk.GooglePlayView
import com.fenmetix.opensdk.presenter.GooglePlayPresenter
import com.fenmetix.opensdk.presenter.impl.GooglePlayPresenterImpl
import com.fenmetix.opensdk.service.GooglePlayBilling
import com.fenmetix.opensdk.service.PurchaseCallback
import com.fenmetix.opensdk.service.impl.GoogleBillingImpl

class GooglePlay : GooglePlayView {

    private var googlePlayBilling: GooglePlayBilling? = null
    private var presenter: GooglePlayPresenter? = null

    /**
     * Replaced on each GOOGLE_PAY event, so the results of any purchase go to whichever view was
     * stored last.
     */
    private var iPayView: IPayView? = null

    init {
        BusProvider.getInstance().register(this)
    }

    @Subscribe
    fun onCreate(event: CreateEvent) {
        val context = event.context?:return

        val purchaseCallback: PurchaseCallback = object : PurchaseCallback {

            override fun onSuccess(orderId: String, purchase: Purchase) {
                LogUtil.d("Google Pay Success")

                presenter?.checkOrder(orderId, purchase, PLATFORM_VERSION)
            }

            override fun onFail(code: Int) {
                // The code is a string resource id, resolved with the context from the
                // CreateEvent.
                val info = context.getString(code)
                LogUtil.d("Google Pay Fail: $info")

                iPayView?.onPayFail(ErrorUtil.responseError(info))
            }

            override fun onCancel() {
                LogUtil.d("Google Pay Cancel")

                iPayView?.onPayCancel()
            }

            override fun onShowToast(code: Int) {
                val info = context.getString(code)
                LogUtil.d("Google Pay Success")
                Toast.makeText(context, info, Toast.LENGTH_SHORT).show()
            }
        }

        // The billing service must exist before the presenter, which takes it as a constructor
        // argument.
        googlePlayBilling = GoogleBillingImpl(context, purchaseCallback)

        val executor: Executor = ThreadExecutor.getInstance()
        val mainThread: MainThread = MainThreadImpl.getInstance()
        presenter = GooglePlayPresenterImpl(executor, mainThread, googlePlayBilling, this)
    }

    @Subscribe
    fun onResume(event: ResumeEvent) {
        LogUtil.d("GooglePlay Query Purchases")

        googlePlayBilling?.queryPurchases()
    }

    @Subscribe
    fun pay(event: ApiEvent) {
        val context = event.context?:return

        if (event.apiId == ApiType.GOOGLE_PAY) {
            // The view is stored before the order info is checked, so it stays set even when the
            // order info is missing and the method returns.
            iPayView = event.bridge as IPayView?
            val orderInfo = event.getObj("order_info") as OpenSDKOrderInfo?
            if (orderInfo == null) {
                return
            }
            presenter?.createOrder(context, orderInfo)
        }
    }

    /**
     * Called by the presenter; passes the payment info form of the result on to the stored view.
     */
    override fun onPaySuccess(payment: Payment) {
        iPayView?.onPaySuccess(payment.getPaymentInfo())
    }

    override fun onPayFail(error: ApiError) {
        iPayView?.onPayFail(error)
    }

    companion object {
        private const val PLATFORM_VERSION = "1.0"
    }
}
