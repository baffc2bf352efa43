package com.vivo.childrenmode.net

import android.util.Base64
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * A page client that, once a page has loaded, adds the style sheet [cssName] of the app's assets
 * to it, and then calls [onStyleLoaded]: a screen shows the page only from then on.
 */
abstract class CssInjectWebViewClient(private val cssName: String) : WebViewClient() {

    abstract fun onStyleLoaded()

    override fun onPageFinished(view: WebView, url: String?) {
        super.onPageFinished(view, url)
        val css = view.context.assets.open(cssName).use { Base64.encodeToString(it.readBytes(), Base64.NO_WRAP) }
        val script = "(function(){var s=document.createElement('style');" +
                "s.innerHTML=decodeURIComponent(escape(window.atob('$css')));" +
                "document.head.appendChild(s);})()"
        view.evaluateJavascript(script) { onStyleLoaded() }
    }
}
