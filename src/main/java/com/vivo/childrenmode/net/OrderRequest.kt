package com.vivo.childrenmode.net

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
}
