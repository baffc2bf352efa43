/*
 * Consumes every long click on a view so no default long-press action runs.
 */
package com.vivo.childrenmode.ui.activity

import android.view.View

internal object ConsumeLongClickListener : View.OnLongClickListener {
    override fun onLongClick(v: View?): Boolean {
        return true
    }
}
