package com.vivo.childrenmode.common.deeplink.info

import android.net.Uri

/** A link to a tab of the home tab's series ([getTabIndex]; -1 the only page). */
class SeriesDeepLinkInfo(uri: Uri?, private val tabIndex: Int) : DeepLinkInfo(-1, 1, uri) {
    fun getTabIndex(): Int = tabIndex
}
