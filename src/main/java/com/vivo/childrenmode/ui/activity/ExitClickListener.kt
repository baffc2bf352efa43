/*
 * Dialog button handler that dismisses its dialog and then finishes every activity tracked by the
 * application's activity stack, when that stack is available.
 */
package com.vivo.childrenmode.ui.activity

import android.content.DialogInterface

import com.vivo.childrenmode.ChildrenModeAppLication

object ExitClickListener : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        ChildrenModeAppLication.Companion.getInstance().getActivityStackManager()?.finishAllActivities()
    }
}
