package com.vivo.childrenmode.manager.provider

import android.net.Uri
import com.vivo.childrenmode.manager.ProviderContract

/** The uri changes of the home content are told on, so screens showing it reload it. */
object ContentUrl {
    fun getRefreshContentUri(): Uri = Uri.parse("content://${ProviderContract.AUTHORITY}/refresh_content")
}
