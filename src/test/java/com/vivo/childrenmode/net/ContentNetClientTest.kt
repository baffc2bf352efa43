/*
 * Sends a banner request to the local ContentServer that ContentServerRule starts, and checks that
 * the error code in its reply reaches ResponseCallback.onError. answer holds whatever the callback
 * delivered, and await idles the main looper until it is set.
 */
package com.vivo.childrenmode.net

import com.vivo.childrenmode.net.callback.ResponseCallback
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ContentNetClientTest {
    @get:Rule
    val server = ContentServerRule()

    private var answer: Any? = null

    private val callback = object : ResponseCallback {
        override fun onResponse(responseBean: Any) {
            answer = responseBean
        }

        override fun onError(errorCode: Int, message: String?) {
            answer = errorCode
        }
    }

    @Test
    fun serverErrorCodeReachesOnError() {
        ContentNetClient.requestBanner(42, callback)
        server.await { answer != null }
        // An Int here means onError was called; onResponse would have stored a bean instead.
        assertEquals(20005, answer)
    }
}
