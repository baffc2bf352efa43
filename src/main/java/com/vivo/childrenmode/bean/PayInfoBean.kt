/*
 * Pairs an order id with the payment details that go with it.
 */
package com.vivo.childrenmode.bean

data class PayInfoBean(
    var orderId : Long,

    var payInfoVO: PayInfoInner
)
