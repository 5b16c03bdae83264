/*
 * Carries a server-created Payment through Google Play Billing. The billing client is built to
 * report purchase results back to this object, and it connects at construction, retrying with a
 * doubling delay whenever the service disconnects. pay looks up the product details for the
 * payment's product id and launches the purchase flow, tagging it with the order id.
 * onPurchasesUpdated then consumes each completed purchase, and once consumed, the tagged order id
 * and the purchase go to PurchaseCallback.onSuccess. Failures at each stage go to onFail with a
 * string resource, and cancellation goes to onCancel. reconnectMilliseconds is shared by the
 * connection callbacks and the product query failure path.
 */
package com.fenmetix.opensdk.service.impl

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.fenmetix.libopensdk.model.Payment
import com.fenmetix.libopensdk.util.LogUtil
import com.fenmetix.opensdk.googleplay.R
import com.fenmetix.opensdk.service.GooglePlayBilling
import com.fenmetix.opensdk.service.PurchaseCallback

class GoogleBillingImpl(
    context: Context,
    private val purchaseCallback: PurchaseCallback
) : PurchasesUpdatedListener, GooglePlayBilling, BillingClientStateListener {

    companion object {
        //15 minutes
        private const val RECONNECT_TIMER_MAX_TIME_MILLISECONDS = 1000L * 15L * 60L
        private const val RECONNECT_TIMER_START_MILLISECONDS = 1L * 1000L
    }

    /**
     * Purchase results arrive in onPurchasesUpdated on this object, and pending purchases are
     * enabled on the client.
     */
    private var billingClient: BillingClient = BillingClient.newBuilder(context)
        .enablePendingPurchases()//支持延迟支付
        .setListener(this)//注册购买回调监听
        .build()

    /**
     * Holds the delay for the next reconnect attempt. It is reset to one second after a successful
     * setup or a failed product query, and doubled after each scheduled retry.
     */
    private var reconnectMilliseconds = RECONNECT_TIMER_START_MILLISECONDS

    init {
        // The connection starts as soon as the object is built; its outcome arrives in
        // onBillingSetupFinished or onBillingServiceDisconnected.
        billingClient.startConnection(this)
    }

    /**
     * 谷歌服务连接
     */
    override fun onBillingSetupFinished(result: BillingResult) {
        LogUtil.d("onBillingSetupFinished: code: ${result.responseCode}, msg: ${result.debugMessage}")
        // Only a successful setup resets the backoff; any other response code is just logged and
        // schedules no retry here.
        if (result.responseCode == BillingClient.BillingResponseCode.OK) {
            reconnectMilliseconds = RECONNECT_TIMER_START_MILLISECONDS
        }
    }

    /**
     * 谷歌服务断开
     */
    override fun onBillingServiceDisconnected() {
        retryBillingServiceConnection()
    }

    /**
     * 重试谷歌服务连接
     */
    private fun retryBillingServiceConnection() {
        // Posts the reconnect on the main looper using the current delay, then doubles the delay
        // for next time. So the first retry waits one second, the second waits two, and so on up
        // to the fifteen-minute cap.
        Handler(Looper.getMainLooper()).postDelayed(
            {
                billingClient.startConnection(this)
            },
            reconnectMilliseconds
        )
        reconnectMilliseconds =
            (reconnectMilliseconds * 2).coerceAtMost(RECONNECT_TIMER_MAX_TIME_MILLISECONDS)
    }

    /**
     * 发起充值
     */
    override fun pay(context: Context, payment: Payment) {
        // A null paymentInfo yields a null product id, which querySkuDetails reports as a failure
        // without querying.
        querySkuDetails(context, payment.paymentInfo?.productId, payment.paymentInfo?.orderId)
    }

    /**
     * 查询商品信息
     */
    private fun querySkuDetails(context: Context, productId: String?, orderId: String?) {
        // Reuses the product-id-is-null message for both a missing id and a query that finds no
        // product.
        if (productId.isNullOrEmpty()) {
            purchaseCallback.onFail(R.string.opensdk_google_play_product_id_is_null)
            return
        }
        val params = SkuDetailsParams.newBuilder()
            .setSkusList(mutableListOf(productId))
            .setType(BillingClient.SkuType.INAPP)
            .build()
        billingClient.querySkuDetailsAsync(params) { billingResult, skuDetailsList ->
            // Process the result.
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                if (skuDetailsList.isNullOrEmpty()) {
                    //没有查找到商品信息
                    LogUtil.d("Product Information Empty: $productId")
                    purchaseCallback.onFail(R.string.opensdk_google_play_product_id_is_null)
                    return@querySkuDetailsAsync
                }
                // Only one product id is requested, yet each returned entry launches its own
                // purchase flow.
                for (skuDetails in skuDetailsList) {
                    launcherBillingFlow(context, skuDetails, orderId)
                }
            } else {
                LogUtil.d("Not Find Product: $productId, ${billingResult.debugMessage}")
                purchaseCallback.onFail(R.string.opensdk_google_play_query_sku_detail_failed)
                // Besides reporting the failure, a failed query resets the backoff and reconnects
                // after one second.
                reconnectMilliseconds = RECONNECT_TIMER_START_MILLISECONDS
                retryBillingServiceConnection()
            }
        }
    }

    /**
     * 启动谷歌支付流程
     */
    private fun launcherBillingFlow(context: Context, skuDetails: SkuDetails, orderId: String?) {
        val flowParams = BillingFlowParams.newBuilder()
            .setObfuscatedAccountId(orderId ?: "")
            .setSkuDetails(skuDetails)
            .build()
        // The context must be an Activity because it is cast here. Only a failure to launch is
        // reported at this point; the purchase outcome arrives later in onPurchasesUpdated.
        val responseCode = billingClient.launchBillingFlow(context as Activity, flowParams)
        if (responseCode.responseCode != BillingClient.BillingResponseCode.OK) {
            LogUtil.d("GooglePlay Purchase Failed")
            purchaseCallback.onFail(R.string.opensdk_google_play_error)
        }
    }

    /**
     * 购买回调
     */
    override fun onPurchasesUpdated(result: BillingResult, purchases: MutableList<Purchase>?) {
        LogUtil.d("Google Purchase Result: ${result.debugMessage}")
        when (result.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                // An OK result without a purchase list is treated as a failure.
                if (purchases == null) {
                    //PayFinish, Purchases is Empty
                    LogUtil.d("Purchases is Empty")
                    purchaseCallback.onFail(R.string.opensdk_google_play_error)
                    return
                }
                // Every returned purchase is consumed, and success is reported only after a
                // successful consume and the account id check.
                for (purchase in purchases) {
                    //消耗商品交易
                    LogUtil.d("PayFinish Purchase: ${purchase.orderId}")
                    consume(purchase)
                }
            }
            BillingClient.BillingResponseCode.USER_CANCELED -> {
                //PayFinish, User Canceled
                purchaseCallback.onCancel()
            }
            BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE -> purchaseCallback.onFail(
                R.string.opensdk_google_play_service_unavailable
            )
            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> purchaseCallback.onFail(
                R.string.opensdk_google_play_billing_unavailable
            )
            BillingClient.BillingResponseCode.ITEM_UNAVAILABLE -> purchaseCallback.onFail(
                R.string.opensdk_google_play_item_unavailable
            )
            BillingClient.BillingResponseCode.DEVELOPER_ERROR -> purchaseCallback.onFail(
                R.string.opensdk_google_play_developer_error
            )
            BillingClient.BillingResponseCode.ERROR -> purchaseCallback.onFail(
                R.string.opensdk_google_play_error
            )
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> purchaseCallback.onFail(
                R.string.opensdk_google_play_item_already_owned
            )
            BillingClient.BillingResponseCode.ITEM_NOT_OWNED -> purchaseCallback.onFail(
                R.string.opensdk_google_play_item_not_owned
            )
            else -> purchaseCallback.onFail(R.string.opensdk_google_play_error)
        }
    }

    /**
     * 消耗商品交易，成功后进行发货校验
     */
    override fun consume(purchase: Purchase) {
        val consumeParams = ConsumeParams.newBuilder()
            .setPurchaseToken(purchase.purchaseToken)
            .build()
        // Consuming lets the same product be bought again. Only a successful consume reaches
        // checkPurchase; a failure is logged and nothing is sent to purchaseCallback.
        billingClient.consumeAsync(consumeParams) { billingResult: BillingResult, _: String ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                checkPurchase(purchase)
            } else {
                LogUtil.d("Consume Failed: ${billingResult.debugMessage}")
            }
        }
    }

    /**
     * 发货校验
     */
    private fun checkPurchase(purchase: Purchase) {
        val obfuscatedAccountId = purchase.accountIdentifiers?.obfuscatedAccountId
        // A purchase without the order id set at launch cannot be matched to an order, so it is
        // reported as a failure even though it has already been consumed.
        if (obfuscatedAccountId.isNullOrEmpty()) {
            purchaseCallback.onFail(R.string.opensdk_google_play_error)
        } else {
            purchaseCallback.onSuccess(obfuscatedAccountId, purchase)
        }
    }

    /**
     * 查询订单
     */
    override fun queryPurchases() {
        // Recovers purchases the user still owns, such as ones left unconsumed earlier, by running
        // each one through consume. A failed or empty query does nothing.
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP) { billingResult: BillingResult, purchaseList: List<Purchase> ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                if (purchaseList.isEmpty()) {
                    return@queryPurchasesAsync
                }
                for (purchase in purchaseList) {
                    LogUtil.d("Resume Consume Purchase: ${purchase.orderId}")
                    consume(purchase)
                }
            }
        }
    }
}
