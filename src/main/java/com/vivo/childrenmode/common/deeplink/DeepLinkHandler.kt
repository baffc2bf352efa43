package com.vivo.childrenmode.common.deeplink

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import com.vivo.childrenmode.ChildrenModeAppLication
import com.vivo.childrenmode.common.deeplink.info.DeepLinkInfo
import com.vivo.childrenmode.util.LogUtil2

object DeepLinkHandler {
    /** Opens the page a link names (its uri) and answers the link with "1", or "5" when none opens. */
    fun launch(deepLinkInfo: DeepLinkInfo) {
        val app = ChildrenModeAppLication.getInstance()
        try {
            app.startActivity(Intent(Intent.ACTION_VIEW, deepLinkInfo.uri).setPackage(app.packageName)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            deepLinkInfo.setResultCode("1")
        } catch (e: ActivityNotFoundException) {
            deepLinkInfo.setResultCode("5")
        }
    }

    /**
     * Opens a link of the app's own scheme: childmodeop://application/open?pkg=<package> (an
     * online-classroom app, as MainModel writes them) starts that app; any other link is viewed.
     */
    fun openDeepLink(url: String) {
        val app = ChildrenModeAppLication.getInstance()
        val uri = Uri.parse(url)
        val intent = if (uri.host == "application" && uri.path == "/open") {
            app.packageManager.getLaunchIntentForPackage(uri.getQueryParameter("pkg") ?: "")
        } else {
            Intent(Intent.ACTION_VIEW, uri)
        }
        try {
            app.startActivity(intent?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) ?: return)
        } catch (e: ActivityNotFoundException) {
            LogUtil2.w("CM.DeepLinkHandler", "nothing opens $url")
        }
    }
}
