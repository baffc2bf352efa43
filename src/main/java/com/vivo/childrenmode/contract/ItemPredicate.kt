package com.vivo.childrenmode.contract

import android.view.View
import com.vivo.childrenmode.bean.ItemInfoBean

/**
 * Picks an item view by its item, e.g. when a folder looks for the icon of one app.
 */
interface ItemPredicate {
    fun matches(info: ItemInfoBean, view: View): Boolean
}
