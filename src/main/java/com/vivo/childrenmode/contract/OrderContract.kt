package com.vivo.childrenmode.contract

import com.vivo.childrenmode.bean.OrderListBean

/** The account's orders: 0 all, 1 unpaid, 2 paid, 4 cancelled. */
interface OrderContract {
    /** The next page to ask for each order list, and the last page the server sent. */
    interface PagingState {
        fun getPageNo(type: Int): Int

        fun setPageNo(type: Int, isAdd: Int)

        fun getOrderListEntity(): OrderListBean
    }
}
