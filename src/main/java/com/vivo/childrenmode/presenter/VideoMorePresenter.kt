/*
 * Holds the category and kids-group ids the view sets, then asks VideoRequest for one page of
 * series with them. On an answer or an error it hides the loading state, then shows either the
 * list or the network error. The ids must be set before loadSeriesParts, or 0 is sent for them.
 */
package com.vivo.childrenmode.presenter

import com.vivo.childrenmode.bean.VideoMoreListBean
import com.vivo.childrenmode.contract.VideoMoreContract
import com.vivo.childrenmode.net.VideoRequest
import com.vivo.childrenmode.net.callback.ResponseCallback

/** Loads the more-videos list from the content server, PAGE_SIZE series a page. */
class VideoMorePresenter(private val view: VideoMoreContract.IView) : VideoMoreContract.Presenter {
    /**
     * Read when loadSeriesParts is called, so a later change only affects the next page asked for.
     */
    private var categoryId = 0
    private var kidsGroupId = 0

    override fun setCategoryId(categoryId: Int) {
        this.categoryId = categoryId
    }

    override fun getCategoryId(): Int = categoryId

    override fun setKidsGroupId(kidsGroupId: Int) {
        this.kidsGroupId = kidsGroupId
    }

    /**
     * The page number goes to the server as given; each call is a separate request with its own
     * callback.
     */
    override fun loadSeriesParts(page: Int) {
        VideoRequest.requestVideoMore(categoryId, kidsGroupId, page, PAGE_SIZE, object : ResponseCallback {
            override fun onResponse(responseBean: Any) {
                // The cast assumes this request always answers with a VideoMoreListBean; a missing
                // series list is shown as an empty one.
                val bean = responseBean as VideoMoreListBean
                view.hideLoading()
                view.showSeriesParts(bean.series ?: emptyList(), bean.totalCount, bean.hasMore)
            }

            // The code and message are not used, so the view sees every failure the same way.
            override fun onError(errorCode: Int, message: String?) {
                view.hideLoading()
                view.showNetError()
            }
        })
    }

    companion object {
        const val PAGE_SIZE = 10
    }
}
