/*
 * Checks the two web activities. The banner page loads the intent's data URL and the scan page
 * loads the data's "url" parameter. Both clients consume every link tap: the banner loads server
 * links itself and refuses other schemes such as market. Back on the scan page goes through its
 * history first. A file upload request first passes a storage permission result and then starts a
 * chooser for result, whose returned URI goes back to the page's callback.
 */
package com.vivo.childrenmode.ui.activity

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import com.vivo.childrenmode.R
import com.vivo.childrenmode.net.ContentServerRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
        // The market link is consumed but not loaded, so the last loaded URL is still the banner
        // page.
        assertTrue(client.shouldOverrideUrlLoading(web, link("market://details?id=a.game")))
        assertEquals(page, shadowOf(web).lastLoadedUrl)
        // The server link is also consumed, and the client loads it itself.
        assertTrue(client.shouldOverrideUrlLoading(web, link(server.server.url() + "page/songs")))
        assertEquals(server.server.url() + "page/songs", shadowOf(web).lastLoadedUrl)

        // The link is query-encoded, so the activity must decode the "url" parameter to load it.
        val scanned = Uri.parse("childrenmode://scan").buildUpon().appendQueryParameter("url", page).build()
        val scan = Robolectric.buildActivity(ScanResultWebActivity::class.java,
                Intent(context, ScanResultWebActivity::class.java).setData(scanned)).setup().get()
        val scanWeb = scan.findViewById<WebView>(R.id.web_view)
        assertEquals(page, shadowOf(scanWeb).lastLoadedUrl)

        // Back steps through the scanned page's history before it leaves.
        assertTrue(shadowOf(scanWeb).webViewClient.shouldOverrideUrlLoading(scanWeb, link(server.server.url() + "page/songs")))
        // Once the WebView can go back, back calls goBack once and the activity stays open.
        shadowOf(scanWeb).setCanGoBack(true)
        scan.onBackPressed()
        assertEquals(1, shadowOf(scanWeb).goBackInvocations)
        assertFalse(scan.isFinishing)

        // A page's file upload asks for storage first; once it is granted, the chooser's pick goes to the page.
        var picked: Array<Uri>? = null
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("image/*")
            override fun isCaptureEnabled() = false
            override fun getTitle() = null
            override fun getFilenameHint() = null
            override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT)
        }
        // The callback is stored until the permission result and the chooser's answer arrive.
        shadowOf(scanWeb).webChromeClient.onShowFileChooser(scanWeb, { picked = it }, params)
        // 9999 is the request code the activity checks for this permission. A grant makes it start
        // the chooser.
        scan.onRequestPermissionsResult(9999, arrayOf("android.permission.WRITE_EXTERNAL_STORAGE"),
                intArrayOf(PackageManager.PERMISSION_GRANTED))
        val chooser = shadowOf(scan).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.action)
        val photo = Uri.parse("content://media/external/images/media/7")
        // The chooser's result goes to the activity, which passes the picked URI to the stored
        // callback as a one-element array.
        shadowOf(scan).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(photo))
        assertEquals(listOf(photo), picked?.toList())
    }
}
