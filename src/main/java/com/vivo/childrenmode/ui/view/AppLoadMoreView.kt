package com.vivo.childrenmode.ui.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.chad.library.adapter.base.loadmore.BaseLoadMoreView
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.vivo.childrenmode.R

/**
 * The lists' load-more footer: loading, failed and "no more" lines. While load more is not
 * enabled (a list that fits on one screen) the "no more" line stays hidden.
 */
class AppLoadMoreView : BaseLoadMoreView() {
    private var loadMoreEnabled = true

    fun isLoadMoreEnabled(): Boolean = loadMoreEnabled

    fun setLoadMoreEnabled(enabled: Boolean) {
        loadMoreEnabled = enabled
    }

    /** The app store's lists: true for a list that fits on the screen (no end line). */
    fun setLoadingMore(flag: Boolean) = setLoadMoreEnabled(!flag)

    override fun getRootView(parent: ViewGroup): View =
            LayoutInflater.from(parent.context).inflate(R.layout.app_load_more_view, parent, false)

    override fun getLoadingView(holder: BaseViewHolder): View = holder.getView(R.id.load_more_loading)

    override fun getLoadComplete(holder: BaseViewHolder): View = holder.getView(R.id.load_more_complete)

    override fun getLoadEndView(holder: BaseViewHolder): View = holder.getView(R.id.load_more_end)

    override fun getLoadFailView(holder: BaseViewHolder): View = holder.getView(R.id.load_more_fail)

    override fun convert(holder: BaseViewHolder, position: Int, loadMoreStatus: LoadMoreStatus) {
        super.convert(holder, position, loadMoreStatus)
        if (!loadMoreEnabled) {
            getLoadEndView(holder).visibility = View.GONE
        }
    }
}
