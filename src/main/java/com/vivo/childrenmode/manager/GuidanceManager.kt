package com.vivo.childrenmode.manager

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Tells the screens that wait for it (the child desktop) that the first-run guidance is over, so
 * they can show what they held back.
 */
class GuidanceManager private constructor() {

    interface DataChangeListener {
        fun onGuidanceFinished()
    }

    private val listeners = CopyOnWriteArrayList<DataChangeListener>()

    fun addListener(listener: DataChangeListener) {
        listeners.addIfAbsent(listener)
    }

    fun removeListener(listener: DataChangeListener) {
        listeners.remove(listener)
    }

    companion object {
        private val sInstance = GuidanceManager()

        @JvmStatic
        fun getInstance(): GuidanceManager = sInstance
    }
}
