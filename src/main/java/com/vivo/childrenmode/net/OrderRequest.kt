package com.vivo.childrenmode.net

import com.vivo.childrenmode.bean.CancelReasonList
import com.vivo.childrenmode.bean.OrderDetailBean
import com.vivo.childrenmode.bean.OrderInfoBean
import com.vivo.childrenmode.bean.OrderListBean
import com.vivo.childrenmode.net.callback.ResponseCallback
import com.vivo.childrenmode.util.LogUtil2

/** The signed-in account's orders on the content server. */
object OrderRequest {
    private const val TAG = "CM.OrderRequest"

    /**
     * One page (pageNo from 1) of the orders with [status] (0 all, 1 unpaid, 2 paid, 4 cancelled),
     * newest first, only those of one series when [resourceId] is given: OrderListBean. [tag]
     * names the asking screen in the log.
     */
    fun requestOrders(status: Int, pageNo: Int, pageSize: Int, resourceId: String?, callback: ResponseCallback, tag: String) {
        LogUtil2.d(TAG, "requestOrders status=$status page=$pageNo from $tag")
        ContentNetClient.get("order/list", mapOf("status" to status, "pageNo" to pageNo, "pageSize" to pageSize,
                "resourceId" to resourceId), OrderListBean::class.java, callback)
    }

    /** The reasons a parent may give for cancelling an order: CancelReasonList. */
    fun requestCancelReasons(callback: ResponseCallback) {
        ContentNetClient.get("order/cancelReasons", emptyMap(), CancelReasonList::class.java, callback)
    }

    /** Cancels an unpaid order for [reason]: the cancelled OrderInfoBean. */
    fun cancelOrder(orderId: Long, reason: String, callback: ResponseCallback) {
        ContentNetClient.post("order/cancel", mapOf("orderId" to orderId, "reason" to reason), OrderInfoBean::class.java, callback)
    }

    /** Deletes a cancelled order from the account's list: true. */
    fun deleteOrder(orderId: Long, callback: ResponseCallback) {
        ContentNetClient.post("order/delete", mapOf("orderId" to orderId), Boolean::class.javaObjectType, callback)
    }

    /** One order's state now: OrderDetailBean. */
    fun requestOrderDetail(orderId: Long, callback: ResponseCallback) {
        ContentNetClient.get("order/detail", mapOf("orderId" to orderId), OrderDetailBean::class.java, callback)
    }

    /** Places an unpaid order of a sale package at [price] (fen, as the series shows it): OrderInfoBean. */
    fun createOrder(packageId: String, price: String, callback: ResponseCallback) {
        ContentNetClient.post("order/create", mapOf("packageId" to packageId, "price" to price), OrderInfoBean::class.java, callback)
    }
}
