/*
 * Gives the classroom contract the app list held by the shared MainModel, throwing if none is
 * loaded.
 */
package com.vivo.childrenmode.model

import android.content.Context

import com.vivo.childrenmode.bean.AppListBean
import com.vivo.childrenmode.contract.OnLineClassRoomContract

class OnLineClassRoomModel(context: Context?) : BaseModel(context!!), OnLineClassRoomContract.Model {
    override fun getAppLists(): AppListBean {
        return MainModel.getInstance().appList!!
    }
}
