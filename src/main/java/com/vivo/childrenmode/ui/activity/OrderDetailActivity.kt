/*
 * Reads the OrderInfoBean passed as "entity", fills the views from it at once, and then asks
 * OrderDetailPresenter for the current detail by order id. Every presenter result updates that
 * same bean and calls bind again, so the views show what the bean holds. A cancel first fetches
 * the reasons, then cancels with the one picked and requests the detail again. A delete that
 * succeeds closes the screen, and any failed request shows a toast.
 */
package com.vivo.childrenmode.ui.activity

import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.vivo.childrenmode.R
import com.vivo.childrenmode.bean.OrderDetailBean
import com.vivo.childrenmode.bean.OrderInfoBean
import com.vivo.childrenmode.contract.OrderDetailContract
import com.vivo.childrenmode.presenter.OrderDetailPresenter
import com.vivo.childrenmode.util.ImageLoader
import com.vivo.common.BbkTitleView

/**
 * One order (extra "entity", an OrderInfoBean; "msg", the server's notice for orders): its
 * series, price, state and times as the server has them now; an unpaid order can be cancelled
 * with a reason, a cancelled one deleted.
 */
class OrderDetailActivity : Activity(), OrderDetailContract.View {
    private lateinit var order: OrderInfoBean
    private lateinit var presenter: OrderDetailPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_detail)
        // Without the extra the screen closes before the presenter or any click listener is
        // created.
        order = intent.getParcelableExtra("entity") ?: return finish()
        presenter = OrderDetailPresenter(this, this)
        val title = findViewById<BbkTitleView>(R.id.mOrderDetailTitle)
        title.showLeftButton()
        title.setLeftButtonIcon(BbkTitleView.TITLE_BTN_BACK)
        title.setLeftButtonClickListener { finish() }
        title.setCenterText(getString(R.string.order_detail))
        findViewById<TextView>(R.id.detail_message).text = intent.getStringExtra("msg")
        ImageLoader.with(this).load(order.coverPic).placeholder(R.drawable.order_pic_test)
                .into(findViewById<ImageView>(R.id.detail_cover))
        findViewById<View>(R.id.detail_cancel).setOnClickListener { presenter.requestCancelReasons() }
        findViewById<View>(R.id.detail_delete).setOnClickListener { presenter.deleteOrder(order.orderId) }
        bind()
        presenter.requestDetail(order.orderId)
    }

    private fun bind() {
        text(R.id.detail_title, order.title)
        text(R.id.detail_order_id, order.payOrderIdText)
        text(R.id.detail_price, order.payPriceText)
        text(R.id.detail_effective_month, order.effectiveMonthText)
        text(R.id.detail_create_time, order.createTimeText)
        // Any status other than 1 and 2 reads as cancelled.
        val status = when (order.orderStatus) {
            1 -> R.string.order_notpaid
            2 -> R.string.order_paid
            else -> R.string.order_cancel
        }
        text(R.id.detail_status, getString(status))
        // A paid order shows its pay time, pay type and expiry on three lines, an unpaid one shows
        // nothing, and any other status shows its cancel time.
        text(R.id.detail_time, when (order.orderStatus) {
            2 -> order.payTimeText + "\n" + order.payTypeText + "\n" + order.expireTimeText
            1 -> null
            else -> order.cancelTimeText
        })
        // Cancel is offered only for status 1 and delete only for 3 or 4; status 2 shows neither
        // button.
        findViewById<View>(R.id.detail_cancel).visibility = if (order.orderStatus == 1) View.VISIBLE else View.GONE
        findViewById<View>(R.id.detail_delete).visibility = if (order.orderStatus == 3 || order.orderStatus == 4) View.VISIBLE else View.GONE
    }

    private fun text(id: Int, value: String?) {
        findViewById<TextView>(id).text = value
    }

    override fun showDetail(detail: OrderDetailBean) {
        order.orderStatus = detail.orderStatus
        order.payType = detail.payType
        // modifiedTime becomes the pay time for a paid order and the cancel time otherwise. For
        // example, status 4 clears payTime and sets cancelTime to modifiedTime.
        order.payTime = if (detail.orderStatus == 2) detail.modifiedTime else null
        order.cancelTime = if (detail.orderStatus == 2) null else detail.modifiedTime
        order.expireTime = detail.exprieTime
        bind()
    }

    override fun showCancelReasons(reasons: List<String>) {
        AlertDialog.Builder(this)
                .setTitle(R.string.order_cancel_reason_title)
                .setItems(reasons.toTypedArray()) { _, which -> presenter.cancelOrder(order.orderId, reasons[which]) }
                .setNegativeButton(android.R.string.cancel, null)
                .show()
    }

    override fun onOrderCancelled() {
        // Asks the server for the detail again instead of editing the bean, so the new status and
        // cancel time come from there.
        presenter.requestDetail(order.orderId)
    }

    override fun onOrderDeleted() {
        finish()
    }

    override fun onRequestFailed() {
        // The same message is shown for every failed request.
        Toast.makeText(this, R.string.net_err_delete_fail, Toast.LENGTH_SHORT).show()
    }
}
