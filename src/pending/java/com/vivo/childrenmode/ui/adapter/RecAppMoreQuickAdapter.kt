package com.vivo.childrenmode.ui.adapter

import android.view.ViewGroup
import androidx.lifecycle.u
import androidx.lifecycle.w
import com.chad.library.adapter.base.a_2
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.vivo.childrenmode.bean.RecommendApp
import com.vivo.childrenmode.bean.apprec.CategoryItemEntity
import com.vivo.childrenmode.model.AppRecViewModel
import com.vivo.childrenmode.ui.view.AppLoadMoreView
import com.vivo.childrenmode.ui.view.apprec.LandScropeRecAppItemView

/**
 * Every row binds from the stored category and its own adapter position. The RecommendApp passed
 * to the bind callback is not used.
 */
class RecAppMoreQuickAdapter(mOwner:w) :
    a_2<RecommendApp, BaseViewHolder>(0), com.chad.library.adapter.base.d.e {
    class AppItemHolder(
        private val appItemView: LandScropeRecAppItemView
    ) : BaseViewHolder(appItemView) {

        fun bindData(cateItem : CategoryItemEntity, position:Int) {
            // With no appsItemEntity nothing is bound, so a reused holder keeps whatever it showed
            // before.
            cateItem.appsItemEntity?.let {
                appItemView.bindData(cateItem, it.appList, position)
            }
        }
    }

    private var category : CategoryItemEntity? = null
    private var owner:w = mOwner
    private val loadMoreView = AppLoadMoreView()


    init {
        h().b(true)
        h().a(loadMoreView)
        h().a(object : com.chad.library.adapter.base.c.h {
            override fun onLoadMore() {
                loadNextPage()
            }
        })
        h().a(true)
        loadMoreView.setLoadingMore(true)
    }

    private fun loadNextPage(){
        // No page is requested until setCategory has stored a category.
        category?.apply {
            u(owner,u.d()).a(AppRecViewModel::class.java)
                .requestNextPage(category?:return)
        }
    }

    fun setCategory(cateItem : CategoryItemEntity) {
        category = cateItem
        // The category is stored even when it has no appsItemEntity, but then the list and the
        // load-more state are left as they were.
        val appEntity = category?.appsItemEntity ?: return

        b(appEntity.appList.toMutableList())
        updateLoadMoreState(cateItem)
        d()

    }

    fun setLoadingMore(flag : Boolean) {
        loadMoreView.setLoadingMore(flag)
        // Before any setCategory call, only the footer view's flag changes.
        category?.let {
            updateLoadMoreState(it)
        }

    }

    private fun updateLoadMoreState(entity : CategoryItemEntity) {
        entity.appsItemEntity?.apply {
            if(!this.isHasNext) {
                // no further page: show the end state
                h().a()
            } else {
                h().i()
            }
        }
    }

    override fun d(parent: ViewGroup, i: Int): BaseViewHolder {
        val context = parent.context
        val view = LandScropeRecAppItemView(context)
        return AppItemHolder(view)
    }

    override fun a(holder: BaseViewHolder, item: RecommendApp) {
        // Rows bind nothing until a category is set.
        if (holder is AppItemHolder) {
            holder.bindData(category?:return,holder.adapterPosition)
        }
    }
}
