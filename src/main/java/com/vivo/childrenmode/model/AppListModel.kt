/*
 * Passes app-list requests straight to the shared MainModel instance, so this model holds no list
 * state of its own. The available and addible lists come from MainModel, and edits go back through
 * it, either by commit or by save.
 */
package com.vivo.childrenmode.model

import android.content.Context
import com.vivo.childrenmode.contract.ListContract
import com.vivo.childrenmode.bean.AppInfoBean
import java.util.ArrayList
import java.util.HashMap

/**
 * The `!!` makes construction throw NullPointerException when the context is null.
 */
class AppListModel(context: Context?) : BaseModel(context!!), ListContract.Model {

    override fun getAvailableApps(): ArrayList<AppInfoBean> {
        return MainModel.getInstance().availableApps
    }

    override fun getAddibleApps(): ArrayList<AppInfoBean> {
        return MainModel.getInstance().addibleApps
    }

    override fun commitAvailableAppList(modifiedApps: HashMap<String, AppInfoBean>) {
        MainModel.getInstance().commitAvailableAppList(modifiedApps)
    }

    fun saveAvailableAppList(modifiedApps: HashMap<String, AppInfoBean>) {
        MainModel.getInstance().saveAvailableAppList(modifiedApps)
    }

    companion object {
        private const val TAG = "ChildrenMode.AppListModel"
    }
}
