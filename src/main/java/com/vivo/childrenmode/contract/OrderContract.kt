package com.vivo.childrenmode.contract

import com.vivo.childrenmode.bean.OrderListBean
import com.vivo.childrenmode.bean.PayInfoBean
import com.vivo.childrenmode.bean.SeriesDetailBean

/** The account's orders: 0 all, 1 unpaid, 2 paid, 4 cancelled. */
interface OrderContract {
    /** The next page to ask for each order list, and the last page the server sent. */
    interface PagingState {
        fun getPageNo(type: Int): Int

        fun setPageNo(type: Int, pageNo: Int)

        fun getOrderListEntity(): OrderListBean
    }

    /** The order confirmation of a series (ConfirmOrderActivity). */
    interface View {
        fun showSeriesDetail(seriesDetailBean: SeriesDetailBean)

        fun showLoadError()

        /** The order is placed; [payInfoEntity] is what the payment service is handed. */
        fun onPaySuccess(payInfoEntity: PayInfoBean)

        /** 32009 already bought, 30003 or 20010 not on sale, others the network's. */
        fun onPayError(errorCode: Int)
    }

    interface Presenter {
        fun loadSeriesDetail(seriesId: Int)

        /** Places an order of the sale package at the price shown, then asks its pay info. */
        fun purchase(salePackageId: String, promotionPrice: String)
    }
}
