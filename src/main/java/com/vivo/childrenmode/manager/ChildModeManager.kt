package com.vivo.childrenmode.manager

import android.content.Context

/**
 * Makes the running app take up child data that was written under it (a restored backup): the
 * settings and the child's profile are read again and the app list and desktop are loaded again.
 */
class ChildModeManager private constructor() {

    fun refresh() {
        SettingsManager.instance.reload()
        UserInfoManager.getInstance().reload()
        AppListManager.getInstance().loadAppList()
    }

    companion object {
        private val sInstance = ChildModeManager()

        @JvmStatic
        fun getInstance(context: Context): ChildModeManager? = sInstance
    }
}
