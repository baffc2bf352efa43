/*
 * Runs a series purchase for the player's purchase bar and the pay result page. A free series gets
 * its order created at once. A paid one starts the parent check, and an unpaid order can be found
 * again, paid again, or checked for its result. queryPayingOrder records the found order's id in
 * the contract's shared payingOrderId, which continuePay and queryPayResult then read, so it has
 * to run before them. It also arms a main-thread timer that queries again when the order's unpaid
 * time runs out.
 */
package com.vivo.childrenmode.presenter

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.vivo.childrenmode.bean.OrderDetailBean
import com.vivo.childrenmode.bean.OrderListBean
import com.vivo.childrenmode.bean.PayInfoBean
import com.vivo.childrenmode.bean.PayInfoInner
import com.vivo.childrenmode.bean.SeriesDetailBean
import com.vivo.childrenmode.contract.PurchaseContract
import com.vivo.childrenmode.contract.PurchaseContract.PurchasePresenter.Companion.payingOrderId
import com.vivo.childrenmode.manager.PayManager
import com.vivo.childrenmode.net.OrderRequest
import com.vivo.childrenmode.net.PayNetwork
import com.vivo.childrenmode.net.callback.ResponseCallback
import com.vivo.childrenmode.ui.activity.VerifyLockScreenPwdActivity
import com.vivo.childrenmode.util.TimeUtils

/**
 * Buying a series for the player's purchase bar and cover and the pay result page. A purchase goes
 * through the parent check (request code 10), which opens the order confirmation. An order waits
 * 30 minutes to be paid; the bar asks again when that time is up, and the server has cancelled it.
 */
class PayPresenter(private val view: PurchaseContract.PurchaseView, private val activity: Activity) :
        PurchaseContract.PurchasePresenter {
    /**
     * Runs orderExpired on the main thread. queryPayingOrder removes any pending run before
     * posting a new one, so at most one run is pending.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * The package last queried, which orderExpired looks up again. It stays null until
     * queryPayingOrder first runs, and orderExpired does nothing while it is null.
     */
    private var payingPackageId: String? = null
    private val orderExpired = Runnable {
        // Skipped once the activity is destroyed, so no request is started for a screen that is
        // gone.
        if (!activity.isDestroyed) payingPackageId?.let { queryPayingOrder(it) }
    }

    /**
     * Adapts two lambdas to ResponseCallback. The error side gets only the code; the message is
     * dropped.
     */
    private fun callback(answer: (Any) -> Unit, error: (Int) -> Unit) = object : ResponseCallback {
        override fun onResponse(responseBean: Any) = answer(responseBean)

        override fun onError(errorCode: Int, message: String?) = error(errorCode)
    }

    override fun obtainForFree(seriesDetail: SeriesDetailBean) {
        view.onLoadingChanged(true)
        // Both !! throw NullPointerException if the series has no package id or price. On success
        // the purchase state is set to 3 before the view hears of it.
        OrderRequest.createOrder(seriesDetail.salePackageId!!, seriesDetail.promotionPrice!!, callback({
            view.onLoadingChanged(false)
            PurchaseContract.PurchasePresenter.setPurchaseState(3)
            view.onObtainResult(true, true)
            // Other screens learn of the new purchase through the local broadcast.
            notifyPurchased()
        }) {
            view.onLoadingChanged(false)
            view.onObtainResult(false, true)
        })
    }

    override fun purchase(seriesDetail: SeriesDetailBean) {
        // This is a plain startActivity, not startActivityForResult, so the request code travels
        // as an intent extra for the check screen to read.
        activity.startActivity(Intent(activity, VerifyLockScreenPwdActivity::class.java)
                .putExtra("requestCode", REQUEST_PURCHASE)
                .putExtra("seriesId", seriesDetail.id)
                .putExtra("seriesName", seriesDetail.title))
    }

    override fun continuePay(seriesDetail: SeriesDetailBean) {
        // Read once, so the pay-info request and the PayInfoBean carry the same id.
        val orderId = payingOrderId
        PayNetwork.requestPayInfo(seriesDetail.salePackageId!!, orderId.toString(), callback({
            PayManager.PayCallerType.startPay(false, activity, PayInfoBean(orderId, it as PayInfoInner), FROM_PLAYER)
        }) {
            // An order that can no longer be paid makes the bar look for an unpaid order again
            // instead of showing a network error.
            if (it == ERROR_NOT_PAYABLE) queryPayingOrder(seriesDetail.salePackageId!!) else view.onNetError(it)
        })
    }

    override fun queryPayingOrder(salePackageId: String) {
        payingPackageId = salePackageId
        handler.removeCallbacks(orderExpired)
        // Asks for the first page (page 1, 20 orders) of unpaid orders only, so a matching order
        // beyond those 20 is not found.
        OrderRequest.requestOrders(STATUS_UNPAID, 1, PAGE_SIZE, null, callback({
            val page = it as OrderListBean
            // Matches the order whose packageId, as a string, equals the sale package id. When
            // several orders match, the first in the list wins.
            val order = page.lists?.firstOrNull { o -> o.packageId.toString() == salePackageId }
            if (order != null) {
                PurchaseContract.PurchasePresenter.recordOrderId(order.orderId)
                // If diffTime gives 720000 (12 minutes), the delay is 1800000 − 720000 = 1080000
                // ms, so the query runs again at minute 30.
                handler.postDelayed(orderExpired, UNPAID_MILLIS - TimeUtils.diffTime(order.createTime, page.timestampStr))
            }
            // Sent both when an order is found and when none is, so the bar can also switch back
            // to plain purchase.
            view.onOrderPayingChanged(order != null)
        }) { view.onNetError(it) }, TAG)
    }

    override fun queryPayResult() {
        OrderRequest.requestOrderDetail(payingOrderId, callback({
            // The order counts as paid only at status 2. A failed request is shown as not paid.
            view.showPayResult((it as OrderDetailBean).orderStatus == STATUS_PAID)
        }) { view.showPayResult(false) })
    }

    override fun notifyPurchased() {
        // A local broadcast reaches only receivers registered in this app's process.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(Intent("refresh_purchased_tag"))
    }

    companion object {
        private const val TAG = "CM.PayPresenter"
        /** The parent check's request code that opens the order confirmation. */
        const val REQUEST_PURCHASE = 10
        private const val FROM_PLAYER = "1"
        private const val STATUS_UNPAID = 1
        private const val STATUS_PAID = 2
        private const val PAGE_SIZE = 20
        /**
         * 30 × 60 × 1000 = 1800000 ms.
         */
        private const val UNPAID_MILLIS = 30 * 60 * 1000L
        /** The order can no longer be paid. */
        private const val ERROR_NOT_PAYABLE = 32008
    }
}
