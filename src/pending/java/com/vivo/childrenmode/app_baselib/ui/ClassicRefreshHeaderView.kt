/*
 * Header view for pull-down refresh, driven by the nested refresh layout through its adapter
 * callbacks, which switch a progress bar on and off and change a single title label. Prepare,
 * reset and rebound all return to the idle text with the bar hidden. onRefresh shows the bar with
 * the refreshing text, and onComplete picks a success, failure or network error message from
 * refreshSuccess and the connection state. Idle and success texts come from strings cached in the
 * companion, while failure texts are fetched from RefreshCustomHeader at completion time.
 */
package com.vivo.childrenmode.app_baselib.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import appcontext.AppContextHolder
import com.vivo.childrenmode.app_baselib.R
import com.vivo.childrenmode.app_baselib.ui.widget.LoadingViewItem
import com.vivo.childrenmode.app_baselib.ui.widget.RefreshCustomHeader
import com.vivo.childrenmode.common.util.DeviceUtils
import com.vivo.childrenmode.util.NetWorkUtils
import com.vivo.springkit.nestedScroll.nestedrefresh.RefreshHeaderLayoutAdapter
import com.vivo.childrenmode.util.LogUtil2 as LogUtil

class ClassicRefreshHeaderView @JvmOverloads constructor(
    mContext: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RefreshHeaderLayoutAdapter(mContext, attrs, defStyleAttr) {
    private lateinit var mTitleText: TextView
    private lateinit var mProgressBar: ProgressBar
    /**
     * Must be set by the caller before onComplete; no callback here clears it.
     */
    var refreshSuccess: Boolean = false

    override fun onFinishInflate() {
        super.onFinishInflate()
        val headView = findViewById<LoadingViewItem>(R.id.loading_root_view)
        // Both parts of LoadingViewItem are asserted non-null, so a layout whose loading item
        // lacks either throws NullPointerException during inflation.
        mTitleText = headView.vivoProgressText!!
        mProgressBar = headView.vivoProgressBar!!
    }

    override fun onPrepare() {
        LogUtil.d(TAG, "---onPrepare")
        mProgressBar.visibility = View.GONE
        mTitleText.text = pullText
    }

    override fun onMove(distance: Int, isComplete: Boolean, automatic: Boolean, reach: Boolean) {
        LogUtil.d(
            TAG,
            "onMove: $distance, $isComplete, $automatic, $reach"
        )
    }

    override fun onReset() {
        LogUtil.d(TAG, "---onReset")
        mProgressBar.visibility = View.GONE
        mTitleText.text = pullText
    }

    override fun onReboundAnimationEnd() {
        LogUtil.d(TAG, "---onReboundAnimationEnd")
        mProgressBar.visibility = View.GONE
        mTitleText.text = pullText
    }

    override fun onRefresh() {
        LogUtil.d(TAG, "---onRefresh")
        mProgressBar.visibility = View.VISIBLE
        // The bar stays visible with this text until onComplete hides it.
        mTitleText.text = refreshingText
    }

    override fun onComplete() {
        LogUtil.d(TAG, "---onComplete")
        mProgressBar.visibility = View.GONE
        if (refreshSuccess) {
            mTitleText.text = successText
        } else {
            // A skipped network check counts as connected, so the failure text is shown; the
            // network error text appears only when a real check finds no connection.
            if (DeviceUtils.isNetworkCheckSkipped() || NetWorkUtils.isNetworkConnected()) {
                mTitleText.text = RefreshCustomHeader.getRefreshFailedText()
            } else {
                mTitleText.text = RefreshCustomHeader.getRefreshNetErrorText()
            }
        }
    }

    override fun onRelease() {
        LogUtil.d(TAG, "---onRelease")
    }

    companion object {
        private const val TAG: String = "ClassicRefreshHeaderView"
        private var pullText: String?
        private var refreshingText: String?
        private var readyText: String?
        private var successText: String?
        private var failedText: String?
        private var netErrorText: String?

        init {
            // Resolved once when the class is first used, from the application context, so every
            // instance shares these values.
            pullText = AppContextHolder.getContext().resources.getString(R.string.checkupgrade_tips)
            refreshingText = AppContextHolder.getContext().resources.getString(R.string.checkupgrade_tips)
            readyText = AppContextHolder.getContext().resources.getString(R.string.checkupgrade_tips)
            successText = AppContextHolder.getContext().resources.getString(R.string.refresh_succeed)
            failedText = AppContextHolder.getContext().resources.getString(R.string.refresh_failed)
            netErrorText = AppContextHolder.getContext().resources.getString(R.string.refresh_net_error)
        }
    }
}
