/*
 * Holds the payment parameters as nullable strings: a signature and its type, app and merchant
 * identifiers, the order number, amount, currency, notify address, pass-through info and
 * description. It is plain data with no behaviour of its own.
 */
package com.vivo.childrenmode.bean

data class PayInfoInner (
        var signType : String? = null,

        var sign : String? = null,

        var appId : String? = null,

        //商户订单号
        var outTradeOrderNo : String? = null,

        var merchantNo : String? = null,

        var productIds : String? = null,

        //支付金额
        var totalFee : String? = null,

        //货币类型
        var currencyType : String? = null,

        //通知地址
        var notifyURL : String? = null,

        //透传信息
        var extInfo : String? = null,

        //商品描述
        var productDesc: String? = null
    )
