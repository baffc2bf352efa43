/*
 * Shows one story as a web page, chosen by the storyId and categoryName extras from the starting
 * intent. onCreate sets up the title bar and WebView, then asks CategoryPresenter to load the
 * story. The CategoryView callback loadContent takes the story URL and loads it into the WebView.
 * Three views take turns on screen: the loading view, the error layout and the WebView.
 * StoryWebViewClient makes the WebView visible only after onStyleLoaded fires, and switches to the
 * error layout when a load fails.
 */
package com.vivo.childrenmode.ui.activity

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
import com.vivo.app.VivoBaseActivity
import com.vivo.childrenmode.R
import com.vivo.childrenmode.bean.ChildActivityCategoryBean
import com.vivo.childrenmode.bean.StoriesBean
import com.vivo.childrenmode.common.report.tracker.ExposureTracker
import com.vivo.childrenmode.contract.CategoryContract
import com.vivo.childrenmode.net.CssInjectWebViewClient
import com.vivo.childrenmode.presenter.CategoryPresenter
import com.vivo.childrenmode.ui.view.NetErrorView
import com.vivo.childrenmode.util.LogUtil2
import com.vivo.common.BbkTitleView
import kotlinx.android.synthetic.main.layout_web.*

class StoryDetailActivity : VivoBaseActivity(), CategoryContract.CategoryView {

    val tag = "StoryDetailActivity"
    private val presenter = CategoryPresenter(this, this)

    // Reassigned in onCreate; if the intent has no storyId extra, the value becomes 0, not -1.
    private var storyId: Long = -1

    private lateinit var categoryName: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogUtil2.debug(tag, "onCreate")
        setContentView(R.layout.layout_web)
        storyId = intent.getLongExtra("storyId", 0)
        // The intent must carry categoryName, or the non-null assertion throws here.
        categoryName = intent.getStringExtra("categoryName")!!
        setupTitleBar()
        setupWebView()
        // Tapping the error layout retries the load for the same storyId.
        findViewById<NetErrorView>(R.id.mErrorLayout).setOnClickListener { loadStory() }
        ExposureTracker.getInstance().reportStoryOpen(categoryName, storyId.toString())
    }

    //设置TitleBar
    private fun setupTitleBar() {
        showTitleLeftButton()
        setTitleLeftButtonIcon(BbkTitleView.TITLE_BTN_BACK)
        setTitle(R.string.detail)
        setTitleLeftButtonClickListener { finish() }
    }

    private fun setupWebView() {
        mWebView.settings.javaScriptEnabled = true
        mWebView.settings.savePassword = false
        mWebView.settings.textZoom = 100

        mWebView.webViewClient = StoryWebViewClient()

        //禁止长按监听
        mWebView.isLongClickable = true
        // Long-clickable stays true so the WebView receives long presses, but the listener returns
        // true, which stops the WebView's own long-press action.
        mWebView.setOnLongClickListener(ConsumeLongClickListener)

        // The loading view is shown before the first request, so the WebView stays hidden until
        // its style is ready.
        showLoadingViews()

        loadStory()
    }

    //内容页显示
    private fun showContentViews() {
        mWebView.visibility = View.VISIBLE
        mErrorLayout.visibility = View.GONE
        mLoadingView.visibility = View.GONE
    }

    private fun showLoadingViews() {
        mWebView.visibility = View.GONE
        mErrorLayout.visibility = View.GONE
        mLoadingView.visibility = View.VISIBLE
        mLoadingView.setLoadingText(resources.getString(R.string.checkupgrade_tips))
    }

    //错误页显示
    override fun showError() {
        mWebView?.visibility = View.GONE
        mErrorLayout?.visibility = View.VISIBLE
        mLoadingView?.visibility = View.GONE
    }

    //重新加载
    private fun loadStory() {
        presenter.loadStory(storyId)
        showError()
        showLoadingViews()
    }

    override fun onDestroy() {
        super.onDestroy()
        mWebView.destroy()
    }

    // Steps back through the WebView's own history first; the activity closes only when no earlier
    // page is left.
    override fun onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCategoriesLoaded(list: List<ChildActivityCategoryBean>?) {
        TODO("not implemented")
    }

    override fun onStoryLoaded(story: StoriesBean?) {
        TODO("not implemented")
    }


    // An empty URL goes straight to the error page; otherwise the loading view covers the WebView
    // until onStyleLoaded.
    override fun loadContent(url: String) {
        LogUtil2.debug(tag, " loadStoryContent ")
        if (TextUtils.isEmpty(url)) {
            showError()
        } else {
            showLoadingViews()
            mWebView.loadUrl(url)
        }
    }

    // The parent client is given "story_bg.css" and calls onStyleLoaded; this is the only place
    // the content view is shown.
    private inner class StoryWebViewClient : CssInjectWebViewClient("story_bg.css") {
        override fun onStyleLoaded() {
            LogUtil2.debug(tag, "onStyleLoadSuccess")
            showContentViews()
        }

        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest?): Boolean {
            LogUtil2.debug(tag, "shouldOverrideUrlLoading")
            // http and https links load in this same WebView; for any other scheme the method
            // returns true, so the WebView opens nothing.
            if (TextUtils.equals(request?.url?.scheme, "http") || TextUtils.equals(request?.url?.scheme, "https")) {
                mWebView.loadUrl(request?.url.toString())
                return false
            }
            return true
        }

        override fun onReceivedError(view: WebView, request: WebResourceRequest?, error: WebResourceError?) {
            LogUtil2.debug(tag, "onReceivedError")
            super.onReceivedError(view, request, error)
            // Only failures of the main page switch to the error view; failed subresources such as
            // images are ignored.
            if (request != null && request.isForMainFrame) {
                showError()
            }
        }

        override fun onReceivedHttpError(view: WebView, request: WebResourceRequest?, errorResponse: WebResourceResponse) {
            LogUtil2.debug(tag, "onReceivedHttpError")
            super.onReceivedHttpError(view, request, errorResponse)
            // Of all HTTP error statuses, only 403 shows the error page; a 404 or 500 leaves the
            // WebView state as it is.
            if (errorResponse.statusCode == 403) {
                showError()
            }
        }

        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler?, error: SslError?) {
            LogUtil2.debug(tag, "onReceivedSslError")
            super.onReceivedSslError(view, handler, error)
        }

        override fun onReceivedClientCertRequest(view: WebView, request: ClientCertRequest?) {
            LogUtil2.debug(tag, "onReceivedClientCertRequest")
            super.onReceivedClientCertRequest(view, request)
        }

        override fun onReceivedHttpAuthRequest(view: WebView, handler: HttpAuthHandler?, host: String?, realm: String?) {
            LogUtil2.debug(tag, "onReceivedHttpAuthRequest")
            super.onReceivedHttpAuthRequest(view, handler, host, realm)
        }
    }
}
