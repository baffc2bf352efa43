package com.vivo.childrenmode.manager

import com.vivo.childrenmode.ChildrenModeAppLication
import com.vivo.childrenmode.bean.AppInfoBean
import com.vivo.childrenmode.bean.FolderInfoBean
import com.vivo.childrenmode.bean.ItemInfoBean
import com.vivo.childrenmode.model.MainModel
import com.vivo.childrenmode.ui.view.responsibilitychain.request.AppRemoveRequest
import com.vivo.childrenmode.ui.view.responsibilitychain.request.Request
import com.vivo.childrenmode.util.LogUtil2
import com.vivo.childrenmode.util.ThreadUtils

/**
 * Keeps the apps of MainModel's app list in step with the package broadcasts: an installed
 * launcher app becomes addible, an uninstalled one leaves the list and the desktop. Before the
 * first load there is no list; the load then reads PackageManager itself.
 */
class AppInfoManager private constructor() {

    /** The app's entry in the list: the available one, else the addible one. */
    fun getAppInfo(packageName: String?): AppInfoBean? {
        val appList = MainModel.getInstance().appList ?: return null
        return appList.getAvailable(packageName) ?: appList.getAddible(packageName)
    }

    /** A new package with a launcher activity joins the addible apps, unless black-listed. */
    fun addApp(packageName: String) {
        val appList = MainModel.getInstance().appList ?: return
        val resolveInfo = AppInstallManager.getInstance().installedPackages[packageName] ?: return
        if (appList.isBlack(packageName) || appList.getAddible(packageName) != null) {
            return
        }
        val app = AppInfoBean(packageName)
        app.mResolveInfo = resolveInfo
        app.className = resolveInfo.activityInfo.name
        app.appName = resolveInfo.loadLabel(ChildrenModeAppLication.getInstance().packageManager).toString()
        appList.addAddible(app)
        LogUtil2.i(TAG, "addApp $packageName")
        AppInstallManager.getInstance().notifyAppListUpdated()
    }

    /**
     * The package is gone: it leaves the available and addible apps, and its desktop icons go
     * through an AppRemoveRequest when the desktop is there, else straight out of the model.
     */
    fun removeApp(packageName: String) {
        val model = MainModel.getInstance()
        val appList = model.appList ?: return
        appList.removeAvailable(packageName)
        appList.removeAddible(packageName)

        val removed = ArrayList<ItemInfoBean>()
        for (item in model.desktopItems) {
            if (item is AppInfoBean && item.packageName == packageName) {
                removed.add(item)
            }
        }
        for (folder in model.folders) {
            for (item in folder.folderAppInfos) {
                if (item.packageName == packageName) {
                    removed.add(item)
                }
            }
        }
        LogUtil2.i(TAG, "removeApp $packageName desktop items=${removed.size}")
        if (removed.isNotEmpty()) {
            if (RequestDispatcher.getInstance().handlers!!.size > 0) {
                val request = AppRemoveRequest(16, Request.Module.ALL)
                request.setApps(removed)
                // The desktop's handlers change views: the request runs on the main thread.
                ThreadUtils.post(Runnable { RequestDispatcher.getInstance().dispatch(request) })
            } else {
                for (item in removed) {
                    model.desktopItems.remove(item)
                    model.occupiedItemsOnInit.remove(item)
                    for (folder: FolderInfoBean in model.folders) {
                        folder.directRemove(item)
                    }
                }
            }
        }
        AppInstallManager.getInstance().notifyAppListUpdated()
    }

    companion object {
        private const val TAG = "ChildrenMode.AppInfoManager"
        private val sInstance by lazy { AppInfoManager() }

        @JvmStatic
        fun getInstance(): AppInfoManager = sInstance
    }
}
