package com.vivo.childrenmode.net

import com.vivo.childrenmode.ChildrenModeAppLication
import com.vivo.childrenmode.R

/**
 * The app store's requests and actions.
 */
object AppActionHelper {

    /** The app-store configuration the server serves this app (a setting). */
    @JvmStatic
    fun getConfigId(): Int = ChildrenModeAppLication.getInstance().resources.getInteger(R.integer.app_store_config_id)
}
