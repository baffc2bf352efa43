package com.vivo.childrenmode.ui.activity.view

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.Button
import com.vivo.childrenmode.R

/**
 * The desktop's notice that a newer version is ready: the child can't upgrade, so it asks for a
 * parent, who upgrades from the parent settings. The button only closes it.
 */
class UpgradeDialog(context: Context, themeResId: Int) : Dialog(context, themeResId) {

    init {
        setContentView(R.layout.upgrade_dialog)
        findViewById<Button>(R.id.upgrade_dialog_ok).setOnClickListener(View.OnClickListener { dismiss() })
    }
}
