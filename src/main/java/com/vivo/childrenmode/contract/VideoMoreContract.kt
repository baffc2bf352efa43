package com.vivo.childrenmode.contract

import com.vivo.childrenmode.bean.SeriesPartBean

/** The more-videos list (VideoMoreActivity): a category's series of an age group, page by page. */
interface VideoMoreContract {
    interface IView {
        /** One more page; [totalNum] series in all, [hasNext] when more pages follow. */
        fun showSeriesParts(list: List<SeriesPartBean>, totalNum: Int, hasNext: Boolean)

        fun showNetError()

        fun hideLoading()

        fun notifyDataChanged()
    }

    interface Presenter {
        fun setCategoryId(categoryId: Int)

        fun getCategoryId(): Int

        fun setKidsGroupId(kidsGroupId: Int)

        /** Page [page] (from 1) of the category's series. */
        fun loadSeriesParts(page: Int)
    }
}
