/*
 * Makes the view visible, then runs the optional follow-up action.
 */
package com.vivo.childrenmode.ui.view

import android.view.View

class ShowViewRunnable(private val view: View, private val runnable: Runnable?) : Runnable {
    override fun run() {
        view.visibility = View.VISIBLE
        runnable?.run()
    }
}
