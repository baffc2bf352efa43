/*
 * Builds the desktop's item list from the item and screen content providers and from the package
 * manager, lays the items out on per-screen grids and hands the result to DesktopModel; it then
 * keeps that state current as packages are added or removed. startLoader creates a LoaderTask and
 * posts it to HeavyTaskThread. The task claims the run through a TaskSession under the shared
 * lock, then reads screens, database rows and launcher activities in that order, places each item,
 * prunes empty folders and screens and calls initMainModel. The singleton's collections
 * (pmsResolveInfos, appsAndFolders, folderList, undefinedItems, screenList, appListModel) are
 * filled across these steps, and the package-event methods read pmsResolveInfos afterwards. Load
 * listeners are told on the main looper when a run ends, and a newly added package may be checked
 * against a remote endpoint before a ModuleRequest is sent through ResponsibilityChain.
 */
package com.vivo.childrenmode.app_desktop.manager

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.database.Cursor
import android.database.DatabaseUtils
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.TextUtils

import com.vivo.childrenmode.app_baselib.data.AppInfoDTO
import com.vivo.childrenmode.app_baselib.data.AppListDTO
import com.vivo.childrenmode.app_baselib.data.FolderInfoDTO
import com.vivo.childrenmode.app_baselib.data.ItemInfoDTO
import com.vivo.childrenmode.app_baselib.data.RecommendRemoveDTO
import com.vivo.childrenmode.app_baselib.database.AppDatabase
import com.vivo.childrenmode.app_baselib.interfacepackage.moduleservice.IMineModuleService
import com.vivo.childrenmode.app_baselib.manager.CloneAppManager
import com.vivo.childrenmode.app_baselib.net.request.HttpRequestCenter
import com.vivo.childrenmode.util.LogUtil2 as AppLogger
import com.vivo.childrenmode.app_baselib.util.CloneHelper
import com.vivo.childrenmode.common.util.DeviceUtils
import com.vivo.childrenmode.app_baselib.util.HeavyTaskThread
import com.vivo.childrenmode.app_baselib.util.IconHelper
import com.vivo.childrenmode.app_baselib.util.ListUtils
import com.vivo.childrenmode.app_baselib.util.LongKeyMap
import com.vivo.childrenmode.app_baselib.util.PackageManagerUtils
import com.vivo.childrenmode.app_baselib.util.SettingsStore
import com.vivo.childrenmode.app_baselib.util.SystemSettingsUtil
import com.vivo.childrenmode.app_baselib.util.VersionUtils
import com.vivo.childrenmode.app_desktop.bean.ScreenInfoBean
import com.vivo.childrenmode.app_desktop.responsibilitychain.request.Request
import com.vivo.childrenmode.plugin.manager.PackageManagerProxy
import com.vivo.seckeysdk.utils.SecurityKeyException
import com.vivo.common.net.parser.ResponseParser
import callback.ParsedResponseCallback
import router.RouterHelper
import request.ModuleRequest
import grid.ScreenGrid
import image.BitmapProcessor
import appcontext.AppContextHolder
import provider.ItemUris
import provider.ScreenUris
import listener.DesktopListener
import listener.LoadListener
import model.DesktopModel

import org.json.JSONArray
import org.json.JSONException

import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.CancellationException

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Process-wide singleton reached through instance. It is its own CoroutineScope on Dispatchers.IO,
 * so the server callback in autoAddFromServer can launch its JSON handling away from the callback
 * thread.
 */
class LoadManager private constructor() : CoroutineScope {
    companion object {
        private const val TAG = "CM.LoadManager"

        /**
         * Packages that isAppDesktopVisible shows even when they carry the system flag. It is
         * declared before singleTask, so the list already exists when the singleton's init block
         * fills it during companion initialization.
         */
        private val whiteListPackages = ArrayList<String>()
        /**
         * Created eagerly the first time the companion is touched; the private constructor keeps
         * this the only instance.
         */
        private val singleTask = LoadManager()

        val instance
            get() = singleTask
    }

    init {
        initWhiteList()
    }

    /**
     * Set when the bulk launcher query in loadPackageInfo throws. loadAppItem then looks up
     * missing packages one at a time through addLaunchableInfo. loadWorkspace clears it only when
     * it is about to reload package info.
     */
    private var tooManyApps = false
    /**
     * When non-null at the start of a LoaderTask run, saveAppToDb writes a row for this package
     * before the load steps run.
     */
    private var pendingPackage: String? = null
    /**
     * Highest screenId seen among database rows. placeItemOnScreen rejects container -100 items on
     * a higher screen. The value only grows, including across reloads.
     */
    private var maxScreenId: Int = 0
    /**
     * The task that currently owns loading. A TaskSession built for any other task throws
     * CancellationException, and close clears this field only while it still points at the closing
     * task.
     */
    private var loaderTask: LoaderTask? = null
    /**
     * True from TaskSession construction until close; both changes happen under lock.
     */
    private var loadingTaskActive: Boolean = false
    /**
     * Cleared by startLoader and set at the end of finishLoader. autoAddFromServer does nothing
     * while it is false.
     */
    private var loaderFinished: Boolean = false
    @Volatile
    private var isPackageLoaded = false
    /**
     * Package name to launcher ResolveInfo, holding one entry per package, so a later activity of
     * the same package overwrites an earlier one. It is filled by loadPackageInfo,
     * addLaunchableInfo and onPackageAdded and trimmed by onPackageRemoved. Clone-user entries are
     * keyed by the name CloneHelper.restorePackageName returns.
     */
    val pmsResolveInfos = HashMap<String, ResolveInfo>()
    /**
     * Every loaded item. loadDatabaseInfo clears and rebuilds it with folders at the front;
     * handlePackageManagerInfo, removeEmptyFolders and initToMainModel extend it before it goes to
     * the model.
     */
    private val appsAndFolders =
        ArrayList<ItemInfoDTO>()

    /**
     * Filled from the recommend-remove table by loadRecommendRemoveList and never cleared here, so
     * entries from earlier loads stay unless a later row for the same package replaces them.
     */
    private val recommendRemoveMap = HashMap<String, RecommendRemoveDTO>()

    /**
     * Folders accepted by loadFolderItem during the current loadWorkspace, which clears the list
     * first. removeEmptyFolders trims it afterwards.
     */
    private val folderList =
        ArrayList<FolderInfoDTO>()
    /**
     * Every app and folder passed through loadAppItem or loadFolderItem, whether or not its
     * container was reset, plus apps lifted out of single-item folders. Apps that were added to a
     * folder are not included.
     */
    private val undefinedItems =
        ArrayList<ItemInfoDTO>()
    /**
     * Holds the default, black, white, available and addible lists built from database indicate
     * values and launcher results. The same object is handed to DesktopModel.
     */
    private val appListModel: AppListDTO = AppListDTO()
    private val screenList = ArrayList<ScreenInfoBean>()
    /**
     * Guards loaderTask and loadingTaskActive across startLoader and TaskSession.
     */
    private val lock = Any()

    /**
     * Called synchronously from onPackageAdded and onPackageRemoved on the caller's thread.
     */
    private val desktopListeners = ArrayList<DesktopListener>()
    /**
     * Called on the main looper from finishLoader. addLoadListener skips duplicates.
     */
    private val loadListeners = ArrayList<LoadListener>()
    private var context: Context = AppContextHolder.getApplicationContext()

    /**
     * Dispatchers.IO carries no Job, so coroutines launched from this scope are not cancelled as a
     * group.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.IO

    /**
     * Deletes one item row by _id as a separate HeavyTaskThread task. The loader keeps reading its
     * cursor while the delete waits in the queue.
     */
    private fun deleteItemInBackground(id: Int) {
        HeavyTaskThread.postTask(Runnable {
            context.contentResolver.delete(ItemUris.getItemUri(), "_id=?", arrayOf(id.toString()))
        })
    }

    /**
     * With allow-all on and the package in appListModel's list, the app is shown. Otherwise
     * whitelisted packages are shown, one package compared by name is hidden, and every other app
     * is shown only when FLAG_SYSTEM is clear. Example: a user-installed app with flags 0 gives 0
     * == 0, so true; a non-whitelisted system app gives false.
     */
    private fun isAppDesktopVisible(info: ResolveInfo?, packageName: String): Boolean {
        var isVisible: Boolean
        val allowAllApp = SystemSettingsUtil.isAllowAllApps()
        if (allowAllApp && appListModel.getmList().contains(packageName)) {
            isVisible = true
        } else {
            if (isInWhiteList(packageName)) {
                isVisible = true
            } else if ("com.evmerel.iqoo.feedback" == packageName) {
                isVisible = false
            } else {
                // info must be non-null here; the !! throws if a package reaches this branch
                // without a ResolveInfo. handlePackageManagerInfo passes values taken from
                // pmsResolveInfos itself.
                val appInfo = info!!.activityInfo.applicationInfo
                isVisible = appInfo.flags and ApplicationInfo.FLAG_SYSTEM == 0
            }
        }
        return isVisible
    }

    private fun isInWhiteList(packageName: String): Boolean {
        return whiteListPackages.contains(packageName)
    }

    /**
     * Appends the fixed package names without checking for duplicates, so every call adds them
     * again.
     */
    fun initWhiteList() {
        whiteListPackages.add("com.vivo.weather")
        whiteListPackages.add("com.vivo.browser")
        whiteListPackages.add("com.evmerel.calendar")
        whiteListPackages.add("com.vivo.gallery")
        whiteListPackages.add("com.android.notes")
    }

    fun isPackageInfoLoaded(): Boolean = isPackageLoaded

    fun isLoaderFinished(): Boolean = loaderFinished

    /**
     * Replacing loaderTask under lock means an earlier task that has not yet opened its
     * TaskSession throws CancellationException when it tries. The model is reset and the
     * heavy-task thread limit is set to 5 before the new task is posted.
     */
    fun startLoader() {
        AppLogger.w(TAG, "startLoader")
        // Cleared before taking the lock, so isLoaderFinished reports false as soon as a reload is
        // requested.
        loaderFinished = false
        synchronized(lock) {
            AppLogger.i(TAG, "startLoader")
            DesktopModel.getInstance().reset()
            loaderTask = LoaderTask(context)
            HeavyTaskThread.setMaxThreads(5)
            HeavyTaskThread.postTask(loaderTask!!)
        }
    }

    @Throws(CancellationException::class)
    fun createTaskSession(t: LoaderTask): TaskSession {
        return TaskSession(t)
    }

    /**
     * Fills pmsResolveInfos with launcher activities for the main user and the clone user, leaving
     * out every package that also provides a home activity. If a query throws, tooManyApps is set
     * and the lists fetched so far are still used. A failure before homeList is assigned means no
     * package is excluded as a launcher.
     */
    fun loadPackageInfo() {
        AppLogger.i(TAG, "loadPackageManagerInfo")
        // Marked loaded before the queries, so a later call does not retry even if these queries
        // fail.
        isPackageLoaded = true
        val mPackageManager = PackageManagerProxy(context)
        var homeApps: MutableList<ResolveInfo>? = null
        var homeList: List<ResolveInfo>? = null

        val mainIntent = Intent(Intent.ACTION_MAIN, null)
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER)
        val homeIntent = Intent(Intent.ACTION_MAIN)
        homeIntent.addCategory(Intent.CATEGORY_HOME)
        val homePkgList: MutableList<String> = ArrayList()

        try {
            homeApps = mPackageManager.queryIntentActivities(mainIntent, 0)
            AppLogger.i(TAG, "clone app user id = " + CloneAppManager.getUserId())
            // Clone-user activities have their packageName rewritten in place through
            // CloneHelper.restorePackageName before they join the main list.
            val cloneApps = mPackageManager.queryIntentActivitiesAsUser(mainIntent, CloneAppManager.getUserId())
            if (!ListUtils.isEmpty(cloneApps)) {
                for (app in cloneApps) {
                    val ai = app!!.activityInfo
                    ai.packageName = CloneHelper.restorePackageName(ai.packageName)
                }
            }
            // If the first query returned null, homeApps!! throws inside the try, and that is
            // handled like any other failed query.
            homeApps!!.addAll(cloneApps)
            homeList = mPackageManager.queryIntentActivities(homeIntent, 0)
        } catch (ex: Exception) {
            AppLogger.e(TAG, "user probably installed too many apps, get installed apps by individual")
            tooManyApps = true
        }

        // Launchers are excluded from the desktop apps
        if (homeList != null) {
            for (app in homeList) {
                val pkgName = app.activityInfo.packageName
                homePkgList.add(pkgName)
                AppLogger.i(TAG, "query home activity:")
            }
        }
        // Activities are walked in query order, and each assignment overwrites the previous value
        // for its key, so the last activity of a package wins.
        if (homeApps != null && homeApps.size > 0) {
            for (app in homeApps) {
                if (app == null) {
                    continue
                }
                val pkgName = app.activityInfo.packageName
                AppLogger.i(TAG, "Application from PackageManager, packageName is " + app.activityInfo.packageName)
                if (!homePkgList.contains(pkgName)) {
                    // For the contacts package, when the dialer is enabled or supported, the
                    // TwelveKeyDialer activity is stored under the dialer package key, so contacts
                    // and dialer keep separate entries. Any other contacts activity, and all
                    // contacts activities when the dialer is off, go under the contacts key.
                    if (pkgName == "com.android.contacts") {
                        if (SystemSettingsUtil.isDialerEnabled() || SystemSettingsUtil.isDialerSupported()) {
                            if ("com.android.dialer.TwelveKeyDialer" == app.activityInfo.name) {
                                pmsResolveInfos["com.android.dialer"] = app
                            } else {
                                pmsResolveInfos[pkgName] = app
                            }
                        } else {
                            pmsResolveInfos[pkgName] = app
                        }
                    } else {
                        pmsResolveInfos[pkgName] = app
                    }
                }
            }
        }
    }

    /**
     * Scopes one loader run. The constructor claims the run under lock or throws; close gives up
     * loaderTask only when no newer task has replaced it, so a restart requested mid-run is not
     * undone.
     */
    inner class TaskSession(t: LoaderTask) : AutoCloseable {
        private var task: LoaderTask? = null

        init {
            synchronized(lock) {
                // Identity check against the task set by startLoader; a newer startLoader call
                // makes this fail.
                if (loaderTask != t) {
                    throw CancellationException("Loader already stopped")
                } else {
                    task = t

                    AppLogger.i("CM.LoaderTask", "load task start ")
                    loadingTaskActive = true
                }
            }
        }

        override fun close() {
            synchronized(lock) {
                // A newer startLoader may have installed its own task while this run was working;
                // clearing the field then would drop that newer task.
                if (loaderTask == task) {
                    loaderTask = null
                }
                AppLogger.i("CM.LoaderTask", "load task finish")
                loadingTaskActive = false
            }
        }
    }

    /**
     * Runnable posted to HeavyTaskThread. getDbScreenList and loadDatabaseInfo return empty
     * results unless they run on that thread's looper.
     */
    inner class LoaderTask(private val context: Context) : Runnable {
        /**
         * Read under this task's monitor by run and blowUpIfStopped; once it is true, the run
         * stops at the next check.
         */
        private var cancelled = false

        override fun run() {

            // Same monitor as the synchronized blowUpIfStopped, so the flag is read consistently
            // at both checks.
            synchronized(this) {
                if (cancelled) {
                    return
                }
            }

            try {
                // use closes the session even when a step throws, so loaderTask and
                // loadingTaskActive are released every time. CancellationException from the
                // constructor or from blowUpIfStopped lands in the catch below; other exceptions
                // leave run after close.
                createTaskSession(this).use {
                    // Written before the load steps, so loadDatabaseInfo reads the new row in the
                    // same run.
                    if (pendingPackage != null) {
                        saveAppToDb(pendingPackage!!)
                    }

                    loadAllSteps()
                    // Runs only when every step finished without cancellation, so listeners are
                    // not told about a partial load.
                    finishLoader()
                }
            } catch (e: CancellationException) {
                AppLogger.e(TAG, "Loader cancelled", e)
            }
        }

        /**
         * Screens must load first, because removeEmptyScreens inside loadWorkspace prunes
         * screenList against the items that were loaded. The cancellation checks sit between
         * steps, not inside them.
         */
        private fun loadAllSteps() {
            loadWorkspaceScreen()
            blowUpIfStopped()
            loadWorkspace()
            blowUpIfStopped()
            bindWorkspace()
        }

        /**
         * Updates every row for pkgName whose ap_indicate is not 1, giving it indicate 2 and an
         * undefined position, and inserts a new row only when none matched. _id is removed so an
         * update does not overwrite row ids and an insert lets the provider choose one.
         */
        private fun saveAppToDb(pkgName: String) {
            val cr = context.contentResolver
            val values = ContentValues()
            val appInfoDTO = AppInfoDTO(
                pkgName)
            appInfoDTO.appName = pkgName
            appInfoDTO.setInfoUndefine()
            appInfoDTO.indicate = 2
            appInfoDTO.writeToContentValue(values)
            values.remove("_id")
            val whereClause = "pack_name=? AND ap_indicate!=?"
            val selectionArgs = arrayOf(pkgName, "1")
            if (cr.update(ItemUris.getItemUri(),
                    values,
                    whereClause,
                    selectionArgs) == 0) {
                cr.insert(ItemUris.getItemUri(), values)
            }
        }


        /**
         * Make the folder or group to app
         */
        private fun removeEmptyFolders(folderList: ArrayList<FolderInfoDTO>?) {
            if (null == folderList) {
                return
            }
            // folderList is the same list as the field, so iterator.remove lets it shrink during
            // the loop. A folder with zero or one app is dropped from folderList, appsAndFolders
            // and undefinedItems and deleted from its collection; a lone app takes over its place
            // first. Example: a folder on screen 1 at cell (2,3) holding one app becomes that app
            // on screen 1 at cell (2,3).
            val iterator = folderList.iterator()
            while (iterator.hasNext()) {
                val folderInfoDTO = iterator.next()
                val folderAppInfoList = folderInfoDTO.folderAppInfos
                val folderSize =
                    folderAppInfoList.size
                if (folderSize <= 1) {
                    if (folderSize == 1) {
                        val appInfoDTO = folderAppInfoList[0]
                        // The app inherits container, screen and cell but keeps its own span.
                        appInfoDTO.container = folderInfoDTO.container
                        appInfoDTO.screenId = folderInfoDTO.screenId
                        appInfoDTO.cellx = folderInfoDTO.cellx
                        appInfoDTO.celly = folderInfoDTO.celly
                        appsAndFolders.add(appInfoDTO)
                        undefinedItems.add(appInfoDTO)
                        // The app is saved with its new position before the folder deletes itself.
                        appInfoDTO.addSelfToCollection(context)
                    }
                    iterator.remove()
                    appsAndFolders.remove(folderInfoDTO)
                    undefinedItems.remove(folderInfoDTO)
                    folderInfoDTO.deleteSelfFromCollection()
                }
            }
        }

        /**
         * A screen survives when any item in appsAndFolders has its id as screenId, whatever that
         * item's container is. Empty screens are collected first and removed afterwards, so
         * screenList is not changed while it is being iterated.
         */
        private fun removeEmptyScreens() {
            val emptyScreenList = ArrayList<ScreenInfoBean>()
            screenLoop@ for (screen in screenList) {
                for (item in appsAndFolders) {
                    if (item.screenId == screen.id) {
                        // One matching item is enough to keep the screen, so the inner loop stops
                        // at the first hit.
                        continue@screenLoop
                    }
                }
                emptyScreenList.add(screen)
            }
            for (screen in emptyScreenList) {
                screenList.remove(screen)
                // Deletes the screen from its stored collection as well as from memory.
                screen.deleteSelfFromCollection(AppContextHolder.getContext())
            }
            AppLogger.i(TAG, "after checkandremove size=" + screenList.size)
        }


        /**
         * Returns true without any check for items whose container is not -100. For container -100
         * the screen id must not exceed maxScreenId, the span must fit the DesktopModel columns
         * and rows, and every covered cell must be free; those cells are then marked. Example:
         * with 4 columns, cellX 3 and spanX 2 gives 5 > 4, so the item is rejected. Null arguments
         * return false.
         */
        private fun placeItemOnScreen(occupied: LongKeyMap<ScreenGrid>?,
            item: ItemInfoDTO?): Boolean {

            if (occupied == null || item == null) {
                return false
            }

            val screenId = item.screenId.toInt()
            val container = item.container
            if (container == -100L) {
                if (maxScreenId < screenId) {
                    return false
                }

                val desktopModel = DesktopModel.getInstance()
                val countX = desktopModel.columns
                val countY = desktopModel.rows

                val cellX = item.cellx
                val cellY = item.celly
                val spanX = item.spanx
                val spanY = item.spany
                if (cellX < 0 || cellY < 0 || cellX + spanX > countX || cellY + spanY > countY) {
                    AppLogger.w(TAG, "Error loading shortcut $item into cell ($container-$screenId:$cellX,$cellY) out of screen bounds ( ${countX}x$countY)")
                    return false
                }

                if (!occupied.containsKey(screenId.toLong())) {
                    // Grids are created lazily per screen, one cell larger than the layout in each
                    // direction.
                    occupied.put(screenId.toLong(), ScreenGrid(countX + 1, countY + 1))
                }

                // Marking cells as occupied makes a later item with overlapping cells fail the
                // isFree check, so the first item in iteration order keeps the spot.
                val grid = occupied.get(screenId.toLong())
                // Check if the itemInfoDTO is occupied.
                if (grid == null || !grid.isFree(cellX, cellY, spanX, spanY)) {
                    AppLogger.w(TAG, "Error loading shortcut $item into cell ($container-$screenId:$cellX,$cellY,$spanX,$spanY) already occupied")
                    return false
                }

                // Place it on screen
                grid.mark(cellX, cellY, spanX, spanY, true)
            }
            return true
        }

        /**
         * A container -100 item whose row lies past the last model row has its position reset
         * through setInfoUndefine. Example: with 6 rows, celly 5 passes (6 > 6 is false), while
         * celly 6 is reset (7 > 6).
         */
        private fun dbItemPositionAdapter(dto: ItemInfoDTO) {
            if (dto.container == -100L && dto.celly + 1 > DesktopModel.getInstance().rows) {
                AppLogger.i(TAG, "dbItemPositionAdapter itemInfo = $dto")
                dto.setInfoUndefine()
            }
        }

        /**
         * Linear search by id; a null list or a negative id gives null without a search.
         */
        private fun findFolderById(folders: ArrayList<FolderInfoDTO>?, folderId: Long): FolderInfoDTO? {
            if (folders != null && folderId >= 0L) {
                for (folder in folders) {
                    if (folder.id == folderId) {
                        return folder
                    }
                }
            }
            return null
        }

        /**
         * Handles one app that has indicate 2. A type 30 app missing from pmsResolveInfos is
         * looked up on its own, but only after the bulk query failed. An app with a non-negative
         * container joins the folder of that id; if that folder is absent or full, its container
         * is reset and it goes to undefinedItems. Any other app is placed on the grid, reset if
         * placement fails, and added to undefinedItems in both cases.
         */
        private fun loadAppItem(dto: AppInfoDTO?,
            pmsResolveInfos: HashMap<String, ResolveInfo>?,
            occupied: LongKeyMap<ScreenGrid>?) {
            if (dto == null || pmsResolveInfos == null || occupied == null) {
                return
            }
            val container = dto.container
            val packageName = dto.packageName
            if (packageName == null) {
                AppLogger.e(TAG, "We can't get packageName and the title is " + dto.appName)
                return
            }

            if (dto.type == 30) {
                val mm = PackageManagerUtils.getPackageManager()
                val resolveInfo = pmsResolveInfos[packageName]
                AppLogger.i(TAG, "load db application: $dto")
                if (resolveInfo == null) {
                    AppLogger.i(TAG, "loadAppItem resolveInfo is null: $packageName")
                    if (tooManyApps) {
                        // mm!! throws when no package manager is available; loadWorkspace catches
                        // that per item.
                        addLaunchableInfo(mm!!, packageName)
                    }
                }
            }
            if (container >= 0L) {
                // Folders are already in folderList when apps reach this point, because the row
                // query sorts by itemType descending and folders are also inserted at index 0 of
                // appsAndFolders, so loadWorkspace visits them first.
                val parentFolder = findFolderById(folderList, container)
                if (parentFolder == null) {
                    dto.setContainerUndefine()
                    undefinedItems.add(dto)
                    return
                }
                if (parentFolder.isFull) {
                    dto.setContainerUndefine()
                    undefinedItems.add(dto)
                    return
                }
                AppLogger.i(TAG, "folderid = ${parentFolder.id} add ${dto.appName} rank=${dto.rank}")
                // Apps added to a folder are not put into undefinedItems.
                parentFolder.add(dto, false)
            } else {
                //Add icon anyway.
                if (!placeItemOnScreen(occupied, dto)) {
                    AppLogger.i(TAG, "container is set to undefine, screen is:" + dto.screenId +
                            " cellX is: " + dto.cellx + " cellY is: " + dto.celly + " name =" + dto.appName)
                    dto.setContainerUndefine()
                }
                undefinedItems.add(dto)
            }

        }

        /**
         * On edu devices folders are skipped entirely, matching loadDatabaseInfo, which deletes
         * folder rows there. Otherwise the folder is placed, its container is reset if placement
         * fails, and it is recorded in folderList and undefinedItems in both cases.
         */
        private fun loadFolderItem(dto: FolderInfoDTO?, occupied: LongKeyMap<ScreenGrid>?) {

            if (dto == null || occupied == null) {
                return
            }

            if (DeviceUtils.isEduDevice()) {
                return
            }


            //Add icon anyway.
            if (!placeItemOnScreen(occupied, dto)) {
                AppLogger.i(TAG, "folder container is set to undefine, screen is:" + dto.screenId + " cellX is: " + dto.cellx + " cellY is: " + dto.celly)
                dto.setContainerUndefine()
            }
            folderList.add(dto)
            undefinedItems.add(dto)
            AppLogger.i(TAG, "\n get a user folder start：$dto")
        }

        /**
         * Per-package launcher query used when the bulk query failed. When several activities
         * match, the last one ends up in the map.
         */
        private fun addLaunchableInfo(mm: PackageManager, packageName: String) {

            val HomeFilterIntent = Intent(Intent.ACTION_MAIN, null)
            HomeFilterIntent.addCategory(Intent.CATEGORY_LAUNCHER)
            HomeFilterIntent.setPackage(packageName)
            val list = mm.queryIntentActivities(HomeFilterIntent, 0)
            if (list.size > 0) {
                for (app in list) {
                    // Qualified with the outer instance, so the write goes to the shared map
                    // rather than to a parameter of the same name in the calling method.
                    this@LoadManager.pmsResolveInfos[packageName] = app
                }
            }

        }

        private fun loadRecommendRemoveList() {
            // This runs on the loader thread before the map is handed to the model, and rows
            // without a package name are skipped.
            run {
                // Adds entries on top of what the map already holds; a later row for the same
                // package replaces the earlier DTO.
                val list = AppDatabase.getDatabase().getRecommendRemoveDao().getRecommendRemoveList()
                for (recommendRemoveEntity in list) {
                    val pkgName = recommendRemoveEntity.packageName
                    if (pkgName != null) {
                        recommendRemoveMap[pkgName] = recommendRemoveEntity.recommendRemoveDTO
                    }
                }
            }
        }

        /**
         * Replaces screenList with the stored screens in screenRank order. If the call runs off
         * the heavy-task looper or the query fails before any row is read, the list ends up empty.
         */
        private fun loadWorkspaceScreen() {
            AppLogger.i(TAG, "loadWorkspaceScreen")
            screenList.clear()
            screenList.addAll(getDbScreenList(context))
        }

        private fun getDbScreenList(context: Context?): ArrayList<ScreenInfoBean> {
            val list = ArrayList<ScreenInfoBean>()
            // Content-provider reads are only done on the HeavyTaskThread looper; any other caller
            // gets an empty list.
            if (Looper.myLooper() != HeavyTaskThread.getInstance()!!.looper) {
                AppLogger.e(TAG, " getDBScreenList,but is not in the HeavyTaskThread,so return a null list.")
                return list
            }
            if (context == null) {
                AppLogger.e(TAG, " getDBScreenList,but context is null,so return a null list.")
                return list
            }
            val uri = ScreenUris.getScreenUri()
            val cr = context.applicationContext.contentResolver
            var cursor: Cursor? = null
            try {
                cursor = cr.query(uri, null, null, null, "screenRank")
                while (cursor != null && cursor.moveToNext()) {
                    val values = ContentValues()
                    val screen = ScreenInfoBean()
                    DatabaseUtils.cursorRowToContentValues(cursor, values)
                    screen.readFromValues(context, values)
                    list.add(screen)
                }
            } catch (e: Exception) {
                AppLogger.i(TAG, "getDbScreenList error")
            } finally {
                VersionUtils.closeQuietly(cursor)
            }
            return list
        }

        /**
         * First step: every launcher package that passes the black/white test or
         * isAppDesktopVisible becomes an addible entry. It reuses an AppInfoDTO from
         * appsAndFolders with the same package if one exists, and gets its label and user id
         * filled in. Clone packages take the clone label and the clone user id; every other
         * package takes the current user id.
         */
        private fun handlePackageManagerInfo() {
            AppLogger.i(TAG, "handlePackageManagerInfo")
            if (!isPackageInfoLoaded()) {
                loadPackageInfo()
            }
            val mm = PackageManagerUtils.getPackageManager()
            if (pmsResolveInfos.size > 0) {
                for (packageName in pmsResolveInfos.keys) {
                    val resolveInfo = pmsResolveInfos[packageName]
                    // && binds tighter than ||, so a package passes when it is white-listed and
                    // not black-listed, or when isAppDesktopVisible accepts it. A black-listed
                    // package can therefore still pass through the visibility test.
                    if (!appListModel.isBlack(packageName) && appListModel.isWhite(packageName)
                        || isAppDesktopVisible(resolveInfo, packageName)) {
                        var appInfoDTO: AppInfoDTO? = null
                        for (item in appsAndFolders) {
                            if (item is AppInfoDTO && item.packageName == packageName) {
                                appInfoDTO = item
                                break
                            }
                        }
                        if (appInfoDTO == null) {
                            appInfoDTO = AppInfoDTO(packageName)
                        }
                        appInfoDTO.mResolveInfo = resolveInfo
                        // resolveInfo!! holds because the key was taken from the same map.
                        var label: CharSequence? = resolveInfo!!.loadLabel(mm)
                        if (CloneHelper.isClonePackage(packageName)) {
                            label = CloneHelper.getCloneLabel(label.toString())
                            appInfoDTO.userId = CloneAppManager.getUserId()
                        } else {
                            appInfoDTO.userId = SystemSettingsUtil.getCurrentUserId(context)
                        }
                        if (label != null) {
                            appInfoDTO.appName = label.toString()
                        } else {
                            appInfoDTO.appName = packageName
                        }
                        appListModel.addAddible(appInfoDTO)
                    }
                }
            } else {
                AppLogger.i(TAG, "loadWorkspace pmsResolveInfos is null or size is 0")
            }
            // Second step: each entry of defAndAAppsList that has an addible counterpart and an
            // indicate other than -1 copies the counterpart's name, resolve info, icon and user
            // id, becomes available and joins appsAndFolders. Its database row with indicate -1 is
            // then updated. Entries without a counterpart lose their available status and stay in
            // appsAndFolders only when flagged as recommended.
            val cr = context.contentResolver
            var availableCount = 0
            for (app in appListModel.defAndAAppsList) {
                // Without the allow-all setting, the loop stops once 120 apps have been matched
                // here, but only while the model's available list holds at most 120 entries.
                // Example: after 120 matches with availableList at 120 the loop breaks; at 121 it
                // continues.
                if (!SystemSettingsUtil.isAllowAllApps() && availableCount >= 120
                    && appListModel.availableList.size <= 120) {
                    break
                }
                // A type 35 entry is registered as its own addible, so the lookup below finds it
                // even without a launcher entry.
                if (app.type == 35) {
                    appListModel.addAddible(app)
                }
                val addible = appListModel.getAddible(app.packageName)
                if (addible != null && app.indicate != -1) {
                    app.appName = addible.appName
                    app.mResolveInfo = addible.mResolveInfo
                    app.iconBitmapDrawable = addible.iconBitmapDrawable
                    app.userId = addible.userId
                    appListModel.addAvailable(app)
                    appListModel.addAddible(app)
                    appsAndFolders.add(app)
                    availableCount++
                    if ("com.android.camera" == app.packageName) {
                        Settings.Global.putInt(AppContextHolder.getContext().contentResolver, "allow_camera_for_keyguard", 1)
                    }
                    val values = addible.createValue()
                    // The row is matched by userId, by the name CloneHelper.getOriginalPackageName
                    // returns and by ap_indicate -1, and its pack_name column is set to that same
                    // name.
                    val pkgName = CloneHelper.getOriginalPackageName(addible.packageName)
                    values.put("pack_name", pkgName)
                    val selectionArgs = arrayOf(addible.userId.toString(), pkgName, "-1")
                    cr.update(ItemUris.getItemUri(), values, "userId=? AND pack_name=? AND ap_indicate=?", selectionArgs)
                    // Skips removeAvailable, so a matched app stays available.
                    continue
                }
                if (app.mIsRecommendApp != 0) {
                    appsAndFolders.add(app)
                }
                appListModel.removeAvailable(app)
            }
        }

        /**
         * Order matters. Package info loads before the database rows so loadDatabaseInfo can tell
         * which packages are installed. Database rows come before handlePackageManagerInfo, which
         * needs appListModel's default list. Items are then placed, empty folders and screens
         * pruned, and everything published. The occupied grid map is local, so every load starts
         * with empty grids.
         */
        private fun loadWorkspace() {
            AppLogger.i(TAG, "loadWorkspace")
            val occupied = LongKeyMap<ScreenGrid>()
            folderList.clear()
            undefinedItems.clear()
            // tooManyApps is only reset here, right before a fresh package query decides it again.
            if (!isPackageInfoLoaded()) {
                tooManyApps = false
                loadPackageInfo()
            }

            loadRecommendRemoveList()

            loadDatabaseInfo()

            handlePackageManagerInfo()

            // The loop walks a snapshot, so items added to appsAndFolders while others load are
            // neither visited nor able to disturb the iteration.
            val appsAndFoldersCopy = ArrayList(appsAndFolders)

            for (itemInfoDTO in appsAndFoldersCopy) {
                val itemType = itemInfoDTO.type
                // Per-item try, so one item that throws is logged and the rest still load.
                try {
                    when (itemType) {
                        30, 35 ->
                            if (itemInfoDTO is AppInfoDTO) {
                                // Only apps with indicate 2 are placed; other apps stay in
                                // appsAndFolders without going through placement or
                                // undefinedItems.
                                if (itemInfoDTO.indicate == 2)
                                    loadAppItem(itemInfoDTO, pmsResolveInfos, occupied)
                            }
                        40, 41 ->
                            if (itemInfoDTO is FolderInfoDTO) {
                                loadFolderItem(itemInfoDTO, occupied)
                            }
                        else -> {
                        }
                    }
                } catch (e: Exception) {
                    AppLogger.e(TAG, "Desktop items loading interrupted:", e)
                }
            }


            removeEmptyFolders(folderList)
            removeEmptyScreens()
            initToMainModel()
        }

        /**
         * Adds every folder that survived pruning to appsAndFolders unless it is already there,
         * then passes the shared lists, the screens and the recommend-remove map to
         * DesktopModel.initMainModel.
         */
        private fun initToMainModel() {

            AppLogger.i(TAG, "initToMainModel")
            val desktopModel = DesktopModel.getInstance()
            for (folder in folderList) {
                if (!appsAndFolders.contains(folder)) {
                    appsAndFolders.add(folder)
                }
            }
            AppLogger.i(TAG, "initToMainModel " + (appListModel == null))
            AppLogger.i(TAG, "initToMainModel availableList " + appListModel?.availableList?.size)

            desktopModel.initMainModel(
                appsAndFolders,
                folderList,
                undefinedItems,
                appListModel,
                screenList,
                recommendRemoveMap
                )
        }

        /**
         * Only writes a log line.
         */
        private fun bindWorkspace() {
            AppLogger.i(TAG, "Bind Workspace")
        }

        /**
         * Synchronized on the task, like the check in run. Throwing unwinds to run's catch, which
         * skips finishLoader while use still closes the session.
         */
        @Synchronized
        @Throws(CancellationException::class)
        private fun blowUpIfStopped() {
            if (cancelled) {
                throw CancellationException("Loader stopped")
            }
        }

        /**
         * Refreshes and updates badges on the loader thread, then queues onLoadFinished for every
         * load listener on the main looper and sets loaderFinished right after queuing.
         */
        private fun finishLoader() {
            AppLogger.i(TAG, "finishLoader")

            NotificationNumManager.getInstance().refreshBadge()
            NotificationNumManager.getInstance().updateBadge()

            val notifyRunnable = Runnable {
                AppLogger.i(TAG, "finishLoaderRunnable")
                for (callback in loadListeners) {
                    callback.onLoadFinished()
                }
            }
            // This needs to happen on the UI thread.
            Handler(context.mainLooper).post(notifyRunnable)

            loaderFinished = true
        }

        /**
         * Rebuilds appsAndFolders from every item row, ordered by itemType descending, and sorts
         * apps into appListModel by indicate. Along the way it deletes rows for uninstalled
         * non-recommended apps, for folders not allowed on this device, and for type 35 rows when
         * hybrid is unsupported. Off the heavy-task looper it returns the list empty.
         */
        private fun loadDatabaseInfo(): ArrayList<ItemInfoDTO> {
            AppLogger.i(TAG, "loadDatabaseInfo")
            appsAndFolders.clear()
            if (Looper.myLooper() != HeavyTaskThread.getInstance()!!.looper) {
                AppLogger.i(TAG,
                    "Loading databaseInfo, " + "but it's not in the HeavyTaskThread, so return.")
                return appsAndFolders
            }
            var c: Cursor? = null
            // Becomes true when a row for one of two named packages with indicate 2 is seen while
            // the unknown flag is off. If no such row appears, auto-add is switched on after the
            // loop.
            var loadConfigOver = false
            try {
                val supportHybrid = SystemSettingsUtil.isHybridSupported(context)
                AppLogger.i(TAG, "supportHybrid = $supportHybrid")
                val cr = context.contentResolver
                c = cr.query(ItemUris.getItemUri(), null, null, null, "itemType DESC")
                // A live view of the map's keys, used to ask whether each row's package has a
                // launcher entry.
                val pmsPackageNames = pmsResolveInfos.keys


                if (c != null && c.count > 0) {
                    while (c.moveToNext()) {
                        val itemType = c.getInt(c.getColumnIndexOrThrow("itemType"))
                        var packageName =
                            c.getString(c.getColumnIndexOrThrow("pack_name"))
                        val indicate =
                            c.getInt(c.getColumnIndexOrThrow("ap_indicate"))
                        val screenId =
                            c.getInt(c.getColumnIndexOrThrow("screenId"))
                        val id = c.getInt(c.getColumnIndexOrThrow("_id"))
                        val title =
                            c.getString(c.getColumnIndexOrThrow("ap_name"))
                        val container = c.getInt(c.getColumnIndexOrThrow("container"))
                        val cellX = c.getInt(c.getColumnIndexOrThrow("cellX"))
                        val cellY = c.getInt(c.getColumnIndexOrThrow("cellY"))
                        val spanX = c.getInt(c.getColumnIndexOrThrow("spanX"))
                        val spanY = c.getInt(c.getColumnIndexOrThrow("spanY"))
                        val rank = c.getInt(c.getColumnIndexOrThrow("rank"))
                        val appUserId = c.getInt(c.getColumnIndexOrThrow("userId"))
                        val dailyLimitTime =
                            c.getInt(c.getColumnIndexOrThrow("available_time_daily"))
                        val mainClass =
                            c.getString(c.getColumnIndexOrThrow("main_class"))
                        val iconDes = c.getBlob(c.getColumnIndexOrThrow("icon"))
                        // Decoded for every row, although only folders and apps use the bitmap.
                        val iconBitmap = IconHelper.decodeBlob(iconDes)
                        val isRecommendApp =
                            c.getInt(c.getColumnIndexOrThrow("recommend"))
                        val iconUrl =
                            c.getString(c.getColumnIndexOrThrow("icon_url"))
                        val appId =
                            c.getInt(c.getColumnIndexOrThrow("app_id")).toLong()
                        val versionCode =
                            c.getInt(c.getColumnIndexOrThrow("version_code"))
                        val versionName =
                            c.getString(c.getColumnIndexOrThrow("version_name"))
                        val downloadUrl =
                            c.getString(c.getColumnIndexOrThrow("download_url"))
                        val totalSize =
                            c.getInt(c.getColumnIndexOrThrow("total_size")).toLong()

                        AppLogger.i(TAG, "loadDatabaseInfo packageName = $packageName indicate = $indicate recommend=$isRecommendApp")

                        // Clone-user rows are compared and stored under the restored name,
                        // matching how loadPackageInfo keys clone activities.
                        if (appUserId == CloneAppManager.getUserId()) {
                            packageName = CloneHelper.restorePackageName(packageName)
                        }

                        // This block applies to a type 30 row with indicate 2, container at least
                        // -100 and no launcher entry. Recommend 0 deletes the row, marks the model
                        // dirty, drops any download item and skips the row. Recommend 2 asks the
                        // model to check downloading and keeps loading the row. Any other
                        // recommend value passes through unchanged.
                        if (indicate == 2 && itemType == 30
                            && container >= -100 && !pmsPackageNames.contains(packageName)) {
                            if (isRecommendApp == 0 || isRecommendApp == 2) {
                                if (isRecommendApp == 0) {
                                    AppLogger.i(TAG,
                                        "Pms don't contains it, delete : pkg = $packageName container = $container")
                                    deleteItemInBackground(id)
                                    DesktopModel.getInstance().isDirty = true
                                    DesktopModel.getInstance().removeDownloadItem(packageName)
                                    continue
                                } else {
                                    AppLogger.i(TAG,
                                        "need to check downloading app : pkg = $packageName container = $container")
                                    DesktopModel.getInstance().checkDownloading(packageName)
                                }
                            }
                        }


                        // Updated for every row that was not skipped above, including folder rows
                        // that are then deleted.
                        if (screenId > maxScreenId) {
                            maxScreenId = screenId
                        }

                        // Rows of type 40 or 41 become folders. Type 35 without hybrid support is
                        // deleted. Type 30, and type 35 with hybrid, become apps. Any other type
                        // is only logged.
                        if (itemType != 30 && itemType != 35) {

                            if (itemType == 40 || itemType == 41) {
                                // Type 41 needs hybrid support and type 40 does not; edu devices
                                // take no folders at all. A folder rejected here has its row
                                // deleted.
                                if ((itemType != 41 || supportHybrid) && !DeviceUtils.isEduDevice()) {
                                    val folderInfoDTO = FolderInfoDTO(itemType)
                                    folderInfoDTO.appName = title
                                    folderInfoDTO.type = itemType
                                    folderInfoDTO.packageName = packageName
                                    folderInfoDTO.screenId = screenId.toLong()
                                    folderInfoDTO.id = id.toLong()
                                    folderInfoDTO.container = container.toLong()
                                    folderInfoDTO.cellx = cellX
                                    folderInfoDTO.celly = cellY
                                    folderInfoDTO.spanx = spanX
                                    folderInfoDTO.spany = spanY
                                    folderInfoDTO.rank = rank
                                    folderInfoDTO.className = mainClass

                                    if (null != iconBitmap) {
                                        folderInfoDTO.iconBitmapDrawable = BitmapDrawable(
                                            AppContextHolder.getApplicationContext().resources,
                                            iconBitmap
                                            )
                                    }
                                    dbItemPositionAdapter(folderInfoDTO)
                                    // Inserted at the front, so folders come before apps when
                                    // loadWorkspace walks the list.
                                    appsAndFolders.add(0, folderInfoDTO)
                                    continue
                                }
                                deleteItemInBackground(id)
                            } else {
                                AppLogger.i(TAG, "item type is illegal.")
                            }
                        } else if (itemType == 35 && !supportHybrid) {
                            deleteItemInBackground(id)
                        } else {
                            val appInfoDTO = AppInfoDTO(
                                packageName)
                            appInfoDTO.appName = title
                            appInfoDTO.type = itemType
                            appInfoDTO.screenId = screenId.toLong()
                            appInfoDTO.id = id.toLong()
                            appInfoDTO.container = container.toLong()
                            appInfoDTO.cellx = cellX
                            appInfoDTO.celly = cellY
                            appInfoDTO.spanx = spanX
                            appInfoDTO.spany = spanY
                            appInfoDTO.rank = rank
                            appInfoDTO.className = mainClass
                            appInfoDTO.userId = appUserId
                            appInfoDTO.mIsRecommendApp = isRecommendApp
                            // A row still flagged as recommended whose package is now installed
                            // has the flag cleared both in memory and in the database.
                            if (appInfoDTO.checkIsRecommendApp() && pmsPackageNames.contains(packageName)){
                                appInfoDTO.mIsRecommendApp = 0
                                ItemDatabaseManager.getInstance().updateRecommendFlag(packageName, 0)
                            }
                            appInfoDTO.mIconUrl = iconUrl
                            appInfoDTO.mAppId = appId
                            appInfoDTO.mVersionCode = versionCode
                            appInfoDTO.mVersionName = versionName
                            appInfoDTO.mDownloadUrl = downloadUrl
                            appInfoDTO.mTotalSize = totalSize
                            if (iconBitmap != null) {
                                // Type 35 icons get rounded corners; all other icons are redrawn
                                // and normalized through IconHelper.
                                val icon: Bitmap?
                                if (itemType == 35) {
                                    icon = BitmapProcessor.roundCorners(iconBitmap)
                                } else {
                                    icon = IconHelper.normalize(IconHelper.drawableToBitmap(BitmapDrawable(
                                        AppContextHolder.getApplicationContext().resources,
                                        iconBitmap)))
                                }
                                appInfoDTO.iconBitmapDrawable = BitmapDrawable(
                                    AppContextHolder.getApplicationContext().resources, icon)
                            }

                            appInfoDTO.dailyLimitTime = dailyLimitTime

                            appInfoDTO.indicate = indicate
                            // The position is checked only after every field is set, so an
                            // out-of-range row is reset before the DTO is sorted below.
                            dbItemPositionAdapter(appInfoDTO)

                            // Apps are only sorted into appListModel here. They reach
                            // appsAndFolders later through handlePackageManagerInfo, while folders
                            // are added directly above. Indicate values other than -1, 0, 1 and 2
                            // put the app in no list.
                            when (indicate) {
                                -1 ->
                                    appListModel.addDefault(appInfoDTO)
                                0 ->
                                    appListModel.addBlack(packageName)
                                1 ->
                                    appListModel.addWhite(packageName)
                                2 -> {
                                    val pkgName = appInfoDTO.packageName
                                    val unknown = SystemSettingsUtil.isUnknownFlag()
                                    // For two named packages, with the unknown flag off, the
                                    // auto-add setting decides: enabled makes the app selected and
                                    // available; disabled only saves it to the database. Every
                                    // other indicate 2 app becomes selected and available.
                                    if (!unknown && ("com.android.VideoPlayer" == pkgName || "com.chaozh.iReader" == pkgName)) {
                                        if (SettingsStore.getInstance().isAutoAddEnabled()) {
                                            appInfoDTO.selected = true
                                            appListModel.addAvailable(appInfoDTO)
                                        } else {
                                            ItemDatabaseManager.getInstance().saveDtoToDb(appInfoDTO)
                                        }
                                        loadConfigOver = true
                                    } else {
                                            appInfoDTO.selected = true
                                            appListModel.addAvailable(appInfoDTO)
                                    }
                                }
                            }
                        }
                    }
                }

                AppLogger.i("CM.LoadManager", "black=" + appListModel.blackList.size
                                + "  white=" + appListModel.whiteList.size
                                + "  avai=" + appListModel.availableList.size
                                + "  unavi=" + appListModel.defaultList.size
                                + "  default=" + appListModel.defAndAAppsList.size)
                if (!loadConfigOver) {
                    SettingsStore.getInstance().setAutoAddEnabled(true)
                }
            } catch (ex: Exception) {
                // A failure partway through keeps the rows and list entries made so far, and the
                // cursor is still closed.
                AppLogger.e(TAG, "getAvailableApps exception!", ex)
            } finally {
                VersionUtils.closeCursor(c)
            }
            AppLogger.i("CM.LoadManager", "loadDatabaseInfo finished !")
            return appsAndFolders
        }

    }

    /**
     * Moves an addible app to the available list with indicate 2 and refreshes the model. If
     * ResponsibilityChain has handlers, a ModuleRequest with code 10 for all modules carries the
     * app through them; otherwise the app is removed from the model and the database again.
     * Nothing happens when the model has no app list or the package is not addible.
     */
    fun promoteAddibleApp(pkgName: String) {
        val desktopModel = DesktopModel.getInstance()

        val appInfoDTO: AppInfoDTO? =
                        if (null != desktopModel.appList) DesktopModel.getInstance().appList!!.getAddible(pkgName)
                        else null
        if (appInfoDTO != null) {
            appInfoDTO.indicate = 2
            desktopModel.appList!!.addAvailable(appInfoDTO)
            desktopModel.refresh()
            val handlerList =
                ResponsibilityChain.getInstance().handlers
            // handlers!! throws if ResponsibilityChain returns no handler list.
            if (handlerList!!.size > 0) {
                val desktopModuleRequest = ModuleRequest(10, Request.Module.ALL)
                val params = ArrayList<ItemInfoDTO>()
                params.add(appInfoDTO)
                desktopModuleRequest.dispatch(null, params)
                ResponsibilityChain.getInstance().handle(desktopModuleRequest)
            } else {
                desktopModel.removeItem(appInfoDTO)
                ItemDatabaseManager.getInstance().deleteItem(appInfoDTO)
            }
        }
    }

    /**
     * Records the new package's launcher activity and tells desktop listeners, but only when one
     * exists. If the model already has an item for the package, only a missing className is
     * filled. Otherwise the package is ignored when it is in the recommend-remove list, added as a
     * recommended app when the mine module returns config info for it, or checked against the
     * server.
     */
    fun onPackageAdded(packageName: String) {
        AppLogger.i("CM.LoadManager", "onPackageAdded pkg=$packageName")
        val mm = PackageManagerUtils.getPackageManager()
        val mainIntent = Intent(Intent.ACTION_MAIN, null)
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER)
        mainIntent.setPackage(packageName)
        val list = mm!!.queryIntentActivities(mainIntent, 0)
        if (!list.isEmpty()) {
            for (app in list) {
                pmsResolveInfos[packageName] = app
            }
            for (listener in desktopListeners) {
                listener.onAppAdded(packageName)
            }
        }
        val mineModuleService = RouterHelper.getProvider("/app_mine/mine_service") as IMineModuleService
        val desktopModel = DesktopModel.getInstance()
        val itemInfoDTO =
            desktopModel.findItemByPackage(packageName)
        if (itemInfoDTO != null) {
            // The className comes from the activity just stored in pmsResolveInfos, and stays null
            // when the package has no launcher activity.
            if (itemInfoDTO.className == null) {
                var className: String? = null
                val resolveInfo: ResolveInfo? = pmsResolveInfos[packageName]
                if (resolveInfo != null) {
                    val activityInfo = resolveInfo.activityInfo
                    if (activityInfo != null) {
                        className = activityInfo.name
                    }
                }
                itemInfoDTO.className = className
            }
            AppLogger.i(TAG, "already add, don't handle")
        } else {
            if (desktopModel.isInRecommendRemove(packageName)) {
                AppLogger.i(TAG, "in recommend remove list, don't handle")
                return
            }
            // A non-null config result takes the recommended path, and that path adds nothing
            // unless the package has a launcher entry.
            val appInfoDTO = mineModuleService.getConfigAppInfo(packageName)
            AppLogger.i(TAG, "onPackageAdded appInfo=$appInfoDTO")
            if (appInfoDTO != null) {
                addRecommendIfMissing(appInfoDTO)
            } else {
                autoAddFromServer(packageName)
            }
        }
    }

    /**
     * Runs only after a load has finished, so DesktopModel.appList has been set. The endpoint
     * depends on isEduDevice. The package name goes through the security helper's toSecurityMap
     * with code 7; if that throws, params stays the empty map and the URL carries no query pairs.
     */
    private fun autoAddFromServer(packageName: String) {
        if (isLoaderFinished()) {
            var url = StringBuilder()
            if (DeviceUtils.isEduDevice()) {
                url.append("https://edu-api.kidsapp.example/api/app/permission/autoAdd.do?")
            } else {
                url.append("https://kidsmode-api.kidsapp.example/api/app/permission/autoAdd.do?")
            }
            val packageNameMap = HashMap<String, String>()
            var params: Map<String, String>? =
                HashMap()
            packageNameMap["appPkgNames"] = packageName
            try {
                params = HttpRequestCenter.getSecurityHelper().toSecurityMap(packageNameMap, 7)
            } catch (e: SecurityKeyException) {
                AppLogger.w("CM.LoadListManager", "onPackageAdded getPmPkgUrl SecurityKeyException pkg = $packageName")
            }
            if (params != null) {
                // Every pair is appended as key=value followed by &, so the URL ends with a
                // trailing &. Example: a map of a to 1 and b to 2 gives a=1&b=2&.
                for (key in params.keys) {
                    url.append(key)
                    url.append("=")
                    url.append(params[key])
                    url.append("&")
                }
            }
            val extAttr = HashMap<String, String>()
            extAttr["from"] = "check_add"
            HttpRequestCenter.requestWithCallback(url.toString(), object : ParsedResponseCallback<String?>(ResponseParser()) {
                override fun onSuccess(code: Int?, mPermissionString: String?) {
                    // The reply is parsed on Dispatchers.IO through this singleton's scope, not on
                    // the thread that delivered the callback.
                    launch(Dispatchers.IO) {
                        try {
                            if (mPermissionString == null) {
                                return@launch
                            }
                            if (TextUtils.isEmpty(mPermissionString)) {
                                return@launch
                            }
                            // A reply that is not a JSON array throws JSONException, which the
                            // first catch below logs.
                            val jsonArray = JSONArray(mPermissionString)
                            AppLogger.i("CM.LoadListManager", "loadWhiteListForAdd code = $code mPermissionString=$mPermissionString")
                            if (code != null && code == 0) {
                                // Only the first array element is read. An empty array gives null
                                // here, and the call that follows throws, which the general catch
                                // logs.
                                val appPermissionDTO = jsonArray.optJSONObject(0)
                                val responsePackageName = appPermissionDTO.optString("appPkgName")
                                // The reply must name the same package, so an answer for a
                                // different package is dropped.
                                if (responsePackageName != packageName) {
                                    AppLogger.w("CM.LoadListManager", "not correct pkg $responsePackageName packageName = $packageName")
                                    return@launch
                                }
                                val permission = appPermissionDTO.optInt("permission")
                                if (permission == 0) {
                                    //无添加权限或已添加
                                    AppLogger.i("CM.LoadListManager", "permission denied or has added, return")
                                    return@launch
                                }
                                // An app that is already available is left alone, so a repeated
                                // install event does not add it twice.
                                if (DesktopModel.getInstance().appList!!.getAvailable(packageName) != null) {
                                    //无添加权限或已添加
                                    AppLogger.i("CM.LoadListManager", "permission denied or has added, return")
                                    return@launch
                                }
                                //有添加权限，并且联网仍然是没有加到桌面的应用，进行添加
                                var appInfoDTO: AppInfoDTO? =
                                    DesktopModel.getInstance().appList!!.getAddible(packageName)
                                // When no addible entry exists, one is built from the launcher
                                // entry, with the package name as a fallback label, and registered
                                // as addible before it is promoted.
                                if (appInfoDTO == null) {
                                    AppLogger.i("CM.LoadListManager", "appInfo is null")
                                    appInfoDTO = AppInfoDTO(packageName)
                                    appInfoDTO.setInfoUndefine()
                                    appInfoDTO.mResolveInfo = LoadManager.instance.pmsResolveInfos[packageName]
                                    val mm = PackageManagerUtils.getPackageManager()
                                    val resolveInfo: ResolveInfo? = appInfoDTO.mResolveInfo
                                    if (resolveInfo != null && mm != null) {
                                        val label = resolveInfo.loadLabel(mm)
                                        val appName = label?.toString() ?: packageName
                                        appInfoDTO.appName = appName
                                    }
                                    DesktopModel.getInstance().appList!!.addAddible(appInfoDTO)
                                }
                                // Marked indicate 2, made available, appended to deskItems and
                                // sent through ResponsibilityChain as a ModuleRequest with code 10
                                // for all modules.
                                appInfoDTO.indicate = 2
                                DesktopModel.getInstance().appList!!.addAvailable(appInfoDTO)
                                DesktopModel.getInstance().deskItems.add(appInfoDTO)
                                AppLogger.i("CM.LoadListManager", "LoadListManager desk item size = " + DesktopModel.getInstance().deskItems.size
                                                + " occupied item size = " + DesktopModel.getInstance().occupiedItems.size + " items = "
                                                + DesktopModel.getInstance().occupiedItems)
                                val desktopModuleRequest = ModuleRequest(10, Request.Module.ALL)
                                val params = ArrayList<ItemInfoDTO>()
                                params.add(appInfoDTO)
                                desktopModuleRequest.dispatch(null, params)
                                ResponsibilityChain.getInstance().handle(desktopModuleRequest)
                            } else {
                                AppLogger.w("CM.LoadListManager", "onResponse error code : $code")
                            }
                        } catch (e: JSONException) {
                            AppLogger.w("CM.LoadListManager", "onPackageAdded loadlist JsonException")
                        } catch (e: Exception) {
                            AppLogger.w("CM.LoadListManager", "onPackageAdded loadlist SecurityKeyException")
                        }
                    }
                }

                // Only logs; the package is not retried.
                override fun onError(errorCode: Int, message: String) {
                    AppLogger.w("CM.LoadListManager", "onPackageAdded onErrorResponse auto-add pkg = $packageName errorCode=$errorCode message=$message")
                }
            }, extAttr, "WhiteListForAdd", 5000L, false)
        }
    }

    fun onPackageUpdated(packageName: String?) {

    }

    /**
     * The launcher entry is dropped before listeners run, so hasPmsResolveInfo already returns
     * false for the package inside their callbacks.
     */
    fun onPackageRemoved(packageName: String) {
        pmsResolveInfos.remove(packageName)
        for (listener in desktopListeners) {
            listener.onAppRemoved(packageName)
        }
    }

    fun addDesktopListener(listener: DesktopListener) {
        desktopListeners.add(listener)
    }

    fun removeDesktopListener(listener: DesktopListener) {
        desktopListeners.remove(listener)
    }

    /**
     * Duplicate registrations are ignored, so each listener is called once per finished load.
     */
    fun addLoadListener(listener: LoadListener) {
        if (!loadListeners.contains(listener)) {
            loadListeners.add(listener)
        }
    }

    fun removeLoadListener(listener: LoadListener) {
        loadListeners.remove(listener)
    }

    /**
     * True only while the package has a launcher entry in pmsResolveInfos.
     */
    fun hasPmsResolveInfo(pkgName: String): Boolean {
        return pmsResolveInfos[pkgName] != null
    }

    /**
     * Acts only when the package has a launcher entry and is not yet addible, so a repeated
     * install event for the same package adds nothing.
     */
    fun addRecommendIfMissing(appInfo: AppInfoDTO) {
        if (hasPmsResolveInfo(appInfo.packageName)) {
            val appList = DesktopModel.getInstance().appList!!
            if (appList.getAddible(appInfo.packageName) == null) {
                addRecommendApp(appInfo)
            }
        }
    }

    /**
     * Labels the DTO from its launcher entry, registers it as addible and promotes it through
     * promoteAddibleApp. Without a resolve info or a label nothing is added. The model is
     * refreshed before and after each step.
     */
    private fun addRecommendApp(dto: AppInfoDTO) {
        val packageName = dto.packageName
        AppLogger.i(TAG, "addRecommendApp pkgName=$packageName")
        dto.mResolveInfo = pmsResolveInfos[packageName]

        val mm = PackageManagerUtils.getPackageManager()
        val resolveInfo: ResolveInfo? = dto.mResolveInfo
        if (resolveInfo != null) {
            val label = resolveInfo.loadLabel(mm)
            if (label != null) {
                dto.appName = label.toString()
                DesktopModel.getInstance().refresh()
                DesktopModel.getInstance().appList?.addAddible(dto)
                DesktopModel.getInstance().refresh()

                promoteAddibleApp(packageName)

                DesktopModel.getInstance().refresh()
            }
        }

    }

}
