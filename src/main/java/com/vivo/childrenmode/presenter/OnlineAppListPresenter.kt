/*
 * getApps marks each available app as selected when its package is among MainModel's online study
 * apps. onAppToggled records every change keyed by package, so an app toggled twice keeps only its
 * last state. commit hands all recorded changes to the model in one call.
 */
package com.vivo.childrenmode.presenter

import android.content.Context
import com.vivo.childrenmode.bean.AppInfoBean
import com.vivo.childrenmode.contract.OnlineAppListContract
import com.vivo.childrenmode.model.MainModel
import com.vivo.childrenmode.model.OnlineAppListModel

/** Marks the child's apps that are in the online classroom and saves the parent's changes. */
class OnlineAppListPresenter(context: Context, view: OnlineAppListContract.View) : OnlineAppListContract.Presenter {
    private val model: OnlineAppListContract.Model = OnlineAppListModel(context)
    private val modifiedApps = HashMap<String, AppInfoBean>()

    init {
        view.setPresenter(this)
    }

    override fun getApps(): List<AppInfoBean> {
        val online = MainModel.getInstance().onlineStudyAppList.map { it.packageName }
        return model.getAvailableApps().onEach { it.setOnlineIsSelected(it.packageName in online) }
    }

    override fun onAppToggled(app: AppInfoBean, selected: Boolean) {
        app.setOnlineIsSelected(selected)
        modifiedApps[app.packageName] = app
    }

    override fun commit() {
        if (modifiedApps.isNotEmpty()) {
            model.commitOnlineAppList(modifiedApps)
            // Clearing stops the next commit from sending the same changes again.
            modifiedApps.clear()
        }
    }
}
