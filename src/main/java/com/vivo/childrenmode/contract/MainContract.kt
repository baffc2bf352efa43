package com.vivo.childrenmode.contract

import com.vivo.childrenmode.bean.AppInfoBean
import com.vivo.childrenmode.bean.ScreenInfoBean

/**
 * The child's home: the presenter behind the host activity's entries (leaving the desktop, the
 * account, the child's profile), and the desktop model it works on.
 */
interface MainContract {
    interface Presenter : BasePresenter {
        fun exitDesktop()
        fun openAccount()
        fun editRole()

        /** Whether one of these entries is under way (a link to the home waits until it is not). */
        fun isBusy(): Boolean = false

        /** Opens the entry a link to the home asked for. */
        fun openFromDeepLink() {}
    }

    /** The desktop model: the apps allowed in child mode, the screens, and the system settings child mode holds. */
    interface ModelCallback {
        val availableApps: ArrayList<AppInfoBean>

        fun loadAppInfos(): ArrayList<AppInfoBean>

        /** @return whether the screen was written */
        fun updateWorkspaceScreen(screen: ScreenInfoBean): Boolean

        fun setSystemChildrenModeFlag()

        fun clearSystemChildrenModeFlag()

        fun setChildrenModeDefaultLauncher()

        fun clearChildrenModeDefaultLauncher()

        /** Forgets the loaded desktop. */
        fun clear()
    }
}
