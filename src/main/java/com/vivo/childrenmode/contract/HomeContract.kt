package com.vivo.childrenmode.contract

import com.vivo.childrenmode.bean.AppInfoBean
import com.vivo.childrenmode.ui.activity.view.AppIcon

/**
 * The child desktop's screen and the presenter that loads it: the app list, the apps it opens,
 * and the notices over it (upgrade, a deleted app, the app store tips).
 */
interface HomeContract {

    interface HomeView {
        fun getPresenter(): HomePresenter?

        fun isUpgradeDialogShowing(): Boolean

        fun showUpgradeDialog()

        fun showDeleteAppDialog()

        fun showAppStoreTips()

        /** [scrollState] 1 and 2 are a scroll under way (dragged or settling); 0 is at rest. */
        fun onScrollStateChanged(scrollState: Int)
    }

    interface HomePresenter {
        /** Opens the app of [packageName] if the child may use it; null does nothing. */
        fun openApp(packageName: String?)

        /** Reads the app list and hands the desktop its data. */
        fun loadHome()

        /** Loads again, for changes made while the desktop was away. */
        fun reload()

        fun release()
    }

    /** The presenter behind the older grid of app icons (PageGridView). */
    interface Presenter : ModelCallback.Presenter {
        fun bindIcon(icon: AppIcon, bean: AppInfoBean)
    }
}
