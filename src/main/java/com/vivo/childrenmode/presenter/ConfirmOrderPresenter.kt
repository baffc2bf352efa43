/*
 * Placing an order takes two requests in a chain: createOrder, then the pay-info request with the
 * id it returns. The view gets onPaySuccess only when both answer, and a failure in either one
 * reports its error code.
 */
package com.vivo.childrenmode.presenter

import com.vivo.childrenmode.bean.OrderInfoBean
import com.vivo.childrenmode.bean.PayInfoBean
import com.vivo.childrenmode.bean.PayInfoInner
import com.vivo.childrenmode.bean.SeriesDetailBean
import com.vivo.childrenmode.contract.OrderContract
import com.vivo.childrenmode.net.OrderRequest
import com.vivo.childrenmode.net.PayNetwork
import com.vivo.childrenmode.net.VideoRequest
import com.vivo.childrenmode.net.callback.ResponseCallback

/** Loads the series of the order confirmation and places its order with the content server. */
class ConfirmOrderPresenter(private val view: OrderContract.View) : OrderContract.Presenter {

    /**
     * Turns two lambdas into a ResponseCallback. The error message is dropped, so only the code
     * reaches the view.
     */
    private fun callback(answer: (Any) -> Unit, error: (Int) -> Unit) = object : ResponseCallback {
        override fun onResponse(responseBean: Any) = answer(responseBean)

        override fun onError(errorCode: Int, message: String?) = error(errorCode)
    }

    override fun loadSeriesDetail(seriesId: Int) {
        VideoRequest.requestSeriesDetail(seriesId, callback({ view.showSeriesDetail(it as SeriesDetailBean) }) { view.showLoadError() })
    }

    override fun purchase(salePackageId: String, promotionPrice: String) {
        OrderRequest.createOrder(salePackageId, promotionPrice, callback({
            val order = it as OrderInfoBean
            // The pay request starts only inside the order's answer, because it needs the new
            // order's id, which also goes into PayInfoBean.
            PayNetwork.requestPayInfo(salePackageId, order.orderId.toString(), callback({ info ->
                view.onPaySuccess(PayInfoBean(order.orderId, info as PayInfoInner))
            }) { code -> view.onPayError(code) })
        }) { view.onPayError(it) })
    }
}
