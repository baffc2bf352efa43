/*
 * Feeds one category's recommended apps into a load-more list and draws each row with a
 * LandScropeRecAppItemView. setCategory replaces the rows and sets the footer state from the
 * category's isHasNext flag. When the end of the list is reached, the load-more module calls
 * loadNextPage, which asks the AppRecViewModel held by the owner for the next page. The rows only
 * change again when setCategory is called, and setLoadingMore switches the footer's loading
 * display and re-applies that state.
 */
package com.vivo.childrenmode.ui.adapter

import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.vivo.childrenmode.bean.RecommendApp
import com.vivo.childrenmode.bean.apprec.CategoryItemEntity
import com.vivo.childrenmode.model.AppRecViewModel
import com.vivo.childrenmode.ui.view.AppLoadMoreView
import com.vivo.childrenmode.ui.view.apprec.LandScropeRecAppItemView

class RecAppMoreQuickAdapter(mOwner:ViewModelStoreOwner) :
    BaseQuickAdapter<RecommendApp, BaseViewHolder>(0), com.chad.library.adapter.base.module.LoadMoreModule {
    /**
     * Wraps the item view so that convert can hand it the whole category through bindData.
     */
    class AppItemHolder(
        private val appItemView: LandScropeRecAppItemView
    ) : BaseViewHolder(appItemView) {

        /**
         * Does nothing when the category has no appsItemEntity; otherwise the view gets the full
         * app list plus the row position.
         */
        fun bindData(cateItem : CategoryItemEntity, position:Int) {
            cateItem.appsItemEntity?.let {
                appItemView.bindData(cateItem, it.appList, position)
            }
        }
    }

    /**
     * Stays null until setCategory is called, and while it is null neither loadNextPage nor
     * convert does anything.
     */
    private var category : CategoryItemEntity? = null
    private var owner:ViewModelStoreOwner = mOwner
    private val loadMoreView = AppLoadMoreView()


    init {
        // Lets load-more fire even when the first page does not fill the screen, so a short list
        // can still fetch more.
        loadMoreModule.isEnableLoadMoreIfNotFullPage = true
        loadMoreModule.loadMoreView = loadMoreView
        loadMoreModule.setOnLoadMoreListener(object : com.chad.library.adapter.base.listener.OnLoadMoreListener {
            override fun onLoadMore() {
                loadNextPage()
            }
        })
        loadMoreModule.isAutoLoadMore = true
        // The footer starts out in its loading state.
        loadMoreView.setLoadingMore(true)
    }

    private fun loadNextPage(){
        category?.apply {
            // ViewModelProvider returns the AppRecViewModel already stored in the owner, so the
            // request goes to the model the owner shares; NewInstanceFactory only creates one when
            // none exists.
            ViewModelProvider(owner,ViewModelProvider.NewInstanceFactory()).get(AppRecViewModel::class.java)
                .requestNextPage(category?:return)
        }
    }

    fun setCategory(cateItem : CategoryItemEntity) {
        category = cateItem
        // The category is stored even when it has no apps entity, but in that case the rows are
        // left unchanged.
        val appEntity = category?.appsItemEntity ?: return

        setNewInstance(appEntity.appList.toMutableList())
        updateLoadMoreState(cateItem)
        notifyDataSetChanged()

    }

    fun setLoadingMore(flag : Boolean) {
        loadMoreView.setLoadingMore(flag)
        category?.let {
            updateLoadMoreState(it)
        }

    }

    private fun updateLoadMoreState(entity : CategoryItemEntity) {
        entity.appsItemEntity?.apply {
            // With no next page the footer shows its end state; otherwise loadMoreComplete lets
            // the next scroll to the end trigger another load.
            if(!this.isHasNext) {
                // no further page: show the end state
                loadMoreModule.loadMoreEnd()
            } else {
                loadMoreModule.loadMoreComplete()
            }
        }
    }

    override fun onCreateDefViewHolder(parent: ViewGroup, i: Int): BaseViewHolder {
        val context = parent.context
        val view = LandScropeRecAppItemView(context)
        return AppItemHolder(view)
    }

    override fun convert(holder: BaseViewHolder, item: RecommendApp) {
        if (holder is AppItemHolder) {
            // The item argument is not used: the view receives the whole category, and
            // holder.adapterPosition picks the row.
            holder.bindData(category?:return,holder.adapterPosition)
        }
    }
}
