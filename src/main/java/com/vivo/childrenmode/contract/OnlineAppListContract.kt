package com.vivo.childrenmode.contract

import com.vivo.childrenmode.bean.AppInfoBean

/**
 * The online-study app list: the parent picks which of the child's apps the online classroom
 * shows.
 */
interface OnlineAppListContract {
    interface Model {
        fun getAvailableApps(): ArrayList<AppInfoBean>
        fun getAddibleApps(): ArrayList<AppInfoBean>
        fun commitAvailableAppList(modifiedApps: HashMap<String, AppInfoBean>)
        fun commitOnlineAppList(modifiedApps: HashMap<String, AppInfoBean>)
        fun saveAvailableAppList(modifiedApps: HashMap<String, AppInfoBean>)
    }

    interface View : BaseView<Presenter>

    interface Presenter : BasePresenter {
        /** The child's apps, each marked whether the online classroom shows it. */
        fun getApps(): List<AppInfoBean>

        fun onAppToggled(app: AppInfoBean, selected: Boolean)

        /** Saves the changed marks. */
        fun commit()
    }
}
