package com.vivo.childrenmode.ui.view

import android.app.Dialog
import android.content.Context
import android.widget.TextView
import com.vivo.childrenmode.R

/** A short tip over a screen that goes away by itself [duration] ms after it shows. */
class TipDialog(context: Context, message: CharSequence, private val duration: Long) : Dialog(context, R.style.TipDialog) {
    init {
        setContentView(TextView(context, null, 0, R.style.TipDialogText).apply { text = message })
    }

    override fun show() {
        super.show()
        window!!.decorView.postDelayed({ if (isShowing) dismiss() }, duration)
    }
}
