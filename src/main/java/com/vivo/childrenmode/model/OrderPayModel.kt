/*
 * Holds one payment order's fields as strings, with Kotlin's generated equals, copy and toString.
 */
package com.vivo.childrenmode.model

data class OrderPayModel(
    var tradeType: String,
    var merchantOrderNo: String,
    var commodityDesc: String,
    var commodityType: String,
    var tradeAmount: String,
    var expiredTime: String,
    var notifyUrl: String,
    var pageNotifyUrl: String,
    var enablePaycoupon: String
)
