package com.vivo.childrenmode.ui.activity

import android.content.Intent
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import com.vivo.childrenmode.R
import com.vivo.childrenmode.net.ContentServerRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * A banner's page as the home tab's banner opens it (its url as the intent's data), and a scanned
 * link's page as the parent check hands it on (the link as the data's "url").
 */
@RunWith(RobolectricTestRunner::class)
class WebPagesTest {
    @get:Rule
    val server = ContentServerRule()
    private val context = RuntimeEnvironment.getApplication()

    /** A tap on a link of the page. */
    private fun link(url: String) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun bannerAndScannedLinkOpenOtherSchemesRefused() {
        val page = server.server.url() + "page/summer"
        val banner = Robolectric.buildActivity(BannerWebActivity::class.java,
                Intent().setClassName(context, BannerWebActivity::class.java.name).setData(Uri.parse(page))).setup().get()
        val web = banner.findViewById<WebView>(R.id.mWebView)
        assertEquals(page, shadowOf(web).lastLoadedUrl)
        val client = shadowOf(web).webViewClient
        assertTrue(client.shouldOverrideUrlLoading(web, link("market://details?id=a.game")))
        assertEquals(page, shadowOf(web).lastLoadedUrl)
        assertTrue(client.shouldOverrideUrlLoading(web, link(server.server.url() + "page/songs")))
        assertEquals(server.server.url() + "page/songs", shadowOf(web).lastLoadedUrl)

        val scanned = Uri.parse("childrenmode://scan").buildUpon().appendQueryParameter("url", page).build()
        val scan = Robolectric.buildActivity(ScanResultWebActivity::class.java,
                Intent(context, ScanResultWebActivity::class.java).setData(scanned)).setup().get()
        assertEquals(page, shadowOf(scan.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
    }
}
