package com.vivo.childrenmode.manager

import android.app.Activity
import android.content.Intent
import com.vivo.billing.BillingService
import com.vivo.childrenmode.bean.PayInfoBean
import com.vivo.childrenmode.common.analytics.report.ReportManager
import com.vivo.childrenmode.contract.PurchaseContract
import com.vivo.childrenmode.ui.activity.PayResultActivity
import com.vivo.childrenmode.util.LogUtil2

/**
 * Hands an order's payment to the payment service and opens the pay result page with its answer:
 * a payment the service made is checked with the content server there, any other shows as not
 * paid. [from] names the paying screen ("0" order confirmation, "1" player, "2" my orders);
 * [newOrder] says whether the order was just placed.
 */
object PayManager {
    fun handlePayInfo(newOrder: Boolean, activity: Activity, payInfo: PayInfoBean, from: String) =
            PayCallerType.startPay(newOrder, activity, payInfo, from)

    object PayCallerType {
        fun startPay(newOrder: Boolean, activity: Activity, payInfo: PayInfoBean, from: String) {
            LogUtil2.i("CM.PayManager", "startPay order=${payInfo.orderId} from=$from new=$newOrder")
            PurchaseContract.PurchasePresenter.recordOrderId(payInfo.orderId)
            ReportManager.getInstance().onEvent("pay_start", mapOf("order_id" to payInfo.orderId.toString(),
                    "from" to from, "new_order" to newOrder.toString()))
            val info = payInfo.payInfoVO
            BillingService.pay(activity, info.outTradeOrderNo, info.totalFee, info.notifyURL) { paid ->
                val intent = Intent(activity, PayResultActivity::class.java)
                if (!paid) intent.putExtra("payResult", "pay_fail")
                activity.startActivity(intent)
            }
        }
    }
}
