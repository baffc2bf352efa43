package com.vivo.childrenmode.manager

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.ResolveInfo
import android.database.Cursor
import android.graphics.drawable.BitmapDrawable
import android.database.DatabaseUtils
import android.net.Uri
import com.vivo.childrenmode.ChildrenModeAppLication
import com.vivo.childrenmode.bean.AppInfoBean
import com.vivo.childrenmode.bean.AppListBean
import com.vivo.childrenmode.bean.FolderInfoBean
import com.vivo.childrenmode.bean.ItemInfoBean
import com.vivo.childrenmode.bean.ScreenInfoBean
import com.vivo.childrenmode.common.util.DeviceUtils
import com.vivo.childrenmode.model.MainModel
import com.vivo.childrenmode.ui.view.helper.BitmapDecoder
import com.vivo.childrenmode.util.LogUtil2
import com.vivo.childrenmode.util.ThreadUtils

/**
 * The loader of the child's app list and desktop. It reads the app_list rows and the screens of
 * AppListProvider, matches the apps with the launcher activities PackageManager reports
 * (AppInstallManager) and hands the result to MainModel.initModel:
 * - addible: every installed launcher app a parent may hand to the child: not black-listed, not a
 *   home screen (this app is one), and a system app only when the list names it (a white row or
 *   an app row of its own);
 * - available: the apps whose row says ap_indicate 2 and that are addible (an uninstalled app
 *   keeps its row but is left out);
 * - default: the installed apps whose row says ap_indicate -1;
 * - black and white: the packages of the rows with ap_indicate 0 and 1;
 * - the desktop: the available apps and the folders on a screen (container -100) or not placed
 *   yet (-105), and inside a folder the apps whose container is that folder's id. An item on a
 *   missing screen, off the grid or on a taken cell, and an app whose folder is gone or full, is
 *   left unplaced (-105) for the desktop to place; a folder with no available app is left out.
 * The load runs on the background serial thread, the one package changes run on; the app-list
 * listeners of AppInstallManager hear the result on the main thread.
 */
class AppListManager private constructor() {

    private val context: Context
        get() = ChildrenModeAppLication.getInstance()

    /** Starts a load; loads queued one after another never overlap. */
    fun loadAppList() {
        ThreadUtils.runOnBackgroundSerial(Runnable {
            try {
                val appList = load()
                AppInstallManager.getInstance().notifyAppListLoaded(appList)
            } catch (e: Exception) {
                LogUtil2.e(TAG, "loadAppList failed", e)
                AppInstallManager.getInstance().notifyAppListFailed()
            }
        })
    }

    private fun load(): AppListBean {
        val appList = AppListBean()
        val launcherApps = AppInstallManager.getInstance().reloadInstalledPackages()
        val homePackages = context.packageManager.queryIntentActivities(
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), 0)
            .mapNotNull { it.activityInfo?.packageName }.toSet()

        val screens = readScreens()
        val folders = ArrayList<FolderInfoBean>()
        // One app row per package: ap_indicate 2 before -1, then a placed row before an unplaced one.
        val appRows = LinkedHashMap<String, AppInfoBean>()
        forEachRow(ProviderContract.AppTable.getUri(), null) { values ->
            val pkg = values.getAsString("pack_name") ?: ""
            when (values.int("ap_indicate", ItemInfoBean.INDICATE_UNAVAILABLE)) {
                ItemInfoBean.INDICATE_BLACK -> appList.addBlack(pkg)
                ItemInfoBean.INDICATE_WHITE -> appList.addWhite(pkg)
                else -> when (values.int("itemType", TYPE_APP)) {
                    TYPE_FOLDER, TYPE_USER_FOLDER -> folders.add(readFolder(values))
                    TYPE_APP -> {
                        val app = readApp(pkg, values)
                        val kept = appRows[pkg]
                        if (kept == null || isBetterRow(app, kept)) {
                            appRows[pkg] = app
                        }
                    }
                    // Quick apps (35) have no launcher activity to match.
                    else -> LogUtil2.d(TAG, "skip item type of $pkg")
                }
            }
        }

        val pm = context.packageManager
        val available = ArrayList<AppInfoBean>()
        for ((pkg, resolveInfo) in launcherApps) {
            val row = appRows[pkg]
            if (pkg in homePackages || appList.isBlack(pkg)) {
                continue
            }
            if (isSystemApp(resolveInfo) && row == null && !appList.isWhite(pkg)) {
                continue
            }
            val app = row ?: AppInfoBean(pkg)
            app.mResolveInfo = resolveInfo
            app.appName = resolveInfo.loadLabel(pm)?.toString() ?: pkg
            app.iconBitmapDrawable = BitmapDecoder.getIconDrawable(resolveInfo.loadIcon(pm)) as BitmapDrawable
            if (app.className.isNullOrEmpty()) {
                app.className = resolveInfo.activityInfo.name
            }
            appList.addAddible(app)
            if (app.getIndicate() == ItemInfoBean.INDICATE_AVAILABLE) {
                appList.addAvailable(app)
                available.add(app)
            } else if (row != null) {
                appList.addDefault(app)
            }
        }

        val model = MainModel.getInstance()
        val grid = DesktopGrid(screens, model.cellLayoutCellX, model.cellLayoutCellY)
        val desktop = ArrayList<ItemInfoBean>()
        for (folder in folders) {
            if (!grid.place(folder)) {
                folder.setInfoUndefine()
            }
        }
        val inFolders = available.filter { it.container >= 0 }.sortedBy { it.rank }
        for (app in inFolders) {
            val folder = folders.firstOrNull { it.id == app.container }
            if (folder == null || !folder.add(app, false)) {
                app.setInfoUndefine()
            }
        }
        folders.removeAll { it.isEmpty }
        desktop.addAll(folders)
        for (app in available) {
            if (app.container == DESKTOP && !grid.place(app)) {
                app.setInfoUndefine()
            }
            if (app.container == DESKTOP || app.container == UNPLACED) {
                desktop.add(app)
            }
        }
        val allItems = ArrayList<ItemInfoBean>(available)
        allItems.addAll(folders)

        LogUtil2.i(TAG, "loaded addible=${appList.getAddibleList().size} available=${available.size}" +
                " folders=${folders.size} desktop=${desktop.size} screens=${screens.size}")
        // initModel collects the unplaced desktop items again; those of an earlier load go.
        model.occupiedItemsOnInit.clear()
        model.initModel(allItems, folders, desktop, appList, screens)
        return appList
    }

    private fun readScreens(): ArrayList<ScreenInfoBean> {
        val screens = ArrayList<ScreenInfoBean>()
        forEachRow(ProviderContract.ScreenTable.getUri(), "screenRank") { values ->
            val screen = ScreenInfoBean()
            screen.readFromValues(context, values)
            screens.add(screen)
        }
        return screens
    }

    private fun forEachRow(uri: Uri, sortOrder: String?, action: (ContentValues) -> Unit) {
        var c: Cursor? = null
        try {
            c = context.contentResolver.query(uri, null, null, null, sortOrder)
            while (c != null && c.moveToNext()) {
                val values = ContentValues()
                DatabaseUtils.cursorRowToContentValues(c, values)
                action(values)
            }
        } finally {
            DeviceUtils.closeQuietly(c)
        }
    }

    /**
     * Rows written by the database's seeding and upgrades leave some columns empty; an empty
     * column reads as an unplaced item of one cell.
     */
    private fun readPlace(item: ItemInfoBean, values: ContentValues) {
        item.id = values.getAsLong("_id")
        item.appName = values.getAsString("ap_name") ?: ""
        item.container = values.getAsLong("container") ?: UNPLACED
        item.screenId = values.getAsLong("screenId") ?: -1L
        item.cellx = values.int("cellX", -1)
        item.celly = values.int("cellY", -1)
        item.rank = values.int("rank", -1)
        item.className = values.getAsString("main_class")
        item.userId = values.int("userId", 0)
    }

    private fun readApp(pkg: String, values: ContentValues): AppInfoBean {
        val app = AppInfoBean(pkg)
        readPlace(app, values)
        app.setIndicate(values.int("ap_indicate", ItemInfoBean.INDICATE_UNAVAILABLE))
        app.mAvailableDurationDailyInMinutes =
            values.int("available_time_daily", ItemInfoBean.DEFALUT_AVAILABLE_TIME)
        return app
    }

    private fun readFolder(values: ContentValues): FolderInfoBean {
        val folder = FolderInfoBean(values.int("itemType", TYPE_USER_FOLDER))
        readPlace(folder, values)
        folder.packageName = values.getAsString("pack_name") ?: ""
        return folder
    }

    private fun isBetterRow(row: AppInfoBean, kept: AppInfoBean): Boolean {
        if (row.getIndicate() != kept.getIndicate()) {
            return row.getIndicate() == ItemInfoBean.INDICATE_AVAILABLE
        }
        return !isPlaced(kept) && isPlaced(row)
    }

    private fun isPlaced(item: ItemInfoBean): Boolean {
        return item.container == DESKTOP || item.container >= 0
    }

    private fun isSystemApp(resolveInfo: ResolveInfo): Boolean {
        val info = resolveInfo.activityInfo?.applicationInfo ?: return false
        return (info.flags and ApplicationInfo.FLAG_SYSTEM) != 0
    }

    private fun ContentValues.int(key: String, def: Int): Int = getAsInteger(key) ?: def

    /** The cells taken on each screen while the desktop items are placed, one cell per item. */
    private class DesktopGrid(screens: List<ScreenInfoBean>, private val countX: Int, private val countY: Int) {
        private val screenIds = screens.map { it.id }.toSet()
        private val taken = HashMap<Long, Array<BooleanArray>>()

        /** True when the item stays where it is: not on the desktop, or on a free cell it now takes. */
        fun place(item: ItemInfoBean): Boolean {
            if (item.container != DESKTOP) {
                return true
            }
            if (item.screenId !in screenIds || item.cellx !in 0 until countX || item.celly !in 0 until countY) {
                LogUtil2.w(TAG, "no place for ${item.packageName} at ${item.screenId}:${item.cellx},${item.celly}")
                return false
            }
            val cells = taken.getOrPut(item.screenId) { Array(countX) { BooleanArray(countY) } }
            if (cells[item.cellx][item.celly]) {
                LogUtil2.w(TAG, "cell taken for ${item.packageName} at ${item.screenId}:${item.cellx},${item.celly}")
                return false
            }
            cells[item.cellx][item.celly] = true
            return true
        }
    }

    companion object {
        private const val TAG = "ChildrenMode.AppListManager"
        private const val DESKTOP = -100L
        private const val UNPLACED = -105L
        private const val TYPE_APP = 30
        private const val TYPE_FOLDER = 40
        private const val TYPE_USER_FOLDER = 41
        private val sInstance by lazy { AppListManager() }

        @JvmStatic
        fun getInstance(): AppListManager = sInstance
    }
}
