/*
 * Opens the feedback and account activities under Robolectric with ContentServerRule active and
 * checks what each page loads. The feedback test reads the URL last loaded into the WebView, which
 * must carry the account's open id. It fetches that URL itself to check the page body, then calls
 * the WebView client's error and finish callbacks to reach the retry button. The account test
 * reads the masked phone number at once and leaves the server nickname to the rule's await.
 */
package com.vivo.childrenmode.ui.activity

import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.vivo.childrenmode.R
import com.vivo.childrenmode.manager.AccountManager
import com.vivo.childrenmode.net.ContentServerRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.URL

/** The feedback and account pages, as the parent settings open them (after the parent check). */
@RunWith(RobolectricTestRunner::class)
class AccountPagesTest {
    @get:Rule
    val server = ContentServerRule()

    @Test
    fun feedbackPageOpensWithTheAccountsIdAndAnswers() {
        val page = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        val openId = AccountManager.getInstance().getOpenId()
        assertTrue(openId.isNotEmpty())
        val url = shadowOf(page.findViewById<WebView>(R.id.feedback_webview)).lastLoadedUrl
        assertEquals("${server.server.url()}feedback.html?openid=$openId", url)
        assertTrue(URL(url).readText().contains("<h1>Feedback</h1>"))

        // A failed host lookup shows the retry; a retry that loads shows the page again.
        val web = page.findViewById<WebView>(R.id.feedback_webview)
        val client = shadowOf(web).webViewClient
        // -2 is WebViewClient.ERROR_HOST_LOOKUP. The error is reported before onPageFinished, the
        // order a WebView uses for a failed load, and the retry button is read only after both
        // calls.
        client.onReceivedError(web, -2, "host lookup", url)
        client.onPageFinished(web, url)
        val retry = page.findViewById<View>(R.id.retryBtn)
        assertEquals(View.VISIBLE, retry.visibility)
        retry.performClick()
        client.onPageFinished(web, url)
        assertEquals(View.VISIBLE, web.visibility)
    }

    @Test
    fun accountPageShowsTheTestAccountAndItsServerProfile() {
        val page = Robolectric.buildActivity(VivoAccountActivity::class.java).setup().get()
        assertEquals("100****0001", page.findViewById<TextView>(R.id.tv_phone).text.toString())
        val name = page.findViewById<TextView>(R.id.tv_name)
        server.await { name.text.toString() == "Test parent's nickname" }
    }
}
