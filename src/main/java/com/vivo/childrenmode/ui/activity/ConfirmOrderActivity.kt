/*
 * Shows a course series before purchase and sends the purchase request. The series id and name
 * come from the intent. The presenter loads the detail and calls back showSeriesDetail or
 * showLoadError. Pressing commit calls presenter.purchase. The presenter then calls back
 * onPaySuccess or onPayError, and some error branches finish or navigate after a delay posted on
 * the shared handler. onStop finishes the activity, and onDestroy clears every pending handler
 * callback, so leaving the screen cancels any delayed finish or jump.
 */
package com.vivo.childrenmode.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.Toast
import com.vivo.childrenmode.R
import com.vivo.childrenmode.bean.PayInfoBean
import com.vivo.childrenmode.bean.SeriesDetailBean
import com.vivo.childrenmode.common.report.tracker.ExposureTracker
import com.vivo.childrenmode.common.util.DeviceUtils
import com.vivo.childrenmode.contract.OrderContract
import com.vivo.childrenmode.contract.PurchaseContract
import com.vivo.childrenmode.manager.PayManager
import com.vivo.childrenmode.presenter.ConfirmOrderPresenter
import com.vivo.childrenmode.util.ImageLoader
import com.vivo.childrenmode.util.LogUtil2 as LogUtil
import com.vivo.common.BbkTitleView
import kotlinx.android.synthetic.main.layout_confirm_order.*

class ConfirmOrderActivity : Activity(), OrderContract.View {
    private val TAG = "ConfirmOrderActivity"
    // -1 means no valid id; any negative value is treated as missing.
    var seriesId = -1
    var presenter : OrderContract.Presenter ?= null
    // Null until showSeriesDetail runs; the commit click dereferences it with !!, so commit must
    // not fire before the detail has loaded.
    var seriesDetail: SeriesDetailBean ?= null
    // Created with the thread that constructs the activity, which is the main thread, so posted
    // actions run on the UI thread.
    private val handler = Handler()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_confirm_order)
        presenter = ConfirmOrderPresenter(this)

        // 设置标题栏
        mTitleLayout.showLeftButton()
        mTitleLayout.setLeftButtonIcon(BbkTitleView.TITLE_BTN_BACK)
        mTitleLayout.setCenterText(resources.getString(R.string.confirm_order))
        mTitleLayout.leftButton.setOnClickListener { finish() }

        loadSeriesDetail()
        mCommitOrderTv.setOnClickListener{
            // The button is disabled and shows a loading state, so one purchase is sent per press.
            // Only the generic error branch of onPayError re-enables it.
            mCommitOrderTv.setEnabled(false)
            mCommitOrderTv.setText(resources.getString(R.string.purchase_loading))
            mCommitOrderTv.setBackground(resources.getDrawable(R.drawable.video_price_bottom_bought_bg, null))
            presenter!!.purchase(seriesDetail!!.salePackageId!!, seriesDetail!!.promotionPrice!!)
        }


        ExposureTracker.getInstance().reportExposure(seriesId.toString(), seriesName)
    }
    private var seriesName: String? = null

    private fun loadSeriesDetail() {
        seriesId = intent.getIntExtra("seriesId", -1)
        seriesName = intent.getStringExtra("seriesName")
        // The -1 default for a missing extra routes straight to the error view without calling the
        // presenter.
        if (seriesId >= 0) {
            presenter!!.loadSeriesDetail(seriesId)
        } else {
            showLoadError()
        }
    }

    override fun showSeriesDetail(seriesDetailBean: SeriesDetailBean) {
        seriesDetail = seriesDetailBean
        mLoadingView.visibility = View.GONE
        mContentLayout.visibility = View.VISIBLE

        // The detail can arrive after the activity has started finishing, so the image load is
        // skipped then.
        if (!isFinishing && !isDestroyed) {
            ImageLoader.with(this)
                    .load(seriesDetailBean.coverPic)
                    .placeholder(R.drawable.shape_occupancy_pic)
                    .error(R.drawable.shape_occupancy_pic)
                    .into(mLessonImg)
        }
        mLessonNameTv.text = seriesDetailBean.title
        mCurrentPriceTv.text = DeviceUtils.formatPrice(seriesDetailBean.promotionPrice)
        // When the two prices are equal, the crossed-out original price is hidden. Otherwise it is
        // shown with a "¥" prefix.
        if (seriesDetailBean.promotionPrice == seriesDetailBean.basePrice) {
            mOriginPriceTv.visibility = View.GONE
        } else {
            mOriginPriceTv.text = "¥"+DeviceUtils.formatPrice(seriesDetailBean.basePrice)
        }
        mLessonExpireDateTv.text = resources.getString(R.string.lesson_expire_date, seriesDetailBean.effectiveMonth)

        mBottomPriceTv.text = DeviceUtils.formatPrice(seriesDetailBean.promotionPrice)
    }

    override fun showLoadError() {
        mLoadingView.visibility = View.GONE
        mLoadingError.visibility = View.VISIBLE
        // Tapping the error view retries the load. With a negative seriesId the tap does nothing,
        // and the error view stays visible.
        mLoadingError?.setOnClickListener {
            if (seriesId >= 0) {
                mLoadingError.visibility = View.GONE
                mLoadingView.visibility = View.VISIBLE
                presenter!!.loadSeriesDetail(seriesId)
            }
        }
    }

    override fun onPaySuccess(payInfoEntity: PayInfoBean) {
        Toast.makeText(this, R.string.obtain_success, Toast.LENGTH_LONG).show()
        PurchaseContract.PurchasePresenter.setPurchaseState(2)
        PayManager.handlePayInfo(true,this, payInfoEntity, "0")

    }

    override fun onPayError(errorCode: Int) {
        // Codes 30003 and 20010 show the not-exist message and open VideoPlayActivity after 3 s.
        // 32009 shows the already-purchased message and finishes after 3 s. Every other code
        // restores the commit button and shows the network error toast.
        if (errorCode != 30003  && errorCode != 20010) {
            if (errorCode == 32009) {
                Toast.makeText(this, R.string.video_has_purchased, Toast.LENGTH_LONG).show()
                handler.postDelayed({ finish() }, 3000)
            } else {
                mCommitOrderTv.setEnabled(true)
                mCommitOrderTv.setBackground(resources.getDrawable(R.drawable.video_price_bottom_purchase_bg, null))
                mCommitOrderTv.setText(resources.getString(R.string.commit_order))
                Toast.makeText(this, R.string.net_error_toast, Toast.LENGTH_LONG).show()
            }
        } else {
            Toast.makeText(this, R.string.video_not_exist_commit_order_fail,
                    Toast.LENGTH_LONG).show()
            jumpToVideoPlay()
        }
    }

    private fun jumpToVideoPlay() {
        // Runs 3000 ms later on the handler. If the activity is stopped first, onStop finishes it
        // and onDestroy removes this callback, so the jump never happens.
        handler.postDelayed({
            val intent = Intent(this@ConfirmOrderActivity, VideoPlayActivity::class.java)
            intent.putExtra("page_from", "4")
            intent.putExtra("start_video_purpose", "video_expire")
            startActivity(intent)
            finish()
        }, 3000L)
    }

    override fun onStop() {
        super.onStop()
        LogUtil.d(TAG, "onStop")
        // Any move to the background ends this screen, so it has to be opened again from the
        // start.
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
    }
}
