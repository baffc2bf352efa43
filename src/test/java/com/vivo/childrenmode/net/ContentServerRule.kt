package com.vivo.childrenmode.net

import android.os.Looper
import com.vivo.childrenmode.model.PreferenceModel
import com.vivo.childrenmode.server.ContentServer
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf

/**
 * Starts the content-server stand-in for a test and points the app's address settings at it: the
 * content, the upgrade check and the feedback page.
 */
class ContentServerRule : ExternalResource() {
    lateinit var server: ContentServer

    override fun before() = start()

    /** Starts a new server (e.g. after the test stopped one) and points the app at it. */
    fun start() {
        server = ContentServer.start()
        val preferences = PreferenceModel.getInstance()
        preferences.setStringValue(ContentNetClient.SERVER_URL_KEY, server.url())
        preferences.setStringValue("upgrade_server_url", server.url() + "upgrade/check")
        preferences.setStringValue("feedback_url", server.url() + "feedback.html")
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
