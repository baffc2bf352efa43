package com.vivo.childrenmode.common.deeplink.info

import android.net.Uri

/** A link to a tab of the home tab's series ([getTabIndex]; -1 the only page); no purpose (0) of the home's. */
class SeriesDeepLinkInfo(uri: Uri?, private val tabIndex: Int) : DeepLinkInfo(0, 1, uri) {
    fun getTabIndex(): Int = tabIndex
}
