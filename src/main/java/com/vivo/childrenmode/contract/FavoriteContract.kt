package com.vivo.childrenmode.contract

import com.vivo.childrenmode.bean.FavoriteBean

/** The account's favourite series (MyFavoriteActivity), a page at a time from the content server. */
interface FavoriteContract {
    interface View2 {
        /** One page; [hasMore]: the server has further pages. */
        fun onFavoritesLoaded(data: List<FavoriteBean>, hasMore: Boolean)

        /** The account has no favourites. */
        fun onListCleared()

        fun onLoadFailed()

        fun onDeleteResult(success: Boolean)

        fun onDataChanged()

        fun showLoading()

        fun hideLoading()

        /** A pull to refresh ended: true when it loaded. */
        fun setLoadMoreEnabled(enable: Boolean)
    }

    interface Presenter {
        fun loadFavorites(page: Int, refresh: Boolean = false)

        /** Removes the favourites whose content ids are given. */
        fun deleteFavorites(contents: List<Long>)
    }
}
