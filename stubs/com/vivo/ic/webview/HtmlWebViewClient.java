package com.vivo.ic.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;

/**
 * Stand-in for the web SDK's page client (com.vivo.ic.webview.HtmlWebViewClient). It gives the page
 * the app's bridge (buildJsInterface) as the JavaScript object AppBridge, and the device and the
 * signed-in account as AppAccount (getOpenId, getToken, isLogin, ...); each page gets the cookies
 * getValueForCookies makes.
 */
public abstract class HtmlWebViewClient extends WebViewClient {
    protected final Context mContext;

    public HtmlWebViewClient(Context context, CommonWebView webView, CommonWebView bridgeHost) {
        mContext = context;
        bridgeHost.addJavascriptInterface(buildJsInterface(), "AppBridge");
        bridgeHost.addJavascriptInterface(new Object() {
            @JavascriptInterface public String getOpenId() { return HtmlWebViewClient.this.getOpenId(); }
            @JavascriptInterface public String getToken() { return HtmlWebViewClient.this.getToken(); }
            @JavascriptInterface public boolean isLogin() { return HtmlWebViewClient.this.isLogin(); }
            @JavascriptInterface public String getUserName() { return HtmlWebViewClient.this.getUserName(); }
            @JavascriptInterface public String getImei() { return HtmlWebViewClient.this.getImei(); }
            @JavascriptInterface public String getUfsid() { return HtmlWebViewClient.this.getUfsid(); }
            @JavascriptInterface public String getElapsedtime() { return HtmlWebViewClient.this.getElapsedtime(); }
        }, "AppAccount");
    }

    public abstract CommonJsBridge buildJsInterface();

    public abstract String getOpenId();

    /** Cookies for the page, as "name=value" pairs separated by "; ". */
    public abstract String getValueForCookies(HashMap<String, String> hashMap);

    public abstract String getToken();

    public abstract String getElapsedtime();

    public abstract String getUfsid();

    public abstract String getUserName();

    public abstract String getImei();

    public abstract boolean isLogin();

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        for (String cookie : getValueForCookies(new HashMap<>()).split("; ")) {
            if (!cookie.isEmpty()) {
                CookieManager.getInstance().setCookie(url, cookie);
            }
        }
    }
}
