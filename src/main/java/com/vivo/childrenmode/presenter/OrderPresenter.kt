package com.vivo.childrenmode.presenter

import android.app.Activity
import android.widget.Toast
import com.vivo.childrenmode.R
import com.vivo.childrenmode.bean.CancelReasonList
import com.vivo.childrenmode.bean.OrderInfoBean
import com.vivo.childrenmode.model.MyOrderModel
import com.vivo.childrenmode.net.OrderRequest
import com.vivo.childrenmode.net.callback.ResponseCallback
import com.vivo.childrenmode.ui.activity.MyOrderActivity
import com.vivo.childrenmode.ui.view.MyOrderView

/**
 * My orders: loads each list a page at a time, cancels (with a reason) and deletes orders on the
 * server, and shows what changed through MyOrderModel in the activity's pages.
 */
class OrderPresenter(private val activity: MyOrderActivity) {
    private val model = MyOrderModel(activity).also { it.setPresenter(this) }

    fun getActivity(): Activity = activity

    fun getOrderMessage(): String? = model.mOrderListEntity?.message

    /** The list of [type] again from its first page. */
    fun loadOrders(type: Int) {
        model.setPageNo(type, MyOrderModel.INIT_PAGE_NO)
        loadMoreOrders(type)
    }

    fun loadMoreOrders(type: Int) {
        OrderRequest.requestOrders(type, model.getPageNo(type), MyOrderModel.INIT_PAGE_SIZE, null, object : ResponseCallback {
            override fun onResponse(responseBean: Any) {
                model.parseData(responseBean, type)
            }

            override fun onError(errorCode: Int, message: String?) {
                activity.onLoadFailed(type, model.getPageNo(type) > MyOrderModel.INIT_PAGE_NO)
            }
        }, TAG)
    }

    fun setOrderList(list: List<OrderInfoBean>, type: Int, more: Boolean) {
        activity.getPage(type)?.refreshOrders(list, more, false)
    }

    fun addOrderList(list: List<OrderInfoBean>, type: Int, more: Boolean) {
        activity.getPage(type)?.appendOrders(list, more)
    }

    fun updateOrderItem(bean: OrderInfoBean?, type: Int) {
        if (bean != null) {
            activity.getPage(type)?.updateOrder(bean)
        }
    }

    /** Redraws the list of [type] as the model holds it (the unpaid orders' time left). */
    fun notifyListUpdate(type: Int) {
        activity.getPage(type)?.refreshOrders(model.getOrderList(type), model.getHasMore(type), true)
    }

    /** The unpaid count elsewhere changed: the unpaid list is asked again. */
    fun updateNotPaidInfo(count: Long) {
        if (count != model.getNotPaidOrder().size.toLong()) {
            loadOrders(1)
        }
    }

    /** Ticks the unpaid orders' countdown in the all and unpaid lists. */
    fun refreshRemainTime() {
        model.notifyUpdateNotPaid()
        notifyListUpdate(0)
    }

    fun requestCancelReasons(view: MyOrderView) {
        if (model.getCancelReasons() != null) {
            showCancelReasons(view)
            return
        }
        OrderRequest.requestCancelReasons(object : ResponseCallback {
            override fun onResponse(responseBean: Any) {
                model.parseReasons((responseBean as CancelReasonList).reasons ?: Unit, view)
            }

            override fun onError(errorCode: Int, message: String?) {
                model.parseReasons(Unit, view)
            }
        })
    }

    fun showCancelReasons(view: MyOrderView) {
        val order = view.orderInfoEntity ?: return
        activity.showCancelReasonDialog(model.getCancelReasons()!!) { reason -> cancelOrder(order, reason) }
    }

    private fun cancelOrder(order: OrderInfoBean, reason: String) {
        OrderRequest.cancelOrder(order.orderId, reason, object : ResponseCallback {
            override fun onResponse(responseBean: Any) {
                order.cancelTime = (responseBean as OrderInfoBean).cancelTime
                model.changeOrderStatus(order, 4)
            }

            override fun onError(errorCode: Int, message: String?) {
                Toast.makeText(activity, R.string.net_err_delete_fail, Toast.LENGTH_SHORT).show()
            }
        })
    }

    fun deleteOrder(order: OrderInfoBean) {
        OrderRequest.deleteOrder(order.orderId, object : ResponseCallback {
            override fun onResponse(responseBean: Any) {
                model.deleteOrder(order)
            }

            override fun onError(errorCode: Int, message: String?) {
                Toast.makeText(activity, R.string.net_err_delete_fail, Toast.LENGTH_SHORT).show()
            }
        })
    }

    /** The server refused to pay an order that is no longer unpaid: it is shown cancelled. */
    fun handleInvalidOrder(orderId: Long) {
        Toast.makeText(activity, R.string.order_invalid, Toast.LENGTH_SHORT).show()
        model.getNotPaidOrder().firstOrNull { it.orderId == orderId }?.let { model.changeOrderStatus(it, 4) }
    }

    fun onDestroy() {
        model.releaseRes()
    }

    companion object {
        private const val TAG = "CM.OrderPresenter"
    }
}
