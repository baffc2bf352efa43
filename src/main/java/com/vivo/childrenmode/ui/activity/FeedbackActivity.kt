/*
 * Shows a feedback web page in a CommonWebView and swaps it for a retry button or a loading
 * overlay, depending on load errors and connectivity. onCreate attaches a FeedbackPresenter, which
 * supplies the page URL, then builds the view and registers for home-key callbacks; onDestroy
 * unregisters. The custom HtmlWebViewClient stores the latest load error in errorCode, and
 * onPageFinished reads that value to decide whether the page or the retry button stays visible.
 * Certificate errors open a dialog whose choice decides whether loading continues, stops, or the
 * activity closes.
 */
package com.vivo.childrenmode.ui.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.http.SslError
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.view.View
import android.view.Window
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.RelativeLayout
import android.widget.TextView
import com.vivo.childrenmode.R
import com.vivo.childrenmode.common.util.DeviceUtils
import com.vivo.childrenmode.contract.feedback.FeedbackView
import com.vivo.childrenmode.contract.feedback.Presenter
import com.vivo.childrenmode.manager.AccountManager
import com.vivo.childrenmode.presenter.FeedbackPresenter
import com.vivo.childrenmode.receiver.HomeKeyPressReceiver
import com.vivo.childrenmode.util.LogUtil2
import com.vivo.childrenmode.util.NetWorkUtils
import com.vivo.ic.webview.CommonJsBridge
import com.vivo.ic.webview.CommonWebView
import com.vivo.ic.webview.HtmlWebChromeClient
import com.vivo.ic.webview.HtmlWebViewClient
import java.util.HashMap

class FeedbackActivity : Activity(), FeedbackView, HomeKeyPressReceiver.HomeKeyListener {
    private var presenter: Presenter? = null
    private lateinit var webView: CommonWebView
    private var webViewClient: HtmlWebViewClient? = null
    private var webChromeClient: HtmlWebChromeClient? = null
    /**
     * Only a match with WebViewClient.ERROR_HOST_LOOKUP changes behaviour, so 1001 counts as no
     * host lookup failure. The retry click resets it so that a failure from an earlier attempt
     * cannot hide a page that later loads successfully.
     */
    private var errorCode: Int? = 1001
    private var errorDialog: AlertDialog? = null
    private var loadingLayout: RelativeLayout? = null
    private var retryButton: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // This has to run before initView, which calls presenter!!.getFeedbackUrl() and would
        // throw on a null presenter.
        setPresenter(FeedbackPresenter(this))
        initView(savedInstanceState)
        HomeKeyPressReceiver.addListener(this)
    }

    override fun setPresenter(presenter: Presenter) {
        this.presenter = presenter
    }

    override fun initView(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_feedback)
        webView = findViewById(R.id.feedback_webview)
        loadingLayout = findViewById(R.id.loading_layout)
        retryButton = findViewById(R.id.retryBtn)
        // A retry resets the stored error, hides the button and reloads the same presenter URL in
        // the reshown WebView.
        retryButton!!.setOnClickListener {
            errorCode = 1001
            retryButton!!.visibility = View.GONE
            webView.visibility = View.VISIBLE
            webView.loadUrl(presenter!!.getFeedbackUrl())
        }
        val progressTV = findViewById<View>(R.id.loading_progress_text) as TextView
        progressTV.setTextColor(resources.getColor(R.color.tips_bg_color))
        val settings = webView.settings
        settings.javaScriptEnabled = true
        // The clients are attached before the first loadUrl so that callbacks for the initial load
        // reach them.
        initWebView()
        webView.loadUrl(presenter!!.getFeedbackUrl())
    }

    fun initWebView() {
        webViewClient = object : HtmlWebViewClient(this@FeedbackActivity,
            webView, webView) {

            override fun buildJsInterface(): CommonJsBridge {
                return object : CommonJsBridge() {
                    override fun login(callBack: String, data: String) {
                    }

                    override fun share(callBack: String, data: String) {
                    }

                    override fun webViewFull(data: String, callBack: String) {
                    }
                }
            }

            // The identity getters call AccountManager.getInstance()!! and
            // DeviceUtils.getUfsid()!!, so a null from either throws instead of returning an empty
            // string.
            override fun getOpenId(): String {
                return AccountManager.getInstance()!!.getOpenId()
            }

            override fun getValueForCookies(hashMap: HashMap<String, String>): String {
                return ""
            }

            override fun getToken(): String {
                return AccountManager.getInstance()!!.getToken()
            }

            // Gives milliseconds since boot as a decimal string, for example 5234000 becomes
            // "5234000".
            override fun getElapsedtime(): String {
                val elapsedtime = SystemClock.elapsedRealtime()
                return elapsedtime.toString()
            }

            override fun getUfsid(): String {
                return DeviceUtils.getUfsid()!!
            }

            override fun getUserName(): String {
                return ""
            }

            override fun getImei(): String {
                return DeviceUtils.getImei()
            }

            override fun isLogin(): Boolean {
                return AccountManager.getInstance()!!.isLogin()
            }

            // Always hides the loading overlay first. When online, the page is replaced by the
            // retry button only if the last recorded error was a host lookup failure. For example,
            // online with errorCode 1001 leaves the page shown. When offline, the retry button
            // always replaces the page.
            override fun onPageFinished(webView: WebView, url: String) {
                super.onPageFinished(webView, url)
                loadingLayout!!.visibility = View.GONE
                LogUtil2.debug(TAG, "onPageFinished")
                if (NetWorkUtils.isNetworkAvailable(mContext)) {
                    if (errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
                        retryButton!!.visibility = View.VISIBLE
                        webView.visibility = View.GONE
                    }
                } else {
                    retryButton!!.visibility = View.VISIBLE
                    webView.visibility = View.GONE
                }
            }

            override fun onReceivedError(webView: WebView, errCode: Int, description: String, failingUrl: String) {
                super.onReceivedError(webView, errCode, description, failingUrl)
                // This can be called before onPageFinished for the same load, which is why the
                // code records the code here instead of acting on it.
                errorCode = errCode
                LogUtil2.debug(TAG, "onReceivedError errorCode=$errCode")
            }

            // Continue calls proceed and shows the overlay again until onPageFinished hides it.
            // Cancel calls cancel and shows the retry button. Dismissing the dialog through back
            // or an outside touch triggers the cancel listener, which hides the overlay and
            // finishes the activity after 300 ms. Button clicks only dismiss the dialog, so they
            // do not reach that listener.
            override fun onReceivedSslError(webView: WebView, handler: SslErrorHandler, error: SslError) {
                val builder = AlertDialog.Builder(this@FeedbackActivity)
                builder.setMessage(getString(R.string.certificate_tip))
                builder.setPositiveButton(getString(R.string.keepon))
                { _: DialogInterface?, _: Int ->
                    handler.proceed()
                    loadingLayout!!.visibility = View.VISIBLE
                    retryButton!!.visibility = View.GONE
                }
                builder.setNegativeButton(getString(R.string.cancel))
                { _: DialogInterface?, _: Int ->
                    handler.cancel()
                    retryButton!!.visibility = View.VISIBLE
                }
                // The dialog is kept in a field so that onHomeKeyPressed can close it.
                errorDialog = builder.create()
                errorDialog!!.setOnCancelListener {
                    Handler().postDelayed({
                        loadingLayout!!.visibility = View.GONE
                        finish()
                    }, 300L)
                }
                errorDialog!!.show()
            }
        }
        webChromeClient = HtmlWebChromeClient(this@FeedbackActivity)
        webView.webViewClient = webViewClient!!
        webView.webChromeClient = webChromeClient
    }

    override fun onBackPressed() {
        // Back steps through the WebView history first and closes the activity only when there is
        // no earlier page.
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        webView.destroy()
        // Unregistering stops the receiver from calling onHomeKeyPressed on a destroyed activity.
        HomeKeyPressReceiver.removeListener(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        LogUtil2.debug(TAG, "onActivityResult requestCode=" + requestCode
            + " resultCode=" + resultCode + " mWebChromeClient=" + webChromeClient)
        // Results are forwarded only after initWebView has created the chrome client.
        if (webChromeClient != null) {
            webChromeClient!!.onActivityResult(requestCode, resultCode, data)
        }
    }

    companion object {
        private const val TAG = "CM.FeedbackActivity"
    }

    override fun onHomeKeyPressed() {
        // The dialog is dismissed before finish so it does not outlive its activity window.
        errorDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
        finish()
    }
}
