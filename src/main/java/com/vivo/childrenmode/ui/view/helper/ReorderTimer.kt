package com.vivo.childrenmode.ui.view.helper

import android.os.Handler
import android.os.Looper
import android.os.SystemClock

/**
 * A one-shot timer on the main thread: [start] arms it, [cancel] disarms it, and when it runs out
 * its [task] is told.
 */
class ReorderTimer : Runnable {

    /** What a timer runs when it times out. */
    abstract class TimerTask {
        abstract fun onTimeout(timer: ReorderTimer?)
    }

    var task: TimerTask? = null

    private val handler = Handler(Looper.getMainLooper())
    private var deadline = 0L
    private var pending = false

    /** Arms the timer to run out [timeoutMs] milliseconds from now, replacing an earlier start. */
    fun start(timeoutMs: Int) {
        handler.removeCallbacks(this)
        deadline = SystemClock.uptimeMillis() + timeoutMs
        pending = true
        handler.postAtTime(this, deadline)
    }

    fun cancel() {
        pending = false
        handler.removeCallbacks(this)
    }

    /** Armed and not yet run out. */
    fun isPending(): Boolean = pending

    override fun run() {
        if (!pending) return
        pending = false
        task?.onTimeout(this)
    }
}
