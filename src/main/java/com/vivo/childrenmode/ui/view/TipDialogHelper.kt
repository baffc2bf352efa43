package com.vivo.childrenmode.ui.view

import android.app.Activity
import com.vivo.childrenmode.R

/** Makes the tips shown over the home tab; [type] "2": the network cannot be reached. */
object TipDialogHelper {
    fun createTipDialog(activity: Activity, type: String, duration: Long): TipDialog {
        require(type == "2") { "no tip of type $type" }
        return TipDialog(activity, activity.getString(R.string.net_error_tip), duration)
    }
}
