/*
 * Defines the contract for a card payment presenter: create an order to pay, then check that
 * order's status by id and area.
 */
package com.fenmetix.opensdk.presenter

import android.content.Context

import com.fenmetix.libopensdk.model.OpenSDKOrderInfo

interface MyCardPresenter {
    /**
     * 请求支付
     */
    fun createOrder(context: Context, order: OpenSDKOrderInfo, extra: Map<String, String>)

    /**
     * 查询订单状态
     */
    fun checkOrder(orderId: String, area: String)
}
