package com.vivo.childrenmode.presenter

import android.content.Context
import android.content.Intent
import com.vivo.childrenmode.bean.AppInfoBean
import com.vivo.childrenmode.contract.ListContract
import com.vivo.childrenmode.manager.AppInstallManager
import com.vivo.childrenmode.model.AppListModel
import com.vivo.childrenmode.ui.activity.SetAppTimeLimitActivity

/**
 * The parent's app list: every app a parent may allow, the allowed ones checked. The apps tapped
 * are kept until commit, which hands them to MainModel (desktop and app-list table) and tells the
 * app-list listeners.
 */
class AvailableAppListPresenter(private val context: Context, private val view: ListContract.View) :
        ListContract.AppListPresenter {
    private val model = AppListModel(context)
    private val modifiedApps = HashMap<String, AppInfoBean>()

    override fun loadApps() {
        view.showApps(model.getAddibleApps())
    }

    override fun toggleApp(info: AppInfoBean) {
        info.isSelected = !info.isSelected
        modifiedApps[info.packageName] = info
        loadApps()
    }

    override fun editTimeLimit(info: AppInfoBean) {
        context.startActivity(Intent(context, SetAppTimeLimitActivity::class.java).putExtra("edit_app", info.packageName))
    }

    override fun commit() {
        if (modifiedApps.isEmpty()) {
            return
        }
        model.commitAvailableAppList(modifiedApps)
        model.saveAvailableAppList(modifiedApps)
        modifiedApps.clear()
        AppInstallManager.getInstance().notifyAppListUpdated()
    }
}
