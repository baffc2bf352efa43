package com.vivo.childrenmode.net

import android.os.Looper
import com.vivo.childrenmode.model.PreferenceModel
import com.vivo.childrenmode.server.ContentServer
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf

/** Starts the content-server stand-in for a test and points the app's address setting at it. */
class ContentServerRule : ExternalResource() {
    lateinit var server: ContentServer

    override fun before() {
        server = ContentServer.start()
        PreferenceModel.getInstance().setStringValue(ContentNetClient.SERVER_URL_KEY, server.url())
    }

    override fun after() = server.stop()

    /** Runs the main looper, where the answers arrive, until [done] holds. */
    fun await(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }
}
