package com.vivo.ic.webview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Stand-in for the web SDK's chrome client (com.vivo.ic.webview.HtmlWebChromeClient): a page's file
 * input opens the system's file chooser; the activity hands its result back through onActivityResult.
 */
public class HtmlWebChromeClient extends WebChromeClient {
    private static final int REQUEST_FILE = 1001;
    private final Activity mActivity;
    private ValueCallback<Uri[]> mFileCallback;

    public HtmlWebChromeClient(Activity activity) {
        mActivity = activity;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams params) {
        mFileCallback = callback;
        mActivity.startActivityForResult(params.createIntent(), REQUEST_FILE);
        return true;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_FILE && mFileCallback != null) {
            mFileCallback.onReceiveValue(FileChooserParams.parseResult(resultCode, data));
            mFileCallback = null;
        }
    }
}
