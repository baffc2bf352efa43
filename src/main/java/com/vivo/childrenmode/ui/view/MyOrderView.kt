/*
 * Renders one order row in an order list and turns taps on its buttons and row into payment,
 * cancel, delete or detail actions. The hosting context must be a MyOrderActivity, whose presenter
 * is captured at construction and later used for cancel reasons, invalid orders and the detail
 * message. After inflation fills the view fields, bindOrderInfo fills the text and image and wires
 * the clicks, and updateButtonsByStatus sets up the buttons for the order status. Both methods
 * store the order and its status, which the click handlers later read.
 */
package com.vivo.childrenmode.ui.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.vivo.childrenmode.R
import com.vivo.childrenmode.contract.PurchaseContract
import com.vivo.childrenmode.bean.OrderInfoBean
import com.vivo.childrenmode.bean.PayInfoBean
import com.vivo.childrenmode.bean.PayInfoInner
import com.vivo.childrenmode.common.util.DeviceUtils
import com.vivo.childrenmode.manager.PayManager
import com.vivo.childrenmode.net.PayNetwork
import com.vivo.childrenmode.net.callback.ResponseCallback
import com.vivo.childrenmode.presenter.OrderPresenter
import com.vivo.childrenmode.ui.activity.MyOrderActivity
import com.vivo.childrenmode.ui.activity.OrderDetailActivity
import com.vivo.childrenmode.util.ImageLoader as ImageLoader2
import com.vivo.childrenmode.util.LogUtil2
import com.vivo.childrenmode.util.NetWorkUtils

/**
 * 我的订单list中单个Item view
 */
class MyOrderView : RelativeLayout, View.OnClickListener {

    companion object {
        private const val TAG = "CM.MyOrderView"
    }

    /**
     * View references start null and are set in onFinishInflate; every later method dereferences
     * them with !!, so binding before inflation throws.
     */
    var mOrderIdTxt: TextView? = null
    var mVideoName: TextView? = null
    var mEffectMonth: TextView? = null
    var mPrice: TextView? = null
    var mImage: ImageView? = null
    var mButton1: TextView? = null
    var mButton2: TextView? = null
    var mTimerText: TextView? = null
    var mOrderStatusText: TextView? = null
    /**
     * Taken from the hosting activity in both constructors; a context that is not a
     * MyOrderActivity throws ClassCastException there.
     */
    private var presenter: OrderPresenter
    /**
     * Last status copied from the bound order; onButton1Click branches on it, so it must match the
     * status the buttons were drawn for.
     */
    var mStatus: Int = 0
    /**
     * Kept for the click handlers: payment reads it with !! and the detail page receives it as an
     * extra, so both assume a bind has already happened.
     */
    var orderInfoEntity: OrderInfoBean? = null

    constructor(context: Context) : super(context) {
        presenter = (context as MyOrderActivity).getPresenter()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        presenter = (context as MyOrderActivity).getPresenter()
    }

    /**
     * Resolves the child views once the layout XML has been inflated into this view; each id must
     * exist in that layout.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        mOrderIdTxt = findViewById(R.id.orderview_orderid)
        mVideoName = findViewById(R.id.order_view_video_name)
        mEffectMonth = findViewById(R.id.effect_month_text_view)
        mPrice = findViewById(R.id.order_view_price)
        mImage = findViewById(R.id.order_view_pic)
        mButton1 = findViewById(R.id.button1)
        mButton2 = findViewById(R.id.button2)
        mTimerText = findViewById(R.id.order_view_timer)
        mOrderStatusText = findViewById(R.id.orderview_orderstatus)
    }

    /**
     * 绑定订单信息
     * @param orderInfoEntity
     */
    fun bindOrderInfo(orderInfoEntity: OrderInfoBean) {
        mStatus = orderInfoEntity.orderStatus
        this.orderInfoEntity = orderInfoEntity
        mOrderIdTxt!!.text = orderInfoEntity.payOrderIdText
        mVideoName!!.text = orderInfoEntity.title
        mEffectMonth!!.text = orderInfoEntity.effectiveMonthText
        // 设置支付金额中文字和数字的字号
        val price = orderInfoEntity.payPriceText
        // Span indices are fixed: characters 0 to 4 get the word size, 6 to the end get the number
        // size, and index 5 keeps the view's own size. For a 9-character price the spans cover
        // 0..4 and 6..8. The text needs at least 6 characters, or setSpan throws.
        val ssb = SpannableStringBuilder(price)
        val textSize1 = AbsoluteSizeSpan(resources.getDimensionPixelSize(R.dimen.order_view_price_word_size))
        val textSize2 = AbsoluteSizeSpan(resources.getDimensionPixelSize(R.dimen.order_view_price_num_size))
        ssb.setSpan(textSize1, 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        ssb.setSpan(textSize2, 6, ssb.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        mPrice!!.text = ssb

        // Listeners are set again on every bind, so a reused row replaces its old ones; this view
        // handles all three targets in onClick.
        mButton1!!.setOnClickListener(this)
        mButton2!!.setOnClickListener(this)
        findViewById<View>(R.id.order_view_layout).setOnClickListener(this)

        // The image load is skipped while the presenter's activity is finishing or destroyed,
        // which leaves the previous picture in place.
        if (!presenter.getActivity().isFinishing && !presenter.getActivity().isDestroyed) {
            ImageLoader2.with(mImage!!.context)// 图片加载
                    .load(orderInfoEntity.coverPic)
                    .placeholder(R.drawable.order_pic_test)
                    .error(R.drawable.banner_layout_bg)
                    .into(mImage!!)
        }

    }

    /**
     * 需要根据列表中单个订单的当前状态来更新显示
     * @param orderInfoEntity
     */
    fun updateButtonsByStatus(orderInfoEntity: OrderInfoBean) {
        // Stores the order the same way bindOrderInfo does, so it can be called on its own to
        // refresh a row whose status changed.
        mStatus = orderInfoEntity.orderStatus
        this.orderInfoEntity = orderInfoEntity
        val status: Int = orderInfoEntity.orderStatus
        // Status 1 shows both buttons and the remaining-time text, 2 hides both buttons and shows
        // the expiry text, and 3 and 4 show only button1 as a delete button. Any other value
        // leaves the views as the previous binding set them.
        when (status) {
            // 未支付
            1 -> {
                mButton1!!.visibility = View.VISIBLE
                mButton1!!.setText(R.string.order_button_goto_pay)
                mButton1!!.background = resources.getDrawable(R.drawable.order_button_green_bg, null)
                mButton1!!.setTextColor(resources.getColor(R.color.white))
                mButton2!!.visibility = View.VISIBLE
                mButton2!!.setText(R.string.order_button_cancel)
                mButton2!!.background = resources.getDrawable(R.drawable.order_button_bg, null)
                mTimerText!!.visibility = View.VISIBLE
                mTimerText!!.text = orderInfoEntity.remainTimeToCancelText
                mOrderStatusText!!.setText(R.string.order_notpaid)
                mOrderStatusText!!.setTextColor(resources.getColor(R.color.order_order_status_not_paid))
            }

            // 已支付
            2 -> {
                mButton2!!.visibility = View.GONE
                mButton1!!.visibility = View.GONE
                mTimerText!!.visibility = View.VISIBLE
                mTimerText!!.text = orderInfoEntity.expireTimeText
                mOrderStatusText!!.setText(R.string.order_paid)
                mOrderStatusText!!.setTextColor(resources.getColor(R.color.order_view_order_status_text_color))
            }

            3, 4 -> {
                // 已取消
                mButton2!!.visibility = View.GONE
                mButton1!!.visibility = View.VISIBLE
                mButton1!!.setText(R.string.order_button_delete)
                mButton1!!.setTextColor(resources.getColor(R.color.white))
                mButton1!!.background = resources.getDrawable(R.drawable.red_btn_bg, null)
                // INVISIBLE rather than GONE keeps the timer's space, so the rest of the row does
                // not shift.
                mTimerText!!.visibility = View.INVISIBLE
                mOrderStatusText!!.setTextColor(resources.getColor(R.color.order_view_order_status_text_color))
                mOrderStatusText!!.setText(R.string.order_cancel)
            }
            else -> {
            }
        }

    }

    /**
     * Routes by the clicked id: button1's action depends on mStatus, button2 requests cancel
     * reasons, and a tap anywhere on the row layout opens the detail page.
     */
    override fun onClick(v: View) {
        LogUtil2.debug(TAG, "onClick " + v.id)

        when (v.id) {
            R.id.button1 -> { // 1.未支付时为“去付款”按钮 2.已取消时为“删除”按钮
                onButton1Click()
            }

            R.id.button2 -> { // 取消按钮
                getCancelReasonList()
            }

            R.id.order_view_layout -> { // 点击整个item，都视为跳转订单详情页
                openOrderDetail()
            }
        }
    }

    /**
     * 1.跳转收银台付款，2.删除按钮
     */
    private fun onButton1Click() {
        // Repeated taps inside the fast-click window are dropped, so payment or delete is not
        // started twice.
        if (DeviceUtils.IoUtils.isFastClick()) {
            return
        }
        when (mStatus) {
            1 -> { // 带支付状态点击button1为去付款
                // Without network a toast is shown and the button keeps its look. With network the
                // button switches to the loading text and gray background before the pay request
                // is sent.
                if (NetWorkUtils.isNetworkAvailable(context)) {
                    mButton1!!.setText(R.string.purchase_loading)
                    mButton1!!.setBackgroundResource(R.drawable.order_button_gray_bg)
                    jumpToCashPay(orderInfoEntity!!)
                } else {
                    Toast.makeText(context, R.string.net_err_delete_fail, Toast.LENGTH_SHORT).show()
                }
            }
            4 -> { // 已取消状态时点击button1为删除订单
                onDeleteOrder()
            }
        }
    }

    /**
     * 获取后台取消原因的列表
     */
    fun getCancelReasonList(): Unit? {
        // The return value is always Unit, including on this early exit. The presenter receives
        // this view as the target of the cancel-reason request.
        if (DeviceUtils.IoUtils.isFastClick()) {
            return Unit
        }
        if (NetWorkUtils.isNetworkAvailable(context)) {
            presenter.requestCancelReasons(this)
        } else {
            Toast.makeText(context, R.string.net_err_delete_fail, Toast.LENGTH_SHORT).show()
        }
        return Unit
    }

    /**
     * 删除订单，弹出dialog页面
     */
    private fun onDeleteOrder() {
        (context as MyOrderActivity).showDeleteOrderDialog(this)
    }

    /**
     * 跳转收银台进行支付
     * @param orderInfo
     */
    private fun jumpToCashPay(orderInfo: OrderInfoBean) {
        LogUtil2.debug(TAG, "jumpToCashPayPage ${orderInfo.title}")

        // The order id is recorded before the network request, so it is already stored when the
        // payment response arrives.
        PurchaseContract.PurchasePresenter.recordOrderId(orderInfo.orderId)
        // Both ids are sent as strings. The callback runs later, and it needs this view's context
        // to still be an Activity for startPay.
        PayNetwork.requestPayInfo(orderInfo.packageId.toString(), orderInfo.orderId.toString(), object : ResponseCallback {
            override fun onResponse(responseBean: Any) {
                LogUtil2.debug(TAG, "onResponse")

                // A response that is not a PayInfoInner is ignored, and no message is shown.
                if (responseBean is PayInfoInner) {
                    val orderInfoBean = PayInfoBean(0, responseBean)
                    PayManager.PayCallerType.startPay(false, context as Activity, orderInfoBean, "2")
                }
            }

            override fun onError(errorCode: Int, message: String?) {
                LogUtil2.debug(TAG, "onError errorCode = $errorCode message = $message")

                // Error code 32008 is passed to the presenter together with the order id; every
                // other error only shows the network toast.
                if (errorCode == 32008) {
                    presenter.handleInvalidOrder(orderInfo.orderId)
                } else {
                    Toast.makeText(context, R.string.net_err_delete_fail, Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    /**
     * 跳转订单详情页
     */
    private fun openOrderDetail() {
        // Passes the bound order, the presenter's order message and an "e_from" value of "2" as
        // extras, with OrderDetailActivity as the explicit target.
        val intent = Intent()
        intent.putExtra("entity", orderInfoEntity)
        intent.putExtra("msg", (context as MyOrderActivity).getPresenter().getOrderMessage())
        intent.putExtra("e_from", "2")
        intent.setClass(context, OrderDetailActivity::class.java)
        // Started from this view's context, which is the hosting activity, so no new-task flag is
        // needed.
        context.startActivity(intent)
    }

}
