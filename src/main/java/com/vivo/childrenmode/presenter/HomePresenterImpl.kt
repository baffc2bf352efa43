package com.vivo.childrenmode.presenter

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import com.vivo.childrenmode.ChildrenModeAppLication
import com.vivo.childrenmode.bean.AppListBean
import com.vivo.childrenmode.contract.HomeContract
import com.vivo.childrenmode.manager.AppInstallManager
import com.vivo.childrenmode.manager.AppListManager
import com.vivo.childrenmode.model.MainModel
import com.vivo.childrenmode.model.PreferenceModel
import com.vivo.childrenmode.util.LogUtil2

/**
 * Loads the child desktop: the app list goes into MainModel, which hands the screens, the items
 * and the folders to the desktop's request handlers. After a load it offers the upgrade notice
 * when the server listed a newer version, else the app store tips. An allowed app that goes away
 * brings the "app deleted" notice.
 */
class HomePresenterImpl(private var view: HomeContract.HomeView?) : HomeContract.HomePresenter,
        AppInstallManager.AppListListener, AppInstallManager.AppStoreListener {

    init {
        AppInstallManager.getInstance().addAppListListener(this)
        AppInstallManager.getInstance().addAppStoreListener(this)
    }

    override fun openApp(packageName: String?) {
        if (packageName.isNullOrEmpty()) {
            return
        }
        // Only an app the parent allowed is opened.
        val appList = MainModel.getInstance().appList
        if (appList == null || !appList.isAvailable(packageName)) {
            LogUtil2.w(TAG, "openApp $packageName is not available in child mode")
            return
        }
        val context = ChildrenModeAppLication.getInstance()
        val intent = context.packageManager.getLaunchIntentForPackage(packageName)
        if (intent == null) {
            LogUtil2.w(TAG, "openApp $packageName has no launcher activity")
            return
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    override fun loadHome() {
        LogUtil2.d(TAG, "loadHome")
        AppListManager.getInstance().loadAppList()
    }

    override fun reload() {
        loadHome()
    }

    override fun release() {
        AppInstallManager.getInstance().removeAppListListener(this)
        AppInstallManager.getInstance().removeAppStoreListener(this)
        view = null
    }

    override fun onAppListLoaded(appList: AppListBean) {
        val v = view ?: return
        MainModel.getInstance().sendWorkSpaceDataChangeRequest()
        if (hasNewerVersion()) {
            if (!v.isUpgradeDialogShowing()) {
                v.showUpgradeDialog()
            }
        } else {
            v.showAppStoreTips()
        }
    }

    override fun onAppInstalled(pkgName: String?) {
    }

    /** An app the child had on the desktop is gone: the child is told, and the desktop reloads after. */
    override fun onAppUninstalled(pkgName: String?) {
        val appList = MainModel.getInstance().appList ?: return
        if (view != null && appList.isAvailable(pkgName)) {
            view!!.showDeleteAppDialog()
        }
    }

    /** The upgrade check stores the version code the server lists; it is newer than this one. */
    private fun hasNewerVersion(): Boolean {
        val listed = PreferenceModel.getInstance().getUpGradeCode()
        if (listed < 0) {
            return false
        }
        val context = ChildrenModeAppLication.getInstance()
        return try {
            val info = context.packageManager.getPackageInfo(context.packageName, 0)
            val current = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) info.longVersionCode else info.versionCode.toLong()
            listed > current
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    companion object {
        private const val TAG = "ChildrenMode.HomePresenterImpl"
    }
}
