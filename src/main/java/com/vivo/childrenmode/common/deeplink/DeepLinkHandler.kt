package com.vivo.childrenmode.common.deeplink

import android.content.ActivityNotFoundException
import android.content.Intent
import com.vivo.childrenmode.ChildrenModeAppLication
import com.vivo.childrenmode.common.deeplink.info.DeepLinkInfo

/** Opens the page a link names (its uri) and answers the link with "1", or "5" when none opens. */
object DeepLinkHandler {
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
}
