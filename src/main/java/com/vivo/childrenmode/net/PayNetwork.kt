package com.vivo.childrenmode.net

import com.vivo.childrenmode.bean.PayInfoInner
import com.vivo.childrenmode.net.callback.ResponseCallback

/** The payment details of an unpaid order, signed by the server for the payment service. */
object PayNetwork {
    /** PayInfoInner; error 32008 when the order can no longer be paid. */
    fun requestPayInfo(packageId: String, orderId: String, callback: ResponseCallback) {
        ContentNetClient.get("pay/info", mapOf("packageId" to packageId, "orderId" to orderId), PayInfoInner::class.java, callback)
    }
}
