/*
 * Connects a vivo v5 WebView page to native code. setWebview turns on JavaScript and registers
 * this object under the name reportCommand; page scripts then call invokeLocal to run a local
 * command or processEvent to handle an event and get a string back. The same object serves as each
 * command's error callback: it logs, shows toasts in debug mode, or calls a JavaScript function by
 * name in the page. setWebview must be given a non-null view before any bridge call, because
 * invokeLocal, processEvent and the toasts read that view's context.
 */
package com.vivo.analytics.web;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.vivo.analytics.NoPorGuard;
import com.vivo.childrenmode.util.LogUtil2;
import com.vivo.analytics.util.DebugConfig;
import com.vivo.v5.webkit.WebView;


@NoPorGuard
public class V5WebJSManager implements BaseReportCommand.OnCommandExcuteCallback,JSInterface {

    private static final String COMMAND = "reportCommand";
    private WebView mWebview;
    private static final String TAG = "V5WebJSManager";

    /**
     * 设置WebView,设置JS拦截
     * @param webview webView
     */
    public void setWebview(WebView webview) {
        mWebview = webview;
        if (null != mWebview) {
            mWebview.getSettings().setJavaScriptEnabled(true);
            // Scripts in the page reach this object as reportCommand.
            mWebview.addJavascriptInterface(this,COMMAND);
        }
    }

    @JavascriptInterface
    @Override
    public void invokeLocal(String funName, String parameters) {
        LogUtil2.i(TAG,"invokeLocal() enter,---funName: "+funName);
        // A new invoker is made per call, and this manager is passed as the callback for errors.
        new LocalCommandInvoker().invoke(mWebview.getContext(),funName,parameters,this);
    }

    @JavascriptInterface
    @Override
    public String processEvent(String eventId, int eventType, boolean showLog, boolean testMode, String conventionData) {
        // The returned string goes straight back to the calling script.
        return EventProcessor.processEvent(mWebview.getContext(),eventId,eventType,showLog,testMode,conventionData);
    }

    @Override
    public void catchErrorByLocal() {
        LogUtil2.log(TAG,"catchErrorByLocal()");
        // Toasts appear only in debug mode; release builds only log.
        if (DebugConfig.isDebugMode) {
            Toast.makeText(mWebview.getContext(),"catch error by local !!!",Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void catchErrorByWeb(String funName) {
        LogUtil2.log(TAG,"catchErrorByWeb");
        // Builds a call with no arguments: for funName "onFail" it loads "javascript:onFail()". An
        // empty name, or a WebView that was never set, does nothing.
        if (!TextUtils.isEmpty(funName) && null != mWebview) {
            mWebview.loadUrl("javascript:" + funName + "()");
        }
    }

    @Override
    public void showWebErrorMsg(String reportCommand) {
        LogUtil2.log(TAG,"showWebErrorMsg");
        if (DebugConfig.isDebugMode) {
            Toast.makeText(mWebview.getContext(),"catch error by web!!"+reportCommand,Toast.LENGTH_SHORT).show();
        }
    }
}
