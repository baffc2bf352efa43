/*
 * Answers the online app list contract by forwarding every read and write to the shared MainModel
 * instance, so all users of it see the same app lists. A null context throws at construction.
 */
package com.vivo.childrenmode.model

import android.content.Context

import com.vivo.childrenmode.bean.AppInfoBean
import com.vivo.childrenmode.contract.OnlineAppListContract

class OnlineAppListModel(context: Context?) : BaseModel(context!!), OnlineAppListContract.Model {
    override fun getAvailableApps(): ArrayList<AppInfoBean> {
        return MainModel.getInstance().availableApps
    }

    override fun getAddibleApps(): ArrayList<AppInfoBean> {
        return MainModel.getInstance().addibleApps
    }

    /**
     * commitAvailableAppList, commitOnlineAppList and saveAvailableAppList each pass the map of
     * changed apps as is to their MainModel counterpart.
     */
    override fun commitAvailableAppList(modifiedApps: HashMap<String, AppInfoBean>) {
        MainModel.getInstance().commitAvailableAppList(modifiedApps)
    }

    override fun commitOnlineAppList(modifiedApps: HashMap<String, AppInfoBean>) {
        MainModel.getInstance().commitOnlineApplist(modifiedApps)
    }

    override fun saveAvailableAppList(modifiedApps: HashMap<String, AppInfoBean>) {
        MainModel.getInstance().saveAvailableAppList(modifiedApps)
    }

    companion object {
        private const val TAG = "ChildrenMode.AppListModel"
    }
}
