/*
 * Holds the unpaid orders for the UI and reloads them when cancellation deadlines come due. Each
 * response replaces the list and schedules, per order, a delayed message on a main-thread Handler.
 * Handling that message requests the list again. onCleared drops all pending messages.
 */
package com.vivo.childrenmode.model

import android.os.Handler
import android.os.Looper
import android.os.Message

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

import com.vivo.childrenmode.ChildrenModeAppLication
import com.vivo.childrenmode.bean.OrderListBean
import com.vivo.childrenmode.net.OrderRequest
import com.vivo.childrenmode.net.callback.ResponseCallback
import com.vivo.childrenmode.util.LogUtil2
import com.vivo.childrenmode.util.TimeUtils

class OrderViewModel : ViewModel() {

    companion object {
        private const val TAG = "CM.OrderViewModel"
        /**
         * Returns the instance scoped to the given owner, so repeated calls with the same owner
         * share one list.
         */
        fun getOrderViewModel(viewModelStoreOwner: ViewModelStoreOwner): OrderViewModel {
            val app = ChildrenModeAppLication.getInstance()
            return ViewModelProvider(
                viewModelStoreOwner,
                ViewModelProvider.AndroidViewModelFactory.getInstance(app)
            )[OrderViewModel::class.java]
        }
    }

    /**
     * handle 到达时间后刷新订单列表
     */
    private val orderRefreshHandler = object : Handler(Looper.getMainLooper()) {
        // Any message, whatever its what value, triggers a full reload, which schedules fresh
        // timers for the orders still returned.
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            //msg.what == orderId
            refreshNotPaidData()
        }
    }

    /**
     * Created on first access. It starts with an empty OrderListBean, so it holds a value before
     * the response arrives, and the request result then replaces it.
     */
    val mNotPaidOrderList: MutableLiveData<OrderListBean> by lazy {
        MutableLiveData<OrderListBean>().apply {
            value = OrderListBean()
            refreshNotPaidData()
        }

    }


    fun refreshNotPaidData() {
        LogUtil2.d(TAG, "refreshNotPaidData")
        OrderRequest.requestOrders(
            1,
            1,
            20,
            null,
            object : ResponseCallback {
                override fun onResponse(responseBean: Any) {
                    if (responseBean is OrderListBean) {
                        mNotPaidOrderList.value = responseBean
                        LogUtil2.d(TAG, "refreshNotPaidData total count = ${responseBean.totalCount}")
                        val timeStr = responseBean.timestampStr
                        // 1800000 ms is 30 minutes; if timeDifference gives 600000 for an order,
                        // its notPaidCancelTime becomes 1200000.
                        mNotPaidOrderList.value!!.lists?.forEach {
                            //未支付订单创建30分钟后取消，到时刷新订单列表
                            it.notPaidCancelTime = 1800000 -
                                    TimeUtils.timeDifference(it.createTime, timeStr)
                            sendRefreshDelayMessage(
                                it.orderId.toInt(),
                                it.notPaidCancelTime - System.currentTimeMillis()
                            )
                        }
                    }
                }

                override fun onError(errorCode: Int, errorMessage: String?) {
                }
            }, OrderViewModel.javaClass.simpleName
        )
    }

    /**
     * Replaces the list without a request and without scheduling any timers.
     */
    fun refreshNotPaidData(list: OrderListBean) {
        mNotPaidOrderList.value = list
    }

    fun getUnPurchasedOrderNum(): Int {
        return if (mNotPaidOrderList.value == null) 0 else mNotPaidOrderList.value!!.totalCount
    }

    /**
     * Removing first keeps at most one pending refresh per order id, so a reload that returns the
     * same order replaces its timer instead of adding another.
     */
    private fun sendRefreshDelayMessage(orderId: Int, delay: Long) {
        orderRefreshHandler.removeMessages(orderId)
        orderRefreshHandler.sendEmptyMessageDelayed(orderId, delay)
        LogUtil2.d(TAG, "orderId = $orderId  delay = $delay")
    }

    override fun onCleared() {
        orderRefreshHandler.removeCallbacksAndMessages(null)
        super.onCleared()
    }
}
