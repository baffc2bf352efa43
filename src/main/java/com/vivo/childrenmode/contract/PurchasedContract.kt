package com.vivo.childrenmode.contract

import com.vivo.childrenmode.bean.SubscriptionInfoBean

/** The purchased tab: the series the account bought, 1 still learning, 2 learned. */
interface PurchasedContract {
    interface PurchasedView {
        fun onListReplaced(status: Int, hasMore: Boolean, list: List<SubscriptionInfoBean>)

        fun onListAppended(status: Int, hasMore: Boolean, list: List<SubscriptionInfoBean>)

        fun onDataLoaded(status: Int, success: Boolean)
    }

    interface PurchasedPresenterContract {
        /** The next page of the list with [status]. */
        fun loadData(status: Int)

        /** Both lists again from their first page. */
        fun refresh()
    }
}
