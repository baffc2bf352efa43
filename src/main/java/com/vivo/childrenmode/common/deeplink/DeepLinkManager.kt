package com.vivo.childrenmode.common.deeplink

import com.vivo.childrenmode.common.deeplink.info.DeepLinkInfo
import com.vivo.childrenmode.common.deeplink.info.SeriesSelectionInfo
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Holds the link the app was opened with until a screen can take it: when a screen is ready, the
 * listeners are asked in turn whether the link may run now, and the first that may handles it;
 * once handled the link is dropped. Also keeps the series a link asked to show until the series
 * are on screen.
 */
class DeepLinkManager private constructor() {

    interface DeepLinkListener {
        /** Whether the link may run now; false leaves it pending. */
        fun readyToHandleDeepLink(deepLinkInfo: DeepLinkInfo): Boolean

        fun handleDeepLink(deepLinkInfo: DeepLinkInfo)
    }

    private val listeners = CopyOnWriteArrayList<DeepLinkListener>()

    /** The link waiting to be handled, set by the screen that received it. */
    @Volatile
    var pendingDeepLink: DeepLinkInfo? = null

    private var pendingSelection: SeriesSelectionInfo? = null

    fun register(listener: DeepLinkListener) {
        listeners.addIfAbsent(listener)
    }

    fun registerListener(listener: DeepLinkListener) = register(listener)

    fun unregister(listener: DeepLinkListener) {
        listeners.remove(listener)
    }

    fun unregisterListener(listener: DeepLinkListener) = unregister(listener)

    /** A screen got ready: the pending link goes to the first listener that may run it. */
    fun notifyReady() {
        val link = pendingDeepLink ?: return
        listeners.firstOrNull { it.readyToHandleDeepLink(link) }?.handleDeepLink(link)
    }

    fun dispatchPendingDeepLink() = notifyReady()

    /** The pending link could not be taken: it is answered with [result] and dropped. */
    fun notifyHandled(result: String) {
        pendingDeepLink?.setResultCode(result)
        pendingDeepLink = null
    }

    fun notifyHandled(deepLinkInfo: DeepLinkInfo) {
        if (pendingDeepLink === deepLinkInfo) {
            pendingDeepLink = null
        }
    }

    fun onDeepLinkHandled(deepLinkInfo: DeepLinkInfo) = notifyHandled(deepLinkInfo)

    fun getPendingSelection(): SeriesSelectionInfo? = pendingSelection

    fun setPendingSelection(selection: SeriesSelectionInfo?) {
        pendingSelection = selection
    }

    companion object {
        @JvmField
        val instance = DeepLinkManager()

        @JvmStatic
        fun getInstance(): DeepLinkManager = instance
    }
}
