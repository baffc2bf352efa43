package com.vivo.childrenmode.ui.view.responsibilitychain.request

import com.vivo.childrenmode.bean.ItemInfoBean
import com.vivo.childrenmode.bean.ScreenInfoBean

/**
 * Carries desktop data to the handlers: the screens (or none) and the items to bind. MainModel
 * sends code 3 with all screens and desktop items, and code 10 with the items to place for the
 * first time.
 */
class ModuleRequest(requestCode: Int, modules: Module) : Request(requestCode, modules) {
    var screens: ArrayList<ScreenInfoBean>? = null
        private set
    var items: ArrayList<ItemInfoBean> = ArrayList()
        private set

    /**
     * The lists are copied: MainModel empties its list of items to place right after sending, and
     * a handler may bind later.
     */
    fun setItems(screens: ArrayList<ScreenInfoBean>?, items: ArrayList<ItemInfoBean>) {
        this.screens = if (screens == null) null else ArrayList(screens)
        this.items = ArrayList(items)
    }
}
