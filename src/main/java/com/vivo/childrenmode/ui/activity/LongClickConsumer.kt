/*
 * A shared long-click listener that claims every long press as handled and does nothing else with
 * it.
 */
package com.vivo.childrenmode.ui.activity

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemLongClickListener

internal val LongClickConsumer = object : OnItemLongClickListener {
    override fun onItemLongClick(baseAdapter: BaseQuickAdapter<*, *>, view: View, i: Int): Boolean {
        return true
    }
}
