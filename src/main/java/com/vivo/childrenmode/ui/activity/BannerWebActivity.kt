/*
 * Loads the URI from the intent data into a WebView and switches between the page, a loading view
 * and a tap-to-retry error layout. onCreate sets up the title bar and the WebView, and loadPage
 * then starts the request. BannerWebClient callbacks hide the loading view and call
 * updateViewVisibility, where an argument of true shows the error layout in place of the page. A
 * tap on the error layout resets the views and loads the same URI again.
 */
package com.vivo.childrenmode.ui.activity

import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.webkit.ClientCertRequest
import android.webkit.HttpAuthHandler
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.vivo.app.VivoBaseActivity
import com.vivo.childrenmode.R
import com.vivo.childrenmode.ui.view.LoadingView
import com.vivo.childrenmode.ui.view.NetErrorView
import com.vivo.childrenmode.util.LogUtil2
import com.vivo.common.BbkTitleView
import kotlinx.android.synthetic.main.layout_web.*

/**
 * Shows the web page given as the intent data.
 */
class BannerWebActivity : VivoBaseActivity() {

    val TAG = "BannerWebActivity"

    // Set once from intent.data in initWebView and reused by every retry; while it is null,
    // nothing is loaded.
    private var url: Uri? = null

    private inner class BannerWebClient : WebViewClient() {

        override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
            LogUtil2.log(TAG, "onPageStarted")
            super.onPageStarted(view, url, favicon)
            // The loading view is hidden as soon as any page begins, and the page itself is shown
            // while it loads.
            mLoadingView.visibility = View.GONE
            updateViewVisibility(false)
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            LogUtil2.log(TAG, "onPageFinished")
            mLoadingView.visibility = View.GONE
            super.onPageFinished(view, url)
        }

        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest?): Boolean {
            // Only http and https links are loaded here, all others are blocked.
            LogUtil2.log(TAG, "shouldOverrideUrlLoading")
            if (TextUtils.equals(request?.url?.scheme, "http")
                    || TextUtils.equals(request?.url?.scheme, "https")) {
                // Followed links open in this same WebView rather than leaving the activity.
                mWebView.loadUrl(request?.url.toString())
                return true
            }
            return true
        }

        override fun onReceivedError(view: WebView, request: WebResourceRequest?, error: WebResourceError?) {
            LogUtil2.log(TAG, "onReceivedError")
            super.onReceivedError(view, request, error)
            // Only a failure of the main document shows the error layout; failed images, scripts
            // or frames leave the page visible.
            if (request!= null && request.isForMainFrame) {
                updateViewVisibility(true)
            }
        }

        override fun onReceivedHttpError(view: WebView, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
            LogUtil2.log(TAG, "onReceivedHttpError")
            super.onReceivedHttpError(view, request, errorResponse)
        }

        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler?, error: SslError?) {
            LogUtil2.log(TAG, "onReceivedSslError")
            super.onReceivedSslError(view, handler, error)
        }

        override fun onReceivedClientCertRequest(view: WebView, request: ClientCertRequest?) {
            LogUtil2.log(TAG, "onReceivedClientCertRequest")
            super.onReceivedClientCertRequest(view, request)
        }

        override fun onReceivedHttpAuthRequest(view: WebView, handler: HttpAuthHandler?, host: String?,
                                               realm: String?) {
            LogUtil2.log(TAG, "onReceivedHttpAuthRequest")
            super.onReceivedHttpAuthRequest(view, handler, host, realm)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogUtil2.log(TAG, "onCreate")
        setContentView(R.layout.layout_web)
        initTitleBar()
        initWebView()
        // Retry: hide the error layout, show the loading view again and reload the stored URI.
        mErrorLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                updateViewVisibility(false)
                displayLoading()
                loadPage()
            }
        })
    }

    private fun initTitleBar() {
        showTitleLeftButton()
        setTitleLeftButtonIcon(BbkTitleView.TITLE_BTN_BACK)
        setTitleLeftButtonClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
    }

    private fun initWebView() {
        mWebView.settings.javaScriptEnabled = true
        mWebView.settings.savePassword = false
        // Keeps text at 100% so page text does not follow the system font scale.
        mWebView.settings.textZoom = 100
        mWebView.webViewClient = BannerWebClient()
        // intent.data may be null; loadPage then does nothing and the loading view stays up.
        url = intent.data
        displayLoading()
        loadPage()
    }

    private fun displayLoading() {
        mLoadingView.visibility = View.VISIBLE
        mLoadingView.setLoadingText(resources.getString(R.string.checkupgrade_tips))
    }

    // Also hides any earlier error layout when the new load starts.
    private fun loadPage() {
        if (url != null) {
            mWebView.loadUrl(url.toString())
            updateViewVisibility(false)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mWebView.destroy()
    }

    override fun onBackPressed() {
        // Back steps through pages opened inside the WebView first and closes the activity only
        // once no history is left.
        if (mWebView.canGoBack()) {
            mWebView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    // The argument refers to the error layout. True hides the WebView and the loading view and
    // shows the error layout. False shows the WebView and hides the error layout, leaving the
    // loading view as it is.
    private fun updateViewVisibility(visible: Boolean) {
        mWebView?.visibility = if (visible) View.GONE else View.VISIBLE
        mErrorLayout?.visibility = if (visible) View.VISIBLE else View.GONE
        if (visible) {
            mLoadingView.visibility = View.GONE
        }
    }
}
