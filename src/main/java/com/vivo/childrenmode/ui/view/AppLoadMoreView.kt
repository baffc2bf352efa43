package com.vivo.childrenmode.ui.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.chad.library.adapter.base.loadmore.BaseLoadMoreView
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.vivo.childrenmode.R

/**
 * The footer of the app store's lists: "loading" while the next page comes, a retry text when it
 * failed, an end line when there is no more. A list that fits on the screen ([setLoadingMore]
 * true) shows no end line.
 */
class AppLoadMoreView : BaseLoadMoreView() {
    private var loadingMore = false

    fun setLoadingMore(flag: Boolean) {
        loadingMore = flag
    }

    override fun getRootView(parent: ViewGroup): View =
        LayoutInflater.from(parent.context).inflate(R.layout.app_load_more_view, parent, false)

    override fun getLoadingView(holder: BaseViewHolder): View = holder.getView(R.id.load_more_loading)

    override fun getLoadComplete(holder: BaseViewHolder): View = holder.getView(R.id.load_more_complete)

    override fun getLoadEndView(holder: BaseViewHolder): View = holder.getView(R.id.load_more_end)

    override fun getLoadFailView(holder: BaseViewHolder): View = holder.getView(R.id.load_more_fail)

    override fun convert(holder: BaseViewHolder, position: Int, loadMoreStatus: LoadMoreStatus) {
        super.convert(holder, position, loadMoreStatus)
        if (loadingMore) {
            getLoadEndView(holder).visibility = View.GONE
        }
    }
}
