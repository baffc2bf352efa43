/*
 * Detail, cancel and delete each go through OrderRequest with a callback that runs the success
 * step for that request, or calls view.onRequestFailed on any error. Cancel reasons instead go to
 * the model, as null when the request fails.
 */
package com.vivo.childrenmode.presenter

import android.content.Context
import com.vivo.childrenmode.bean.CancelReasonList
import com.vivo.childrenmode.bean.OrderDetailBean
import com.vivo.childrenmode.contract.OrderDetailContract
import com.vivo.childrenmode.model.OrderDetailModel
import com.vivo.childrenmode.net.OrderRequest
import com.vivo.childrenmode.net.callback.ResponseCallback

/** One order on the server: its detail, its cancellation with a reason, its deletion. */
class OrderDetailPresenter(context: Context, private val view: OrderDetailContract.View) {
    private val model = OrderDetailModel(context).also { it.setPresenter(this) }

    fun requestDetail(orderId: Long) {
        OrderRequest.requestOrderDetail(orderId, callback { view.showDetail(it as OrderDetailBean) })
    }

    fun requestCancelReasons() {
        OrderRequest.requestCancelReasons(object : ResponseCallback {
            override fun onResponse(responseBean: Any) = model.parseReasons((responseBean as CancelReasonList).reasons)

            // A failed request gives the model null rather than reporting an error to the view.
            override fun onError(errorCode: Int, message: String?) = model.parseReasons(null)
        })
    }

    fun setCancelReasons(reasons: List<String>?) {
        // A null list is shown as empty, so the view never receives null.
        view.showCancelReasons(reasons ?: emptyList())
    }

    fun cancelOrder(orderId: Long, reason: String) {
        OrderRequest.cancelOrder(orderId, reason, callback { view.onOrderCancelled() })
    }

    fun deleteOrder(orderId: Long) {
        OrderRequest.deleteOrder(orderId, callback { view.onOrderDeleted() })
    }

    /**
     * The error code and message are dropped here, so the view only learns that the request
     * failed.
     */
    private fun callback(onDone: (Any) -> Unit) = object : ResponseCallback {
        override fun onResponse(responseBean: Any) = onDone(responseBean)

        override fun onError(errorCode: Int, message: String?) = view.onRequestFailed()
    }
}
