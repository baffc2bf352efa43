package com.vivo.childrenmode.common.deeplink.info

import android.net.Uri

/**
 * A link that opens the app at a place: what it asks for ([purpose]: -1 the scan, 4 the desktop
 * tile's tip, 6 a page to open, 7 the parent's entry; [getType] 1 a tab of series) and the code
 * the app answers it with ("1" done, "4" the child's age is not chosen yet, "5" not possible).
 */
open class DeepLinkInfo(val purpose: Int, private val type: Int, val uri: Uri?) {
    var result: String? = null
        private set

    fun getType(): Int = type

    fun setResultCode(code: String) {
        result = code
    }
}
