package com.vivo.childrenmode.common.report

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Scroll listener that tells [listener] the range of item positions in view (first and last,
 * both included) each time that range changes, so the caller can report the items that became
 * visible. A RecyclerView also calls it after a layout that changes what is shown.
 */
open class ExposureHelper(private val listener: ExposureListener) : RecyclerView.OnScrollListener() {

    interface ExposureListener {
        fun onExposed(firstVisible: Int, lastVisible: Int)
    }

    private var lastFirst = RecyclerView.NO_POSITION
    private var lastLast = RecyclerView.NO_POSITION

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return
        val first = layoutManager.findFirstVisibleItemPosition()
        val last = layoutManager.findLastVisibleItemPosition()
        if (first == RecyclerView.NO_POSITION || (first == lastFirst && last == lastLast)) {
            return
        }
        expose(first, last)
    }

    /** Tells the listener the range in view now, even if it did not change. */
    fun check(recyclerView: RecyclerView) {
        val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return
        val first = layoutManager.findFirstVisibleItemPosition()
        if (first == RecyclerView.NO_POSITION) {
            return
        }
        expose(first, layoutManager.findLastVisibleItemPosition())
    }

    /** Same as [check]. */
    fun checkExposure(recyclerView: RecyclerView) = check(recyclerView)

    private fun expose(first: Int, last: Int) {
        lastFirst = first
        lastLast = last
        listener.onExposed(first, last)
    }

    companion object {
        /** Makes a helper for [listener] and adds it to [recyclerView]'s scroll listeners. */
        @JvmStatic
        fun create(recyclerView: RecyclerView, listener: ExposureListener): ExposureHelper {
            val helper = ExposureHelper(listener)
            recyclerView.addOnScrollListener(helper)
            return helper
        }

        /** Same as [create]. */
        @JvmStatic
        fun observe(recyclerView: RecyclerView, listener: ExposureListener) = create(recyclerView, listener)

        /** Same as [create]. */
        @JvmStatic
        fun attach(recyclerView: RecyclerView, listener: ExposureListener) = create(recyclerView, listener)
    }
}
