/*
 * Supplies a pull-to-refresh header for SmartRefreshLayout that shows a line of text and a
 * spinner. The layout calls onStateChanged as the pull progresses and onFinish when loading ends.
 * The spinner becomes visible only once the pull passes the release point and is hidden again on
 * finish. After that, the success or failure text stays until the next state change.
 */
package com.vivo.childrenmode.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.scwang.smartrefresh.layout.api.RefreshHeader
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.scwang.smartrefresh.layout.internal.InternalAbstract
import com.vivo.childrenmode.R

class RefreshCustomHeader@JvmOverloads constructor(val mContext: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : InternalAbstract(mContext, attrs, defStyleAttr), RefreshHeader {
    private val progressText: TextView
    private val progressBar: ProgressBar

    /**
     * These are shared by all instances, and the three in-progress states show the same text.
     */
    companion object {
        private var pullDownText = "正在更新"
        private var refreshingText = "正在更新"
        private var releaseText = "正在更新"
        private var successText = "更新成功"
        private var failureText = "更新失败"
    }

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.refresh_custom_head, this)
        progressText = view.findViewById(R.id.loading_progress_text)
        progressBar = view.findViewById(R.id.loading_progress_bar)
    }
    override fun onFinish(layout: RefreshLayout, success: Boolean): Int {
        progressBar.visibility = View.INVISIBLE
        if (success) {
            progressText.text = successText
        } else {
            progressText.text = failureText
        }
        super.onFinish(layout, success)
        return 500 // 延迟500毫秒之后再弹回
    }

    override fun onStateChanged(refreshLayout: RefreshLayout, oldState: RefreshState, newState: RefreshState) {
        when (newState) {
            // Pulling down does not touch the spinner, so after a finish it stays hidden until the
            // pull reaches the release threshold.
            RefreshState.PullDownToRefresh -> progressText.text = pullDownText
            RefreshState.Refreshing -> progressText.text = refreshingText
            RefreshState.ReleaseToRefresh -> {
                progressBar.visibility = View.VISIBLE
                progressText.text = releaseText
            }
            else -> {
            }
        }
    }
}
