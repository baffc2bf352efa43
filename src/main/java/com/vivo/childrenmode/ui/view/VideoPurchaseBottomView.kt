/*
 * Shows a series' price and a purchase button at the bottom of the player, and forwards taps to a
 * PayPresenter. Price data from setPriceInfo and ownership data from setPurchaseStatus can arrive
 * in either order, and each sets a flag. Only when both have arrived does updatePurchaseState pick
 * a state, which is shared through PurchasePresenter.setPurchaseState/getPurchaseState.
 * refreshView redraws from that state and the stored bean. Presenter callbacks change the state,
 * redraw, and may reset the linked cover view's button, while landscape orientation hides the bar.
 */
package com.vivo.childrenmode.ui.view

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.Paint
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
import kotlinx.android.synthetic.main.layout_video_price_bottom.view.*

/**
 * Purchase states: 0 = obtain for free, 1 = can purchase now, 2 = order paying, 3 = bought.
 */
class VideoPurchaseBottomView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), PurchaseView {
    var mSeriesDetailBean: SeriesDetailBean? = null
    // A promotionPrice equal to this string takes the free-obtain path (state 0) instead of the
    // paid one.
    private val FREE_PRICE_ID = "0"
    var mPresenter: PurchasePresenter? = null
    var mPurchaseCoverView: VideoPurchaseCoverView? = null
    var mUserPurchased: Boolean = false
    var mExpireDate: String? = null
    // This flag and mPriceInfoSet record which of the two inputs has arrived, so the state is
    // chosen only once both exist.
    var mPurchasedSet: Boolean = false
    var mPriceInfoSet: Boolean = false
    val TAG = "VideoPriceBottomView"
    var dataCollectClickListener: OnClickListener? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_video_price_bottom, this)
        mPurchaseTv.setOnClickListener { view ->
            if (mSeriesDetailBean == null) {
                return@setOnClickListener
            }
            // State 3 never reaches these calls because refreshView disables the button in that
            // state, so the final branch handles the paying state 2.
            if (PurchasePresenter.getPurchaseState() == 0) {
                mPresenter!!.obtainForFree(mSeriesDetailBean!!)
            } else if (PurchasePresenter.getPurchaseState() == 1) {
                mPresenter!!.purchase(mSeriesDetailBean!!)
            } else {
                mPresenter!!.continuePay(mSeriesDetailBean!!)
            }
            // The click-tracking listener runs after the presenter call, and only when a bean is
            // present.
            if (dataCollectClickListener != null) {
                dataCollectClickListener?.onClick(view)
            }
        }
        // The host context must be an Activity, or this cast throws.
        mPresenter = PayPresenter(this, context as Activity)
        DeviceUtils.applyTextStyle(mBuyCountTv)
        DeviceUtils.applyTextStyle(mOriginPriceTv)
    }

    /**
     * Shows the loading state on the purchase button.
     */
    fun showLoadingState() {
        mPurchaseTv.setBackground(resources.getDrawable(R.drawable.video_price_bottom_bought_bg, null))
        mPurchaseTv.setText(resources.getString(R.string.purchase_loading))
        mPurchaseTv.setEnabled(false)
    }


    fun setPriceInfo(seriesDetailBean: SeriesDetailBean) {
        // Incomplete beans are dropped without setting mPriceInfoSet, so no state is chosen until
        // a usable bean arrives.
        if (TextUtils.isEmpty(seriesDetailBean.salePackageId) || null == seriesDetailBean.promotionPrice) {
            return
        }
        mPriceInfoSet = true
        mSeriesDetailBean = seriesDetailBean
        // If the purchase status has not arrived yet, setPurchaseStatus finishes the work later.
        if (!mPurchasedSet) return
        updatePurchaseState()
    }

    fun setPurchaseStatus(isUserPurchased: Boolean, expireDate: String?) {
        mUserPurchased = isUserPurchased
        mExpireDate = expireDate
        mPurchasedSet = true
        // This re-checks the stored bean because setPriceInfo may never have accepted one.
        if (mPriceInfoSet && !TextUtils.isEmpty(mSeriesDetailBean?.promotionPrice)) {
            updatePurchaseState()
        }
    }

    private fun updatePurchaseState() {
        if (mUserPurchased) {
            PurchasePresenter.setPurchaseState(3)
            refreshView()
            return
        }
        // For example, promotionPrice "0" sets state 0 and redraws at once. Any other price sets
        // state 1 and asks the presenter about an unfinished order. onOrderPayingChanged redraws
        // whichever answer it receives.
        if (mSeriesDetailBean?.promotionPrice == FREE_PRICE_ID) {
            PurchasePresenter.setPurchaseState(0)
            refreshView()
        } else {
            PurchasePresenter.setPurchaseState(1)
            // The non-null assertion relies on setPriceInfo having rejected beans with an empty
            // salePackageId.
            mPresenter!!.queryPayingOrder(mSeriesDetailBean?.salePackageId!!)
        }
    }

    override fun refreshView() {
        // In landscape the existing visibility is left alone, so onConfigurationChanged's GONE
        // persists.
        if (!DeviceUtils.isLandscape(getContext())) {
            visibility = View.VISIBLE
        }
        // The enabled state and the paying hint are reset first, and the state branches below
        // re-apply what they need.
        mPurchaseTv.setEnabled(true)
        mExistOrderPayingTv.visibility = View.GONE
        if (PurchasePresenter.getPurchaseState() == 3) {
            mPriceLayout.visibility = View.GONE
            mExpireBuyLayout.visibility = View.GONE
            mSeriesExpireTv.visibility = View.VISIBLE
            // mExpireDate comes from setPurchaseStatus and may be null.
            mSeriesExpireTv.text = resources.getString(R.string.expire_date, mExpireDate)
            mPurchaseTv.text = resources.getString(R.string.bought)
            mPurchaseTv.setEnabled(false)
            mPurchaseTv.setBackground(resources.getDrawable(R.drawable.video_price_bottom_bought_bg, null))
        } else {
            mPriceLayout.visibility = View.VISIBLE
            mExpireBuyLayout.visibility = View.VISIBLE
            var text: String? = null
            var drawable: Int = R.drawable.video_price_bottom_purchase_bg
            // Only states 0, 1 and 2 set a label. Any other value leaves the button text null with
            // the purchase background.
            if (PurchasePresenter.getPurchaseState() == 0) {
                text = resources.getString(R.string.obtain_for_free)
            } else if (PurchasePresenter.getPurchaseState() == 1) {
                text = resources.getString(R.string.purchased_now)
            } else if (PurchasePresenter.getPurchaseState() == 2) {
                text = resources.getString(R.string.go_to_pay)
                drawable = R.drawable.video_price_bottom_paying_bg
                mExistOrderPayingTv.visibility = View.VISIBLE
            }
            mPurchaseTv.text = (text)
            mExpirDateTv.text = resources.getString(R.string.video_expire_date, mSeriesDetailBean?.effectiveMonth)
            mPromotionPriceTv.text = DeviceUtils.formatPrice(mSeriesDetailBean?.promotionPrice)
            val basePrice = mSeriesDetailBean?.basePrice
            // With no discount the struck-through original price is hidden, for example when
            // basePrice and promotionPrice are both "30".
            if (basePrice == mSeriesDetailBean?.promotionPrice) {
                mOriginPriceTv.visibility = View.GONE
            }
            mOriginPriceTv.text = resources.getString(R.string.origin_price, DeviceUtils.formatPrice(mSeriesDetailBean?.basePrice))
            mOriginPriceTv.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
            // States 0 to 2 therefore require a bean whose purchasedCount is non-null, or this
            // line throws.
            val purchasedCount = mSeriesDetailBean!!.purchasedCount!!
            mBuyCountTv.text = resources.getString(R.string.purchased_video_count, DeviceUtils.formatCount(purchasedCount))
            mPurchaseTv.setBackground(resources.getDrawable(drawable, null))
        }
    }

    // Loading changes are ignored by this view.
    override fun onLoadingChanged(isLoading: Boolean) {
    }

    // On success the toast appears only when jumpPlayer is set, but the host VideoPlayActivity
    // always reloads the video URL. A failure returns to the free state and reuses the
    // network-error handling.
    override fun onObtainResult(success: Boolean, jumpPlayer: Boolean) {
        if (success) {
            if (jumpPlayer) {
                Toast.makeText(context, R.string.obtain_success, Toast.LENGTH_LONG).show()
            }
            (context as VideoPlayActivity).onRefreshVideoUrl()
        } else {
            PurchasePresenter.setPurchaseState(0)
            onNetError(0)
        }
    }

    // An order that is paying moves to state 2. If paying ends while in state 2, the order timed
    // out: the state goes back to 1, a toast is shown and the cover's button is reset. A false
    // report in state 1 only redraws.
    override fun onOrderPayingChanged(isPaying: Boolean) {
        if (isPaying) {
            PurchasePresenter.setPurchaseState(2)
        } else if (PurchasePresenter.getPurchaseState() == 2) {
            PurchasePresenter.setPurchaseState(1)
            Toast.makeText(context, R.string.video_order_timeout_cancel_purchase, Toast.LENGTH_LONG).show()
            mPurchaseCoverView?.resetPurchaseButton()
        }
        refreshView()
    }


    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // The bar is hidden in landscape and shown again in portrait whenever the shared state is
        // non-negative.
        if (newConfig!!.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            visibility = View.GONE
        } else {
            if (PurchasePresenter.getPurchaseState() >= 0) {
                visibility = View.VISIBLE
            }
        }
    }

    /**
     * Shows a network error toast and restores the purchase buttons.
     */
    override fun onNetError(errorcode: Int) {
        // The toast is shown, the cover view's button is restored if one was linked, and the bar
        // is redrawn for the current state.
        Toast.makeText(context, R.string.net_error_toast, Toast.LENGTH_LONG).show()
        mPurchaseCoverView?.resetPurchaseButton()
        refreshView()
    }

    // This links the cover view whose button is reset after errors and order timeouts. Until it is
    // set, those resets are skipped.
    fun setVideoCoverView(purchaseCoverView: VideoPurchaseCoverView) {
        mPurchaseCoverView = purchaseCoverView
    }
}
