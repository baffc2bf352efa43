package com.vivo.childrenmode.ui.adapter

import android.app.Activity
import android.util.SparseArray
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.vivo.childrenmode.R
import com.vivo.childrenmode.bean.FavoriteBean
import com.vivo.childrenmode.util.ImageLoader

/**
 * The favourite series: cover and title, and in edit mode a check box per row that shows
 * whether the row is selected.
 */
class FavoriteAdapter(private val activity: Activity) :
        BaseQuickAdapter<FavoriteBean, BaseViewHolder>(R.layout.item_favorite), LoadMoreModule {
    private var editMode = false
    private var firstVisible = 0
    private var lastVisible = -1

    override fun convert(holder: BaseViewHolder, item: FavoriteBean) {
        holder.setText(R.id.favorite_title, item.series.title)
        val check = holder.getView<CheckBox>(R.id.check_in_favorite)
        check.visibility = if (editMode) View.VISIBLE else View.GONE
        check.isChecked = item.isSelect
        if (!activity.isDestroyed) {
            ImageLoader.with(activity).load(item.series.coverPic).placeholder(R.drawable.banner_layout_bg)
                    .into(holder.getView<ImageView>(R.id.favorite_cover))
        }
    }

    /** The rows on screen when the mode changes: they are redrawn at once, the rest later (not the footer). */
    fun setVisibleRange(first: Int, last: Int) {
        firstVisible = first
        lastVisible = last
    }

    fun setEditMode(editable: Boolean) {
        editMode = editable
        val last = minOf(lastVisible, data.size - 1)
        if (last >= firstVisible && firstVisible >= 0) {
            notifyItemRangeChanged(firstVisible, last - firstVisible + 1)
        }
    }

    fun refreshItems() {
        notifyDataSetChanged()
    }

    /** Applies the check states a drag over the check boxes gave (position to checked). */
    fun applyCheckStates(checkStates: SparseArray<Boolean>) {
        for (i in 0 until checkStates.size()) {
            data.getOrNull(checkStates.keyAt(i))?.isSelect = checkStates.valueAt(i)
        }
    }
}
