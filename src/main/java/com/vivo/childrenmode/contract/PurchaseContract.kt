package com.vivo.childrenmode.contract

/** Paying for a series' order. */
interface PurchaseContract {
    interface PurchasePresenter {
        companion object {
            /** The order a payment was last started for; the pay result is asked for it. */
            var payingOrderId = 0L
                private set

            fun recordOrderId(orderId: Long) {
                payingOrderId = orderId
            }
        }
    }
}
