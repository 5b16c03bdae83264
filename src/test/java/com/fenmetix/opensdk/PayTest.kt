/*
 * Robolectric tests of payments broadcast through the open SDK bus against the stub server. pay
 * sends a Google Pay or MyCard event carrying the order and a Result, which records the outcome
 * the game sees; tests wait until that outcome is set. For Google Pay, playStore uses reflection
 * to rebuild the GooglePlay plug-in's presenter around a fake billing whose pay calls the test's
 * answer, so a purchase or a cancel can be reported the way the real billing would. MyCard tests
 * pick an area in the dialog that opens and steer the MyCardPay stub through its paysNext flag,
 * which tearDown resets.
 */
package com.fenmetix.opensdk

import android.app.Activity
import android.content.Context
import android.widget.CheckBox
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.fenmetix.libopensdk.architecture.domain.executor.impl.ThreadExecutor
import com.fenmetix.libopensdk.architecture.threading.MainThreadImpl
import com.fenmetix.libopensdk.architecture.ui.IPayView
import com.fenmetix.libopensdk.bus.Broadcast
import com.fenmetix.libopensdk.bus.BusProvider
import com.fenmetix.libopensdk.constant.ApiType
import com.fenmetix.libopensdk.event.CreateEvent
import com.fenmetix.libopensdk.model.ApiError
import com.fenmetix.libopensdk.model.OpenSDKOrderInfo
import com.fenmetix.libopensdk.model.Payment
import com.fenmetix.libopensdk.repository.InitConfigRepository
import com.fenmetix.libopensdk.service.init.OpenSDKInit
import com.fenmetix.libsupersdk.manager.AppManager
import com.fenmetix.opensdk.mycard.MyCardAreaUtil
import com.fenmetix.opensdk.plugin.GooglePlay
import com.fenmetix.opensdk.presenter.impl.GooglePlayPresenterImpl
import com.fenmetix.opensdk.service.GooglePlayBilling
import com.fenmetix.opensdk.service.PurchaseCallback
import com.fenmetix.opensdk.service.impl.GoogleBillingImpl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import stubs.server.StubServer
import testsupport.Wait
import tw.com.mycard.sdk.libs.MyCardPay
import com.fenmetix.opensdk.googleplay.R as GR
import com.fenmetix.opensdk.mycard.R as MR

@RunWith(RobolectricTestRunner::class)
class PayTest {
    /** The game's side of a payment. */
    class Result : IPayView {
        var paid: Payment.PaymentInfo? = null
        var error: ApiError? = null
        var cancelled = false
        override fun onPaySuccess(info: Payment.PaymentInfo?) { paid = info }
        override fun onPayFail(error: ApiError?) { this.error = error }
        override fun onPayCancel() { cancelled = true }
    }

    private val result = Result()
    private val order = OpenSDKOrderInfo(productId = "gem60", productName = "60 gems",
        productAmount = "1.99", uid = "u1", currency = "USD")
    private lateinit var controller: ActivityController<Activity>
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        StubServer.start(RuntimeEnvironment.getApplication())
        controller = Robolectric.buildActivity(Activity::class.java).setup()
        activity = controller.get()
        // Announces this activity on the bus, as MainActivity does on create.
        BusProvider.getInstance().post(CreateEvent(activity))
    }

    @After
    fun tearDown() {
        MyCardPay.paysNext = false
        controller.pause().stop().destroy()
    }

    /**
     * The Result is passed as the bridge and the order under the key "order_info"; o defaults to
     * the gem60 order.
     */
    private fun pay(type: ApiType, o: OpenSDKOrderInfo = order) = Broadcast.buildEvent().apiId(type)
        .context(activity).bridge(result).withObj("order_info", o).broadcast()

    /**
     * Reads private fields by making the declared field accessible.
     */
    private fun field(c: Class<*>, name: String) =
        c.getDeclaredField(name).apply { isAccessible = true }

    /**
     * The GooglePlay plug-in from AppManager's static plugins list; single() throws if there is
     * none or more than one.
     */
    private fun googlePlay() = (field(AppManager::class.java, "plugins").get(null) as List<*>)
        .filterIsInstance<GooglePlay>().single()

    /**
     * The plug-in's own billing, whose callback and onPurchasesUpdated the fake answers reuse.
     */
    private fun billing(plugin: GooglePlay) =
        field(GooglePlay::class.java, "googlePlayBilling").get(plugin) as GoogleBillingImpl

    /** Replaces the Play Store (none runs here) behind the app's GooglePlay plug-in by answer. */
    private fun playStore(answer: (GooglePlay, Payment) -> Unit) {
        val plugin = googlePlay()
        val store = object : GooglePlayBilling {
            // answer gets the plug-in and the payment, whose info holds the created order's id.
            override fun pay(context: Context, payment: Payment) = answer(plugin, payment)
            override fun consume(purchase: Purchase) {}
            override fun queryPurchases() {}
        }
        // Swapping the presenter sends the plug-in's payments to the fake store, while results
        // still go to the plug-in.
        field(GooglePlay::class.java, "presenter").set(plugin, GooglePlayPresenterImpl(
            ThreadExecutor.getInstance(), MainThreadImpl.getInstance(), store, plugin))
    }

    private fun chooseArea(id: Int) {
        // The area dialog is the latest one shown; id picks the check box to tap.
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<CheckBox>(id)!!.performClick()
    }

    @Test
    fun googlePayCreatesOrderAndEndsInBillingFailure() {
        pay(ApiType.GOOGLE_PAY)
        Wait.until { result.error != null }
        // The order was created: only a payment reaches the billing library, which has no Play Store.
        assertEquals(activity.getString(GR.string.opensdk_google_play_query_sku_detail_failed),
            result.error!!.errorMsg)
    }

    @Test
    fun googlePurchaseIsCheckedOnServerThenPaid() {
        var orderId = ""
        playStore { plugin, payment ->
            orderId = payment.getPaymentInfo().orderId
            // What GoogleBillingImpl reports once a purchase is consumed.
            val purchase = Purchase("""{"purchaseToken":"token-$orderId","obfuscatedAccountId":"$orderId"}""", "sig")
            // Reports success through the real billing's stored callback, so the rest of the path
            // runs as in production.
            val callback = field(GoogleBillingImpl::class.java, "purchaseCallback")
                .get(billing(plugin)) as PurchaseCallback
            callback.onSuccess(orderId, purchase)
        }
        pay(ApiType.GOOGLE_PAY)
        // Waiting for either outcome keeps a failure from hanging the test; the asserts then show
        // which one came.
        Wait.until { result.paid != null || result.error != null }
        assertEquals(orderId, result.paid!!.orderId)
        assertEquals("GooglePlay", result.paid!!.platform)
        assertEquals("gem60", result.paid!!.productId)
    }

    @Test
    fun googleUserCanceledGivesCancel() {
        playStore { plugin, _ ->
            billing(plugin).onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(BillingResponseCode.USER_CANCELED).build(), null)
        }
        pay(ApiType.GOOGLE_PAY)
        Wait.until { result.cancelled || result.error != null }
        assertTrue(result.cancelled)
    }

    @Test
    fun myCardAsksAreaCreatesOrderAndEndsUnpaid() {
        pay(ApiType.MY_CARD)
        // Picking Taiwan stores the area "tw", as the assert below checks.
        chooseArea(MR.id.check_tw)
        Wait.until { result.error != null }
        assertEquals("tw", MyCardAreaUtil.getArea(activity))
        // Unpaid (not "no auth code"): the server created the order.
        assertEquals(MyCardPay.NOT_PAID, result.error!!.errorCode)
    }

    @Test
    fun myCardPaidAnswerIsCheckedOnServerThenPaid() {
        // The MyCardPay stub reports the next payment as paid.
        MyCardPay.paysNext = true
        pay(ApiType.MY_CARD)
        // The non-Taiwan choice stores "other".
        chooseArea(MR.id.check_no_tw)
        Wait.until { result.paid != null || result.error != null }
        assertEquals("other", MyCardAreaUtil.getArea(activity))
        assertEquals("MyCard", result.paid!!.platform)
        assertEquals("gem60", result.paid!!.productId)
    }

    @Test
    fun myCardUsesStoredAreaWithinTimeout() {
        // A real init supplies the MyCard config, whose timeout decides whether the stored area is
        // reused.
        OpenSDKInit.init(activity)
        Wait.until { InitConfigRepository.getMyCardConfig() != null }
        pay(ApiType.MY_CARD)
        chooseArea(MR.id.check_tw)
        Wait.until { result.error != null }
        // Keeps the first area dialog; if the second payment asked again, the latest dialog would
        // be a different one.
        val asked = ShadowDialog.getLatestDialog()
        // Clears the error so the wait below sees only the second payment's outcome.
        result.error = null
        pay(ApiType.MY_CARD)
        Wait.until { result.error != null }
        assertSame(asked, ShadowDialog.getLatestDialog())
        assertEquals(MyCardPay.NOT_PAID, result.error!!.errorCode)
    }

    @Test
    fun myCardRefusedOrderGivesServerMessage() {
        // The server refuses an empty product id, and its message names the field.
        pay(ApiType.MY_CARD, order.copy(productId = ""))
        chooseArea(MR.id.check_tw)
        Wait.until { result.error != null }
        assertTrue(result.error!!.errorMsg, result.error!!.errorMsg.contains("product_id"))
    }
}
