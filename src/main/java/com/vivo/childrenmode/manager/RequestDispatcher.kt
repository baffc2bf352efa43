package com.vivo.childrenmode.manager

import com.vivo.childrenmode.ui.view.responsibilitychain.request.Request
import com.vivo.childrenmode.util.LogUtil2

/**
 * The desktop's chain of responsibility: a request goes to the registered handlers in the order
 * they were added, until one of them takes it. The desktop fragment registers its handlers when it
 * is created and clears them when it goes away, so with no desktop shown the chain is empty.
 */
class RequestDispatcher private constructor() {

    /** A part of the desktop that answers requests. */
    interface RequestHandler {
        /** @return true when the request is handled and goes no further along the chain */
        fun handleRequest(request: Request): Boolean
    }

    val handlers: ArrayList<RequestHandler> = ArrayList()

    /** Adds a handler at the end of the chain; null or one already there is not added. */
    fun addHandler(handler: RequestHandler?) {
        if (handler != null && !handlers.contains(handler)) {
            handlers.add(handler)
        }
    }

    /** A handler may add or clear handlers while it runs; the chain walked is the one at the start. */
    fun dispatch(request: Request) {
        LogUtil2.d(TAG, "dispatch request " + request.getRequestCode() + " to " + handlers.size + " handlers")
        for (handler in ArrayList(handlers)) {
            if (handler.handleRequest(request)) {
                return
            }
        }
    }

    fun clear() {
        handlers.clear()
    }

    companion object {
        private const val TAG = "ChildrenMode.RequestDispatcher"

        private val sInstance = RequestDispatcher()

        @JvmStatic
        fun getInstance(): RequestDispatcher = sInstance
    }
}
