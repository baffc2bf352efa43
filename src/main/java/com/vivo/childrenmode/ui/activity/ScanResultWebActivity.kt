/*
 * Shows a web page whose address arrives as the "url" query parameter of the launching intent's
 * data, inside a WebView with JavaScript enabled. The WebView client keeps http links in the same
 * view and swaps the page for an error text when a load fails, while the Chrome client drives the
 * progress bar and answers the page's file inputs. A file request is stored as a pending callback,
 * then passes a storage permission check and an image chooser that offers camera or gallery.
 * onActivityResult answers the callback. The camera output path is kept across recreation through
 * the saved instance state.
 */
package com.vivo.childrenmode.ui.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import android.view.View
import android.webkit.ClientCertRequest
import android.webkit.HttpAuthHandler
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.vivo.app.VivoBaseActivity
import com.vivo.childrenmode.R
import com.vivo.childrenmode.common.util.DeviceUtils
import com.vivo.childrenmode.util.LogUtil2 as LogUtil
import com.vivo.common.BbkTitleView

import java.io.File
import java.util.Arrays

class ScanResultWebActivity : VivoBaseActivity() {
    private var webView: WebView? = null
    private var textView: TextView? = null
    /**
     * Pending answer for a page's file input; onShowFileChooser sets it and onActivityResult
     * clears it after one delivery.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Path the camera app is asked to write to; it is saved in the instance state so that a result
     * arriving after the activity is recreated can still find the photo.
     */
    private var cameraFilePath: String? = null
    private var progressBar: ProgressBar? = null

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.scan_result_layout)
        initTitleBar()
        // Restores the camera path under the same key that onSaveInstanceState writes, before any
        // activity result can be delivered.
        if (savedInstanceState != null) cameraFilePath = savedInstanceState.getString("camera_file_path")

        progressBar = findViewById(R.id.progress_bar)
        webView = findViewById(R.id.web_view)
        textView = findViewById(R.id.text_view)
        webView?.settings?.javaScriptEnabled = true
        webView?.settings?.savePassword = false
        webView?.setWebChromeClient(ScanWebChromeClient())
        webView?.setWebViewClient(ScanWebViewClient())

        val intent = this.intent
        // Only the "url" query parameter of the data URI is used, already decoded by
        // getQueryParameter; with no data or an empty parameter nothing is loaded.
        val url = intent.data?.getQueryParameter("url")
        if (!TextUtils.isEmpty(url)) {
            val uri = Uri.parse(url)
            webView?.loadUrl(uri.toString())
            setErrorVisible(false)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (!TextUtils.isEmpty(cameraFilePath)) outState.putString("camera_file_path", cameraFilePath)
    }

    private fun initTitleBar() {
        showTitleLeftButton()
        setTitleLeftButtonIcon(BbkTitleView.TITLE_BTN_BACK)
        setTitleLeftButtonClickListener { finish() }
    }

    override fun onDestroy() {
        super.onDestroy()
        webView!!.destroy()
    }

    override fun onBackPressed() {
        // Back steps through the WebView history first and closes the activity only when no
        // earlier page remains.
        if (webView!!.canGoBack()) webView!!.goBack()
        else finish()
    }

    private inner class ScanWebViewClient : WebViewClient() {
        override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            // Each new load hides an earlier error text, so a retry that succeeds shows the page
            // again.
            setErrorVisible(false)
        }

        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            LogUtil.d("CM.ScanResultWebActivity", "shouldOverrideUrlLoading")
            val integratedUrl = request.url.toString()
            // The address must be longer than five characters and begin with "http", which covers
            // both http and https; any other scheme is left to the base class.
            if (integratedUrl.length > 5 && integratedUrl.startsWith("http")) {
                // Web links are loaded in this WebView, once
                webView?.loadUrl(integratedUrl)
                return true
            }
            return super.shouldOverrideUrlLoading(view, request)
        }

        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
            LogUtil.d("CM.ScanResultWebActivity", "onReceivedError")
            super.onReceivedError(view, request, error)
            // Any reported resource error switches the view to the error text, and only the next
            // onPageStarted switches it back.
            setErrorVisible(true)
        }

        override fun onReceivedHttpError(view: WebView, request: WebResourceRequest, errorResponse: WebResourceResponse) {
            LogUtil.d("CM.ScanResultWebActivity", "onReceivedHttpError")
            // Logged only; the base class decides the outcome, and the same holds for the SSL,
            // client certificate and auth callbacks below.
            super.onReceivedHttpError(view, request, errorResponse)
        }

        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
            LogUtil.d("CM.ScanResultWebActivity", "onReceivedSslError")
            super.onReceivedSslError(view, handler, error)
        }

        override fun onReceivedClientCertRequest(view: WebView, request: ClientCertRequest) {
            LogUtil.d("CM.ScanResultWebActivity", "onReceivedClientCertRequest")
            super.onReceivedClientCertRequest(view, request)
        }

        override fun onReceivedHttpAuthRequest(view: WebView, handler: HttpAuthHandler, host: String, realm: String) {
            LogUtil.d("CM.ScanResultWebActivity", "onReceivedHttpAuthRequest")
            super.onReceivedHttpAuthRequest(view, handler, host, realm)
        }
    }

    /**
     * Returns true only when the permission is already held and the chooser was opened; otherwise
     * it asks with request code 9999, and onRequestPermissionsResult opens the chooser once access
     * is granted.
     */
    private fun ensureStoragePermission(): Boolean {
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE")
            == PackageManager.PERMISSION_GRANTED
        ) {
            openImageChooser()
            return true
        }
        ActivityCompat.requestPermissions(this, arrayOf("android.permission.WRITE_EXTERNAL_STORAGE"), 9999)
        return false
    }

    private fun openImageChooser() {
        val chooserIntent = Intent(Intent.ACTION_CHOOSER)

        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        takePictureIntent.flags = (Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        // Photos go to a browser-photos folder under the public DCIM directory; if that folder
        // cannot be created, no chooser is started.
        val dir =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
        val fpf = dir.absolutePath + File.separator + "browser-photos"
        val fp1 = File(fpf)
        if (!fp1.exists()) {
            if (!fp1.mkdirs()) return
        }
        // The file name is the current time in milliseconds, so a time of 1234 gives 1234.jpg
        // inside that folder.
        val fp = fp1.absolutePath + File.separator + System.currentTimeMillis() + ".jpg"
        // Recorded before launch so that onActivityResult can check whether the camera wrote this
        // file.
        cameraFilePath = fp
        val photoFile = File(fp)
        takePictureIntent.putExtra(
            MediaStore.EXTRA_OUTPUT,
            Uri.fromFile(photoFile)
        )
        // Camera capture is added as an extra choice, while the gallery pick set below is the
        // chooser's main intent.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(takePictureIntent))

        val galleryIntent = Intent(Intent.ACTION_PICK, null)
        galleryIntent.setType("image/*")
        chooserIntent.putExtra(Intent.EXTRA_INTENT, galleryIntent)

        LogUtil.d("CM.ScanResultWebActivity", "openImageChooserActivity")
        // Request code 10000 is the only one that onActivityResult handles.
        startActivityForResult(chooserIntent, 10000)
    }

    private inner class ScanWebChromeClient : WebChromeClient() {
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            // At 100 the bar is hidden; any lower value shows it filled to that value, so 40 shows
            // a bar at 40.
            if (newProgress == 100) {
                progressBar!!.visibility = View.GONE
            } else {
                progressBar!!.visibility = View.VISIBLE
                progressBar!!.progress = newProgress
            }
        }

        override fun onShowFileChooser(
            webView: WebView,
            filePathCallback: ValueCallback<Array<Uri>>,
            fileChooserParams: FileChooserParams
        ): Boolean {
            LogUtil.d("CM.ScanResultWebActivity", "onShowFileChooser")
            // Stores the callback on the activity, replacing any earlier one, until
            // onActivityResult delivers a result.
            this@ScanResultWebActivity.filePathCallback = filePathCallback
            // The returned value tells the WebView whether a chooser is being shown for this
            // request.
            return ensureStoragePermission()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>,
        grantResults: IntArray
    ) {
        if (requestCode == 9999) {
            // An empty result array does nothing; a denial shows a toast, and a grant opens the
            // chooser.
            if (grantResults.isNotEmpty() && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, R.string.no_storage_permission, Toast.LENGTH_SHORT).show()
            } else if (grantResults.isNotEmpty()) {
                openImageChooser()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        LogUtil.d("CM.ScanResultWebActivity", "onActivityResult is done intent = $intent")
        if (requestCode != 10000) {
            return
        }
        var results: Array<Uri>? = null
        var result: Uri? = null
        // The gallery URI in the returned intent is taken first when the result is OK.
        if (intent != null && resultCode == RESULT_OK) {
            result = intent.data
        }
        if (resultCode == RESULT_OK) {
            val file = File(cameraFilePath)
            val fileUri = file.exists()
            // A file at the camera path overrides the gallery URI, so a photo that the camera
            // wrote wins.
            if (fileUri) {
                result = Uri.fromFile(file)
            }
            if (result != null) {
                LogUtil.d("CM.ScanResultWebActivity", "onActivityResult is done result = $result")
                results = arrayOf(result)
            }
        }
        // The result is delivered once and then cleared; results stays null on cancel or when
        // nothing was found, which reports no file to the page.
        if (filePathCallback != null) {
            LogUtil.d("CM.ScanResultWebActivity", "onActivityResult is done results = " + Arrays.toString(results))
            filePathCallback!!.onReceiveValue(results)
            filePathCallback = null
        }
    }

    // Shows the error text instead of the WebView when isError is true.
    private fun setErrorVisible(isError: Boolean) {
        if (webView != null) webView!!.visibility = if (isError) View.GONE else View.VISIBLE

        if (textView != null) textView!!.visibility = if (isError) View.VISIBLE else View.GONE
    }

    companion object {
        /** Opens the page of the scanned link [activity] was given: its intent's data, holding the link as "url". */
        fun start(activity: Activity) {
            // Forwards the caller's own intent data unchanged, so the url parameter reaches
            // onCreate.
            activity.startActivity(Intent(activity, ScanResultWebActivity::class.java).setData(activity.intent.data))
        }

        fun clearCacheIfEnabled(context: Context) {
            // Clears the cache only when DeviceUtils reports that clearing is enabled.
            if (DeviceUtils.isCacheClearEnabled()) {
                DeviceUtils.clearCache(context)
            }
        }
    }
}
