/*
 * Carries one order's payment details. Ids, price, status and month count default to 0, and the
 * text fields default to null.
 */
package com.vivo.childrenmode.bean

data class OrderDetailBean(
    var payOrderId: String? = null,
    var orderId: Long = 0,
    var payNo: String? = null,
    var payPrice: Int = 0,
    var payType: String? = null,
    var orderStatus: Int = 0,
    var createTime: String? = null,
    var modifiedTime: String? = null,
    var exprieTime: String? = null,
    var effectiveMonth: Int = 0,
    var resourceId: Long = 0L,
    var timestampStr: String? = null
) {
    /**
     * Lists each constructor field as name=value. A new field must be added here too, since this
     * override replaces the generated text.
     */
    override fun toString(): String {
        return "OrderDetailBean(payOrderId=$payOrderId, orderId=$orderId, payNo=$payNo, payPrice=$payPrice, payType=$payType, orderStatus=$orderStatus, createTime=$createTime, modifiedTime=$modifiedTime, exprieTime=$exprieTime, effectiveMonth=$effectiveMonth, resourceId=$resourceId, timestampStr=$timestampStr)"
    }
}
