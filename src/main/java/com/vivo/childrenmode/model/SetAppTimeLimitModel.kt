/*
 * Reads and commits per-app time limits through the shared MainModel, so its changes go to the app
 * list that other screens use.
 */
package com.vivo.childrenmode.model

import android.content.Context
import com.vivo.childrenmode.bean.AppInfoBean
import com.vivo.childrenmode.contract.AppTimeLimitContract

class SetAppTimeLimitModel(context: Context?) : BaseModel(context!!), AppTimeLimitContract.Model {

    override fun getAppInfo(pkgName: String?): AppInfoBean {
        // This throws if the app list is not loaded or getAddible returns null for the package.
        return MainModel.getInstance().appList!!.getAddible(pkgName)!!
    }

    override fun setAppTimeLimit(info: AppInfoBean) {
        MainModel.getInstance().commitAppTimeLimit(info)
    }
}
