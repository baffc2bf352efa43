/*
 * Checks RequestDispatcher's chain of handlers. Requests go to handlers in the order they were
 * added, until one returns true. A handler added twice is asked only once, null adds nothing, and
 * clear empties the chain.
 */
package com.vivo.childrenmode.manager

import com.vivo.childrenmode.ui.view.responsibilitychain.request.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RequestDispatcherTest {

    /**
     * Logs its name plus the request code for each call, and returns true only for its own code,
     * which ends the dispatch.
     */
    private class Recorder(val name: String, val takes: Int, val seen: MutableList<String>) : RequestDispatcher.RequestHandler {
        override fun handleRequest(request: Request): Boolean {
            seen.add(name + request.getRequestCode())
            return request.getRequestCode() == takes
        }
    }

    /**
     * getInstance returns a shared dispatcher, so it is cleared before and after each test to keep
     * handlers from leaking between tests.
     */
    @Before
    @After
    fun clearChain() {
        RequestDispatcher.getInstance().clear()
    }

    @Test
    fun requestGoesAlongTheChainUntilOneTakesIt() {
        val seen = ArrayList<String>()
        val dispatcher = RequestDispatcher.getInstance()
        val workspace = Recorder("workspace", 3, seen)
        dispatcher.addHandler(workspace)
        dispatcher.addHandler(Recorder("folder", 12, seen))
        dispatcher.addHandler(workspace)
        dispatcher.addHandler(null)

        dispatcher.dispatch(Request(3, Request.Module.ALL))
        dispatcher.dispatch(Request(12, Request.Module.ALL))
        // workspace is asked once per request although it was added twice. Code 3 stops at
        // workspace; code 12 passes on to folder, which takes it.
        assertEquals(listOf("workspace3", "workspace12", "folder12"), seen)

        dispatcher.clear()
        // With no handlers the request reaches nobody, so the log stays at 3 entries.
        dispatcher.dispatch(Request(3, Request.Module.ALL))
        assertEquals(3, seen.size)
        assertEquals(0, dispatcher.handlers.size)
    }
}
