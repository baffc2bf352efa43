package com.vivo.childrenmode.contract

import com.vivo.childrenmode.bean.SeriesDetailBean

/**
 * Buying a series: the player's purchase bar and cover (VideoPurchaseBottomView,
 * VideoPurchaseCoverView) and the pay result page (PayResultActivity). The purchase state of the
 * series being shown is shared: -1 not for sale, 0 to get for free, 1 to buy, 2 an order waiting
 * to be paid, 3 bought.
 */
interface PurchaseContract {
    interface PurchaseView {
        fun refreshView() {}

        fun onLoadingChanged(isLoading: Boolean) {}

        /** A free series was got ([success]); [showToast] when the user asked for it. */
        fun onObtainResult(success: Boolean, showToast: Boolean) {}

        /** Whether an order of the series waits to be paid. */
        fun onOrderPayingChanged(isPaying: Boolean) {}

        fun onNetError(errorCode: Int) {}

        /** Whether the order last paid for is paid. */
        fun showPayResult(result: Boolean) {}

        fun showPayState(result: Boolean, show: Boolean) {}

        fun onPaymentCancelled() {}

        fun showLoadingState(show: Boolean) {}

        fun showCountdown(seconds: Int) {}
    }

    interface PurchasePresenter {
        /** Gets a series whose price is 0. */
        fun obtainForFree(seriesDetail: SeriesDetailBean)

        /** Buys a series: the parent check first, then the order confirmation. */
        fun purchase(seriesDetail: SeriesDetailBean)

        /** Pays the order of the series that waits to be paid. */
        fun continuePay(seriesDetail: SeriesDetailBean)

        /** Asks for an order of the sale package that waits to be paid. */
        fun queryPayingOrder(salePackageId: String)

        /** Asks whether the order last paid for is paid now. */
        fun queryPayResult()

        /** Tells the screens that list purchases that one was made. */
        fun notifyPurchased()

        companion object {
            private var purchaseState = -1

            /** The order a payment was last started for; the pay result is asked for it. */
            var payingOrderId = 0L
                private set

            fun recordOrderId(orderId: Long) {
                payingOrderId = orderId
            }

            fun getPurchaseState(): Int = purchaseState

            fun setPurchaseState(state: Int) {
                purchaseState = state
            }
        }
    }
}
