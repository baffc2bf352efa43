package com.vivo.childrenmode.ui.view.helper

import android.view.View
import android.view.ViewConfiguration

/**
 * Long press for a view that handles its own touches: [start] on finger down; if the finger is
 * still down after the system's long-press time, the listener is told, unless [cancel] came first.
 */
class LongPressHelper(private val view: View, private val listener: View.OnLongClickListener) {

    private var hasPerformedLongPress = false

    private val check = Runnable {
        if (view.parent != null && view.hasWindowFocus() && !hasPerformedLongPress) {
            if (listener.onLongClick(view)) {
                view.isPressed = false
                hasPerformedLongPress = true
            }
        }
    }

    fun start() {
        hasPerformedLongPress = false
        view.removeCallbacks(check)
        view.postDelayed(check, ViewConfiguration.getLongPressTimeout().toLong())
    }

    fun cancel() {
        hasPerformedLongPress = false
        view.removeCallbacks(check)
    }

    /** The long press fired since the last [start]. */
    fun hasPerformedLongPress(): Boolean = hasPerformedLongPress
}
