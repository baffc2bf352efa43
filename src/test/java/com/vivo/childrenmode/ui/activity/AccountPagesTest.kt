package com.vivo.childrenmode.ui.activity

import android.webkit.WebView
import com.vivo.childrenmode.R
import com.vivo.childrenmode.manager.AccountManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The feedback and account pages, as the parent settings open them (after the parent check). */
@RunWith(RobolectricTestRunner::class)
class AccountPagesTest {

    @Test
    fun feedbackPageOpensWithTheAccountsId() {
        val page = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        val openId = AccountManager.getInstance().getOpenId()
        assertTrue(openId.isNotEmpty())
        assertEquals("http://127.0.0.1:8080/feedback?openid=$openId",
            shadowOf(page.findViewById<WebView>(R.id.feedback_webview)).lastLoadedUrl)
    }
}
