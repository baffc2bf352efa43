package com.vivo.childrenmode.manager

import android.app.Activity
import android.widget.Toast
import com.vivo.childrenmode.R
import com.vivo.childrenmode.bean.PayInfoBean
import com.vivo.childrenmode.util.LogUtil2

/**
 * Hands an order's payment to the payment service. The service and its result screens come with
 * the purchase (issue 14); until then no payment is made and the order stays unpaid.
 */
object PayManager {
    object PayCallerType {
        fun startPay(fromConfirm: Boolean, activity: Activity, payInfo: PayInfoBean, from: String) {
            LogUtil2.i("CM.PayManager", "startPay order=${payInfo.orderId} from=$from confirm=$fromConfirm")
            Toast.makeText(activity, R.string.pay_not_available, Toast.LENGTH_SHORT).show()
        }
    }
}
