/*
 * Shows categories whose items are LiveData holders, each drawn by a CategoryItemView built in
 * code, with a load-more footer. convert passes the LiveData itself to the row's observeCategory,
 * not its current value.
 */
package com.vivo.childrenmode.ui.adapter

import android.content.Context
import android.view.ViewGroup
import androidx.lifecycle.MutableLiveData
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.vivo.childrenmode.bean.apprec.CategoryItemEntity
import com.vivo.childrenmode.ui.view.AppLoadMoreView
import com.vivo.childrenmode.ui.view.apprec.CategoryItemView

class RecAppMainQuickAdapter(
) : BaseQuickAdapter<MutableLiveData<CategoryItemEntity>, BaseViewHolder>(0, null), LoadMoreModule {

    private val loadMoreView: AppLoadMoreView = AppLoadMoreView()

    init {
        loadMoreModule.loadMoreView = loadMoreView
        // The load-more listener registered here does nothing, so reaching the footer starts no
        // loading from this adapter.
        loadMoreModule.setOnLoadMoreListener { }
    }

    /**
     * Rows are created in code, so the layout id 0 given to the base class is never inflated for
     * them.
     */
    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val context: Context = parent.context
        val categoryItemView: CategoryItemView = CategoryItemView(context)

        return CategoryHolder(categoryItemView)
    }

    override fun convert(holder: BaseViewHolder, item: MutableLiveData<CategoryItemEntity>) {
        if (holder is CategoryHolder) {
            holder.bindCategory(item)
        }
    }

    class CategoryHolder(categoryItemView: CategoryItemView) :
        BaseViewHolder(categoryItemView) {
        private var categoryView: CategoryItemView = categoryItemView

        fun bindCategory(itemData: MutableLiveData<CategoryItemEntity>) {
            categoryView.observeCategory(itemData)
        }
    }
}
