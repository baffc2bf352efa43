package com.vivo.childrenmode.ui.view.responsibilitychain.request

import com.vivo.childrenmode.bean.ItemInfoBean

/**
 * Asks the desktop to take apps off its pages and folders (MainModel sends code 16 for the apps
 * no longer allowed in child mode).
 */
class AppRemoveRequest(requestCode: Int, modules: Module) : Request(requestCode, modules) {
    var apps: ArrayList<ItemInfoBean> = ArrayList()
        private set

    fun setApps(apps: ArrayList<ItemInfoBean>) {
        this.apps = ArrayList(apps)
    }
}
