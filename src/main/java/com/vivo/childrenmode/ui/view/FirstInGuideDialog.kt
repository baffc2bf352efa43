package com.vivo.childrenmode.ui.view

import android.app.Dialog
import android.content.Context
import android.view.View
import com.vivo.childrenmode.R

/** The online classroom's guide on its first opening: what it shows, and an OK that closes it. */
class FirstInGuideDialog(context: Context) : Dialog(context) {
    init {
        setContentView(R.layout.dialog_first_in_guide)
        findViewById<View>(R.id.first_in_guide_ok).setOnClickListener { dismiss() }
    }
}
