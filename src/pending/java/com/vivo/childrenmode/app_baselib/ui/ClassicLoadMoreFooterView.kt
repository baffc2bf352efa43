/*
 * Footer view for pull-up loading, driven by the nested refresh layout through its adapter
 * callbacks. Each callback sets the visibility and text of a loading label, a progress bar and a
 * result label. The three child views are looked up once inflation finishes, so no callback may
 * run before onFinishInflate. Callers set loadSuccess before completion so onComplete can choose
 * between hiding the result and showing a failure message, while onLoadMoreComplete shows the
 * end-of-data text. All display strings are resolved once from the application context in the
 * companion.
 */
package com.vivo.childrenmode.app_baselib.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import appcontext.AppContextHolder
import com.vivo.childrenmode.app_baselib.R
import com.vivo.childrenmode.util.LogUtil2 as AppLogger
import com.vivo.childrenmode.common.util.DeviceUtils
import com.vivo.childrenmode.util.NetWorkUtils
import com.vivo.springkit.nestedScroll.nestedrefresh.LoadMoreFooterLayoutAdapter

class ClassicLoadMoreFooterView @JvmOverloads constructor(
    mContext: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LoadMoreFooterLayoutAdapter(mContext, attrs, defStyleAttr) {
    private lateinit var tvLoadMore: TextView
    private lateinit var tvResult: TextView
    private lateinit var progressBar: ProgressBar

    /**
     * Read only by onComplete and never reset here, so the caller must set it for every load.
     */
    var loadSuccess: Boolean = false

    override fun onFinishInflate() {
        super.onFinishInflate()
        tvLoadMore = findViewById(R.id.loading_text)
        tvResult = findViewById(R.id.tv_result)
        progressBar = findViewById(R.id.loading_progress)
    }

    override fun onPrepare() {
        AppLogger.debug(TAG, "---onPrepare")
        // Hides all three views so the footer starts blank until loading is shown.
        tvResult.visibility = View.GONE
        progressBar.visibility = View.GONE
        tvLoadMore.visibility = View.GONE
    }

    override fun onMove(distance: Int, isComplete: Boolean, automatic: Boolean, reach: Boolean) {
        AppLogger.debug(
            TAG, "onMove: " + distance + ", "
                    + isComplete + ", " + automatic + ", " + reach
        )
    }

    override fun onReset() {
        tvResult.visibility = View.GONE
    }

    override fun onReboundAnimationEnd() {
        progressBar.visibility = View.VISIBLE
        tvResult.visibility = View.GONE
        // Shows the progress bar with the loading text but leaves the label's visibility as the
        // previous callback set it.
        tvLoadMore.text = upgradeTips
    }

    override fun onLoadMore() {
        AppLogger.debug(TAG, "---onLoadMore")
        tvLoadMore.visibility = View.VISIBLE
        progressBar.visibility = View.VISIBLE
        tvLoadMore.text = upgradeTips
        tvResult.visibility = View.GONE
    }

    override fun onComplete() {
        AppLogger.debug(TAG, "---onComplete")
        progressBar.visibility = View.GONE
        tvLoadMore.visibility = View.GONE
        if (loadSuccess) {
            tvResult.visibility = View.GONE
        } else {
            tvResult.visibility = View.VISIBLE
            // When the network check is skipped or a connection exists, the failure is reported as
            // a load failure; only a confirmed offline state yields the network error text.
            if (DeviceUtils.isNetworkCheckSkipped() || NetWorkUtils.isNetworkConnected()) {
                tvResult.text = loadFailedText
            } else {
                tvResult.text = netErrorText
            }
        }
    }

    override fun onLoadMoreComplete() {
        AppLogger.debug(TAG, "---onLoadMoreComplete")
        tvLoadMore.visibility = View.GONE
        progressBar.visibility = View.GONE
        tvResult.visibility = View.VISIBLE
        // Shown with the progress views hidden, so the footer rests on the end-of-data message
        // until onPrepare or onLoadMore changes it.
        tvResult.text = noMoreText
    }

    override fun onRelease() {
        AppLogger.debug(TAG, "---onRelease")
    }

    companion object {
        private const val TAG: String = "ClassicLoadMoreFooterView"
        private var upgradeTips: String?
        private var loadFailedText: String?
        private var netErrorText: String?
        private var noMoreText: String?

        init {
            // Runs on first use of the class, so the application context must already be
            // available; these cached strings are shared by every instance.
            upgradeTips = AppContextHolder.getContext().resources.getString(R.string.checkupgrade_tips)
            loadFailedText = AppContextHolder.getContext().resources.getString(R.string.brvah_load_failed)
            netErrorText = AppContextHolder.getContext().resources.getString(R.string.load_net_error)
            noMoreText = AppContextHolder.getContext().resources.getString(R.string.land_more_end)
        }
    }
}
