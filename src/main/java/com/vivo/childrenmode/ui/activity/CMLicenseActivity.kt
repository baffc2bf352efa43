/*
 * Shows the kids-mode license from a local HTML asset chosen by the device locale. onCreate sets
 * up the title bar, loads the locale's asset and reports the license_from extra. LicenseWebClient
 * switches to the US English asset if the main document fails. After each page finishes, it
 * applies a night-mode restyle when the system setting asks for one.
 */
package com.vivo.childrenmode.ui.activity

import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.vivo.app.VivoBaseActivity
import com.vivo.childrenmode.R
import com.vivo.childrenmode.common.analytics.report.ReportManager
import com.vivo.childrenmode.util.LogUtil2
import com.vivo.common.BbkTitleView
import java.util.Locale

class CMLicenseActivity : VivoBaseActivity() {

    private lateinit var mWebView: WebView

    private inner class LicenseWebClient : WebViewClient() {

        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
            super.onReceivedError(view, request, error)
            if (request.isForMainFrame) {
                view.loadUrl("about:blank")
                // Any main-frame failure, such as no asset for the current locale, falls back to
                // the US English license.
                view.loadUrl("file:///android_asset/cm_license_en_US.htm")
            }
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)

            try {
                // getInt without a default throws when the setting is absent. The catch below then
                // leaves the page unchanged and only logs.
                if (Settings.System.getInt(getContentResolver(), "vivo_nightmode_used") == 1) {
                    // Night mode turns the page background black and its text white.
                    mWebView.evaluateJavascript("document.body.style.backgroundColor=\"black\";" +
                            "document.body.style.color=\"white\";",
                            null)
                }
            } catch (e: Exception) {
                LogUtil2.log("CMLicenseActivity", "can't get nightmode status")
            }

        }
    }

    companion object {

        private fun buildLicenseFileName(): String {
            val locale = Locale.getDefault()
            val country = locale.country
            val language = locale.language
            // For example, locale en_US gives cm_license_en_US.htm, and language fr with no
            // country gives cm_license_fr.htm.
            val licenseFileName = if (TextUtils.isEmpty(country))
                "cm_license_$language.htm"
            else
                "cm_license_" + language + "_" + country + ".htm"
            return licenseFileName
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showTitleLeftButton()
        setTitleLeftButtonIcon(BbkTitleView.TITLE_BTN_BACK)
        setTitleLeftButtonClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

        setContentView(R.layout.license_layout)

        mWebView = findViewById(R.id.license_view)
        mWebView.webViewClient = LicenseWebClient()
        // The asset is always read fresh rather than from the WebView cache.
        mWebView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        mWebView.settings.javaScriptEnabled = true
        val fileName = buildLicenseFileName()
        mWebView.loadUrl("file:///android_asset/$fileName")
        val from = intent.getStringExtra("license_from")
        // The extra is required: a launch without license_from throws at the !! operator, and
        // AboutKidsModeActivity passes "1".
        ReportManager.getInstance().report(from!!)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The WebView is removed from its parent before destroy, so the layout no longer
        // references it.
        val parent = mWebView.parent as ViewGroup
        parent.removeView(mWebView)
        mWebView.destroy()
    }
}
