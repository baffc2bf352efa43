/*
 * Loads the purchased series for two statuses, 1 and 2, a page at a time. PurchasedModel keeps
 * each status's page number and the server time. The model parses each response and calls
 * onListReplaced or onListAppended, which pass the result to the view. A failed request goes
 * straight to the view as a failed load.
 */
package com.vivo.childrenmode.presenter

import com.vivo.childrenmode.bean.SubscriptionInfoBean
import com.vivo.childrenmode.bean.SubscriptionListBean
import com.vivo.childrenmode.common.collect.time.TimeSync
import com.vivo.childrenmode.contract.PurchasedContract
import com.vivo.childrenmode.model.PurchasedModel
import com.vivo.childrenmode.net.ContentNetClient
import com.vivo.childrenmode.net.callback.ResponseCallback

/** Asks the server (path purchased/list) for the purchased series a page at a time. */
class PurchasedPresenter(private val view: PurchasedContract.PurchasedView) : PurchasedContract.PurchasedPresenterContract {
    /**
     * The model calls back into this presenter, so it is given this.
     */
    private val model = PurchasedModel(this)

    /** The server's time with the last list; series expire against it. */
    val serverTime: String
        get() = model.getServerTime()

    override fun loadData(status: Int) {
        // Only a first-page load syncs the time, so a refresh also renews the time that expiry is
        // checked against.
        if (model.getPage(status) == PurchasedModel.INIT_PAGE_NO) {
            TimeSync.sync()
        }
        // The page number is read from the model when the request is built.
        ContentNetClient.get("purchased/list", mapOf("status" to status, "pageNo" to model.getPage(status),
                "pageSize" to PurchasedModel.INIT_PAGE_SIZE), SubscriptionListBean::class.java, object : ResponseCallback {
            override fun onResponse(responseBean: Any) {
                model.parseData(responseBean, status)
            }

            override fun onError(errorCode: Int, message: String?) {
                // Only failure is reported here; success reaches the view through the model's
                // callbacks.
                view.onDataLoaded(status, false)
            }
        })
    }

    override fun refresh() {
        // Resets both statuses to the first page and starts two independent requests, one for each
        // status.
        for (status in 1..2) {
            model.setPage(status, PurchasedModel.INIT_PAGE_NO)
            loadData(status)
        }
    }

    fun onListReplaced(status: Int, hasMore: Boolean, list: List<SubscriptionInfoBean>) = view.onListReplaced(status, hasMore, list)

    fun onListAppended(status: Int, hasMore: Boolean, list: List<SubscriptionInfoBean>) = view.onListAppended(status, hasMore, list)
}
