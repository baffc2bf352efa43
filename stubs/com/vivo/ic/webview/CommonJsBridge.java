package com.vivo.ic.webview;

import android.webkit.JavascriptInterface;

/**
 * Stand-in for the web SDK's JavaScript bridge (com.vivo.ic.webview.CommonJsBridge): the page calls
 * AppBridge.invoke(name, callBack, data), which runs the app's handler of that name.
 */
public abstract class CommonJsBridge {
    public abstract void login(String callBack, String data);

    public abstract void share(String callBack, String data);

    public abstract void webViewFull(String data, String callBack);

    @JavascriptInterface
    public final void invoke(String name, String callBack, String data) {
        if ("login".equals(name)) {
            login(callBack, data);
        } else if ("share".equals(name)) {
            share(callBack, data);
        } else if ("webViewFull".equals(name)) {
            webViewFull(data, callBack);
        }
    }
}
