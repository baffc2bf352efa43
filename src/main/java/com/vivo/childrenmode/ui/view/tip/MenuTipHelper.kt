package com.vivo.childrenmode.ui.view.tip

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import com.vivo.childrenmode.R
import com.vivo.childrenmode.model.PreferenceModel

/**
 * The one-time tips of the home tab's menu tiles: the first time a tile is on screen, a bubble
 * with its description (the tile's content description) shows below it.
 */
object MenuTipHelper {
    /** Shows the tile's tip if the tile is on screen and its tip has not been shown yet; whether it did. */
    fun canShowTip(view: View, activity: Activity): Boolean {
        if (activity.isFinishing || !view.isShown || PreferenceModel.getInstance().getBooleanValue(key(view), false)) return false
        val tip = TextView(activity, null, 0, R.style.TipDialogText).apply { text = view.contentDescription }
        PopupWindow(tip, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            isOutsideTouchable = true
        }.showAsDropDown(view)
        PreferenceModel.getInstance().setBooleanValue(key(view), true)
        return true
    }

    fun showTip(view: View, activity: Activity) {
        canShowTip(view, activity)
    }

    private fun key(view: View): String = "menu_tip_shown_" + view.id
}
