package com.vivo.childrenmode.net

import com.vivo.childrenmode.bean.report.AccountInfoBean
import com.vivo.childrenmode.net.callback.ResponseCallback

/**
 * The signed-in account's profile on the content server (AccountInfoBean calls it by this name;
 * the order list's item decoration is ui.view.OrderItemDecoration, another class).
 */
object OrderItemDecoration {
    /** The account's nickname and picture: AccountInfoBean. */
    fun request(callback: ResponseCallback) {
        ContentNetClient.get("account/info", emptyMap(), AccountInfoBean::class.java, callback)
    }
}
