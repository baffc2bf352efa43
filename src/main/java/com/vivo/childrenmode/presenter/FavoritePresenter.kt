/*
 * Every answer goes only to the view. Loading hides the indicator on success and on failure alike.
 * A refresh also sets whether more pages can load: on after success, off after failure.
 */
package com.vivo.childrenmode.presenter

import com.vivo.childrenmode.bean.FavoriteResponseBean
import com.vivo.childrenmode.contract.FavoriteContract
import com.vivo.childrenmode.net.ContentNetClient
import com.vivo.childrenmode.net.callback.ResponseCallback

/** Loads the favourites page by page (server path favorite/list) and deletes them (favorite/delete). */
class FavoritePresenter(private val view: FavoriteContract.View2) : FavoriteContract.Presenter {

    override fun loadFavorites(page: Int, refresh: Boolean) {
        // A refresh shows no indicator of its own, but hideLoading still runs when the answer
        // comes.
        if (!refresh) {
            view.showLoading()
        }
        ContentNetClient.get("favorite/list", mapOf("pageNo" to page, "pageSize" to PAGE_SIZE),
                FavoriteResponseBean::class.java, object : ResponseCallback {
            override fun onResponse(responseBean: Any) {
                val bean = responseBean as FavoriteResponseBean
                view.hideLoading()
                if (refresh) {
                    view.setLoadMoreEnabled(true)
                }
                // An empty first page means there are no favourites at all, so the list is
                // cleared. An empty later page still goes to onFavoritesLoaded.
                if (page == 1 && bean.favorites.isEmpty()) {
                    view.onListCleared()
                } else {
                    view.onFavoritesLoaded(bean.favorites, bean.hasMore)
                }
            }

            override fun onError(errorCode: Int, message: String?) {
                view.hideLoading()
                if (refresh) {
                    view.setLoadMoreEnabled(false)
                }
                view.onLoadFailed()
            }
        })
    }

    override fun deleteFavorites(contents: List<Long>) {
        // The ids are sent as one comma-joined field, so 3, 8 and 12 become "3,8,12". Any answer
        // counts as success; only an error reports false.
        ContentNetClient.post("favorite/delete", mapOf("contents" to contents.joinToString(",")),
                Boolean::class.javaObjectType, object : ResponseCallback {
            override fun onResponse(responseBean: Any) {
                view.onDeleteResult(true)
            }

            override fun onError(errorCode: Int, message: String?) {
                view.onDeleteResult(false)
            }
        })
    }

    companion object {
        const val PAGE_SIZE = 20
    }
}
