/*
 * Shows the purchase cover over a video and turns its single button into a free claim, a purchase
 * or a resumed payment. setPrice stores the series and sets the label. Each click reads the shared
 * purchase state held by PurchasePresenter and calls the matching PayPresenter method. Results
 * come back through onObtainResult and onOrderPayingChanged, which reset the button, move the
 * state between 1 and 2, and refresh the optional bottom view.
 */
package com.vivo.childrenmode.ui.view

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.Toast
import com.vivo.childrenmode.R
import com.vivo.childrenmode.bean.SeriesDetailBean
import com.vivo.childrenmode.common.util.DeviceUtils
import com.vivo.childrenmode.contract.PurchaseContract.PurchasePresenter
import com.vivo.childrenmode.contract.PurchaseContract.PurchaseView
import com.vivo.childrenmode.presenter.PayPresenter
import com.vivo.childrenmode.ui.activity.VideoPlayActivity
import com.vivo.childrenmode.util.LogUtil2
import kotlinx.android.synthetic.main.layout_video_pay_cover.view.*

class VideoPurchaseCoverView : FrameLayout, PurchaseView {
    val TAG = "VideoPurchaseCoverView"
    var mPresenter: PurchasePresenter? = null
    var mSeriesDetailBean: SeriesDetailBean? = null
    val PRICE_ZERO = "0"
    var mVideoPurchaseBottomView: VideoPurchaseBottomView? = null
    var dataCollectClickListener: View.OnClickListener? = null

    constructor(context: Context) : this(context, null) {}
    constructor(context: Context, attr: AttributeSet?) : this(context, attr, 0) {}
    constructor(context: Context, attr: AttributeSet?, defStyle: Int) : super(context, attr, defStyle) {
        LayoutInflater.from(context).inflate(R.layout.layout_video_pay_cover, this)
        // State 0 claims for free, 1 starts a purchase and 2 continues an open order, while any
        // other value only reaches the data-collection listener. setPrice must have run before a
        // tap, because the bean is dereferenced with !!.
        mPurchaseTv.setOnClickListener { v ->
            // 按当前购买状态分发点击
            if (PurchasePresenter.getPurchaseState() == 0) {
                mPresenter!!.obtainForFree(mSeriesDetailBean!!)
            } else if (PurchasePresenter.getPurchaseState() == 1) {
                mPresenter!!.purchase(mSeriesDetailBean!!)
            } else if (PurchasePresenter.getPurchaseState() == 2) {
                mPresenter!!.continuePay(mSeriesDetailBean!!)
            }
            if (dataCollectClickListener != null) {
                dataCollectClickListener!!.onClick(v)
            }
        }
        mBack.setOnClickListener(BackClickListener(context))
        // The host context must be an Activity for this cast, and a VideoPlayActivity for the
        // casts in BackClickListener and onObtainResult.
        mPresenter = PayPresenter(this, getContext() as Activity)
    }

    // Disables the button and shows a loading label and background until resetPurchaseButton
    // restores them.
    fun showLoading() {
        mPurchaseTv.setEnabled(false)
        mPurchaseTv.setText(getResources().getString(R.string.purchase_loading))
        mPurchaseTv.setBackground(getResources().getDrawable(R.drawable.video_price_cover_loading, null))
    }

    fun setVideoPriceBottomView(videoPurchaseBottomView: VideoPurchaseBottomView) {
        mVideoPurchaseBottomView = videoPurchaseBottomView
    }

    override fun refreshView() {

    }

    override fun onLoadingChanged(loading: Boolean) {}
    // An empty promotion price is written back into the bean as "0" so it counts as free: ""
    // becomes "0" and the button reads the free-claim text, while "12" goes through formatPrice
    // into the price text. A NumberFormatException is only logged, and the label keeps its
    // previous text.
    fun setPrice(seriesDetailBean: SeriesDetailBean) {
        try {
            mSeriesDetailBean = seriesDetailBean
            if (TextUtils.isEmpty(mSeriesDetailBean!!.promotionPrice)) { // 未设置促销价格时视为免费
                mSeriesDetailBean!!.promotionPrice = PRICE_ZERO
            }
            if (PRICE_ZERO == seriesDetailBean.promotionPrice) {
                mPurchaseTv.setText(getResources().getString(R.string.obtain_for_free))
            } else {
                mPurchaseTv.setText(getResources().getString(R.string.purchase_now_only_cost, DeviceUtils.formatPrice((mSeriesDetailBean!!.promotionPrice))))
            }
        } catch (e: NumberFormatException) {
            LogUtil2.e(TAG, "NumberFormatException e:$e")
        }
    }

    // On success the activity reloads the video URL, with a toast only when asked; on failure a
    // network toast shows and the button and bottom view are restored.
    override fun onObtainResult(success: Boolean, showToast: Boolean) {
        if (success) {
            if (showToast) {
                Toast.makeText(getContext(), R.string.obtain_success, Toast.LENGTH_LONG).show()
            }
            (getContext() as VideoPlayActivity).onRefreshVideoUrl()
        } else {
            Toast.makeText(getContext(), R.string.net_error_toast, Toast.LENGTH_LONG).show()
            resetPurchaseButton()
            if (null != mVideoPurchaseBottomView) mVideoPurchaseBottomView!!.refreshView()
        }
    }

    // The label is chosen from the shared state, not the price: state 0 shows the free text, and
    // any other state shows the formatted price.
    fun resetPurchaseButton() {
        mPurchaseTv.setEnabled(true)
        if (PurchasePresenter.getPurchaseState() == 0) {
            mPurchaseTv.setText(getResources().getString(R.string.obtain_for_free))
        } else {
            mPurchaseTv.setText(getResources().getString(R.string.purchase_now_only_cost, DeviceUtils.formatPrice(mSeriesDetailBean?.promotionPrice)))
        }
        mPurchaseTv.setBackground(getResources().getDrawable(R.drawable.video_price_purchase_cover_bg, null))
    }

    override fun onOrderPayingChanged(paying: Boolean) {
        // An ended payment means the order timed out, so the state falls back to 1 and the next
        // tap starts a new purchase; an active payment sets 2 so the next tap continues it.
        if (!paying) {
            Toast.makeText(getContext(), R.string.video_order_timeout_cancel_purchase, Toast.LENGTH_LONG).show()
            resetPurchaseButton()
            PurchasePresenter.setPurchaseState(1)
        } else {
            PurchasePresenter.setPurchaseState(2)
        }
        if (null != mVideoPurchaseBottomView) mVideoPurchaseBottomView!!.refreshView()
    }

    override fun onNetError(code: Int) {}
}
