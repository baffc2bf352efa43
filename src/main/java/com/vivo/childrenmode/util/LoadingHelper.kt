package com.vivo.childrenmode.util

import android.widget.Toast
import com.vivo.childrenmode.ChildrenModeAppLication
import com.vivo.childrenmode.R

/**
 * The short loading notice of the record lists (play history, favourites) while a deletion is
 * sent and the list reloads: shown over whatever screen is on top, taken away when the list
 * changes mode or by itself.
 */
object LoadingHelper {
    private var toast: Toast? = null

    fun showLoading() {
        hideLoading()
        toast = Toast.makeText(ChildrenModeAppLication.getInstance(), R.string.loading, Toast.LENGTH_SHORT)
        toast!!.show()
    }

    fun hideLoading() {
        toast?.cancel()
        toast = null
    }
}
