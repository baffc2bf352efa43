/*
 * Snackbar content layout that finds its message and action views after inflation and fades them
 * in or out when the Material snackbar calls back. Both fades use the delay and duration passed
 * in, and the action view only animates while visible.
 */
package com.vivo.childrenmode.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.android.material.snackbar.ContentViewCallback
import com.vivo.childrenmode.R

class CustomSnackbarContentLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : RelativeLayout(context, attrs), ContentViewCallback {

    var messageView: TextView? = null
        private set
    var actionView: View? = null
        private set

    override fun onFinishInflate() {
        super.onFinishInflate()
        // The layout must hold snackbar_text as a TextView and also snackbar_action; both animate
        // methods use !! and throw if either is missing.
        messageView = findViewById(R.id.snackbar_text) as TextView
        actionView = findViewById(R.id.snackbar_action)
    }

    override fun animateContentIn(alphaDelay: Int, alphaDuration: Int) {
        // Alpha is reset to 0 first, so the fade always starts fully hidden even if an earlier
        // animation stopped partway.
        messageView!!.alpha = 0f
        messageView!!.animate()
            .alpha(1f)
            .setDuration(alphaDuration.toLong())
            .setStartDelay(alphaDelay.toLong())
            .start()
        // When the action isn't visible, it is skipped and its alpha left untouched.
        if (actionView!!.visibility == View.VISIBLE) {
            actionView!!.alpha = 0f
            actionView!!.animate()
                .alpha(1f)
                .setDuration(alphaDuration.toLong())
                .setStartDelay(alphaDelay.toLong())
                .start()
        }
    }

    override fun animateContentOut(alphaDelay: Int, alphaDuration: Int) {
        // Mirror of animateContentIn: starts at 1 and fades to 0 with the same timing.
        messageView!!.alpha = 1f
        messageView!!.animate()
            .alpha(0f)
            .setDuration(alphaDuration.toLong())
            .setStartDelay(alphaDelay.toLong())
            .start()
        if (actionView!!.visibility == View.VISIBLE) {
            actionView!!.alpha = 1f
            actionView!!.animate()
                .alpha(0f)
                .setDuration(alphaDuration.toLong())
                .setStartDelay(alphaDelay.toLong())
                .start()
        }
    }
}
