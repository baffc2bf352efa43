package com.vivo.childrenmode.contract

import com.vivo.childrenmode.bean.AppListBean
import com.vivo.childrenmode.bean.OnlineStudyAppBean

/**
 * The online classroom: the study apps the parent chose, shown as a grid for the child to open.
 */
interface OnLineClassRoomContract {
    interface Model {
        fun getAppLists(): AppListBean
    }

    interface View2 : BaseView<Presenter> {
        /** The app list the apps' icons and names are read from. */
        fun onAppListLoaded(appList: AppListBean)

        /** The classroom's apps; called off the main thread. */
        fun onGetData(onlineStudyAppList: ArrayList<OnlineStudyAppBean>)
    }

    interface Presenter : BasePresenter {
        fun onAppListReady()

        fun loadOnlineStudyApps()

        /** The app is gone from the app list: it leaves the classroom. */
        fun removeOnlineStudyApp(pkgName: String)

        fun openManageApps()

        fun startCast()
    }
}
