package com.vivo.childrenmode.contract

import com.vivo.childrenmode.bean.AppInfoBean
import java.util.ArrayList
import java.util.HashMap

/**
 * The parent's app list (AvailableAppListActivity): which installed apps the child may use, and
 * each allowed app's daily time.
 */
interface ListContract {

    interface View : BaseView<AppListPresenter> {
        fun showApps(apps: ArrayList<AppInfoBean>)
    }

    interface AppListPresenter : BasePresenter {
        /** Shows every app a parent may allow, the allowed ones checked. */
        fun loadApps()

        /** Allows or takes away [info]; kept until [commit]. */
        fun toggleApp(info: AppInfoBean)

        /** Opens the daily time of [info]. */
        fun editTimeLimit(info: AppInfoBean)

        /** Stores the changes made since the last commit. */
        fun commit()
    }

    interface Model {
        fun getAvailableApps(): ArrayList<AppInfoBean>

        fun getAddibleApps(): ArrayList<AppInfoBean>

        fun commitAvailableAppList(modifiedApps: HashMap<String, AppInfoBean>)
    }
}
