package com.vivo.childrenmode.manager

import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import com.vivo.childrenmode.ChildrenModeAppLication
import com.vivo.childrenmode.bean.AppListBean
import com.vivo.childrenmode.util.LogUtil2
import com.vivo.childrenmode.util.ThreadUtils
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * What is installed on the phone: the launcher activity of every package that has one (as
 * PackageManager reports MAIN/LAUNCHER), kept up to date by the package broadcasts, and the
 * listeners that hear about installs (the app store) and about the app list (AppListManager's
 * load). Every listener is called on the main thread.
 */
class AppInstallManager private constructor() {

    /** A screen that waits for the app list in MainModel. */
    interface AppListListener {
        /** The list in MainModel was loaded or changed. */
        fun onAppListUpdated() {}

        /** A load finished; [appList] is the list MainModel now holds. */
        fun onAppListLoaded(appList: AppListBean) {}

        /** A load failed; MainModel keeps what it had. */
        fun onAppListFailed() {}
    }

    /** The app store, told when a package comes or goes. */
    interface AppStoreListener {
        fun onAppInstalled(pkgName: String?)
        fun onAppUninstalled(pkgName: String?)
    }

    private val launcherApps = ConcurrentHashMap<String, ResolveInfo>()
    @Volatile
    private var loaded = false
    private val appListListeners = CopyOnWriteArrayList<AppListListener>()
    private val appStoreListeners = CopyOnWriteArrayList<AppStoreListener>()

    private val packageManager: PackageManager
        get() = ChildrenModeAppLication.getInstance().packageManager

    /**
     * Package name to its launcher activity, read from PackageManager on first use. A package with
     * several launcher activities keeps the first one PackageManager lists.
     */
    val installedPackages: Map<String, ResolveInfo>
        get() {
            if (!loaded) {
                reloadInstalledPackages()
            }
            return launcherApps
        }

    /** Reads every launcher activity from PackageManager again and returns the new map. */
    fun reloadInstalledPackages(): Map<String, ResolveInfo> {
        val found = HashMap<String, ResolveInfo>()
        for (info in packageManager.queryIntentActivities(launcherIntent(null), 0)) {
            val pkg = info.activityInfo?.packageName ?: continue
            if (!found.containsKey(pkg)) {
                found[pkg] = info
            }
        }
        launcherApps.keys.retainAll(found.keys)
        launcherApps.putAll(found)
        loaded = true
        LogUtil2.d(TAG, "launcher apps: ${found.size}")
        return launcherApps
    }

    /** The package is installed and has a launcher activity. */
    fun isPackageInstalled(pkgName: String): Boolean {
        return installedPackages.containsKey(pkgName)
    }

    /** The package is installed, whether or not it has a launcher activity. */
    fun isInstalled(pkgName: String): Boolean {
        return try {
            packageManager.getPackageInfo(pkgName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    fun onPackageAdded(packageName: String) {
        LogUtil2.i(TAG, "onPackageAdded $packageName")
        updateLauncherActivity(packageName)
        ThreadUtils.post(Runnable {
            for (listener in appStoreListeners) {
                listener.onAppInstalled(packageName)
            }
        })
    }

    fun onPackageRemoved(packageName: String) {
        LogUtil2.i(TAG, "onPackageRemoved $packageName")
        launcherApps.remove(packageName)
        ThreadUtils.post(Runnable {
            for (listener in appStoreListeners) {
                listener.onAppUninstalled(packageName)
            }
        })
    }

    /** A component of the package was enabled or disabled: its launcher activity is read again. */
    fun onPackageChanged(packageName: String?) {
        LogUtil2.i(TAG, "onPackageChanged $packageName")
        if (packageName != null) {
            updateLauncherActivity(packageName)
        }
    }

    private fun updateLauncherActivity(packageName: String) {
        val info = packageManager.queryIntentActivities(launcherIntent(packageName), 0).firstOrNull()
        if (info != null) {
            launcherApps[packageName] = info
        } else {
            launcherApps.remove(packageName)
        }
    }

    private fun launcherIntent(packageName: String?): Intent {
        val intent = Intent(Intent.ACTION_MAIN)
        intent.addCategory(Intent.CATEGORY_LAUNCHER)
        if (packageName != null) {
            intent.setPackage(packageName)
        }
        return intent
    }

    fun addAppListListener(listener: AppListListener) {
        appListListeners.addIfAbsent(listener)
    }

    fun removeAppListListener(listener: AppListListener) {
        appListListeners.remove(listener)
    }

    fun addAppStoreListener(listener: AppStoreListener) {
        appStoreListeners.addIfAbsent(listener)
    }

    fun removeAppStoreListener(listener: AppStoreListener) {
        appStoreListeners.remove(listener)
    }

    /** Tells the app-list listeners, on the main thread, that a load put [appList] into MainModel. */
    fun notifyAppListLoaded(appList: AppListBean) {
        ThreadUtils.post(Runnable {
            for (listener in appListListeners) {
                listener.onAppListLoaded(appList)
                listener.onAppListUpdated()
            }
        })
    }

    /** Tells the app-list listeners, on the main thread, that the list in MainModel changed. */
    fun notifyAppListUpdated() {
        ThreadUtils.post(Runnable {
            for (listener in appListListeners) {
                listener.onAppListUpdated()
            }
        })
    }

    /** Tells the app-list listeners, on the main thread, that a load failed. */
    fun notifyAppListFailed() {
        ThreadUtils.post(Runnable {
            for (listener in appListListeners) {
                listener.onAppListFailed()
            }
        })
    }

    companion object {
        private const val TAG = "ChildrenMode.AppInstallManager"
        private val sInstance by lazy { AppInstallManager() }

        @JvmStatic
        fun getInstance(): AppInstallManager = sInstance
    }
}
