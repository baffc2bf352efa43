package com.vivo.childrenmode.contract

import com.vivo.childrenmode.bean.OrderDetailBean

/** One order's detail (OrderDetailActivity): its state from the server, cancel with a reason, delete. */
interface OrderDetailContract {
    interface Model {
        /** The reasons the server offers (a List), or the built-in ones for anything else. */
        fun parseReasons(`object`: Any?)
    }

    interface View {
        fun showDetail(detail: OrderDetailBean)

        fun showCancelReasons(reasons: List<String>)

        fun onOrderCancelled()

        fun onOrderDeleted()

        fun onRequestFailed()
    }
}
