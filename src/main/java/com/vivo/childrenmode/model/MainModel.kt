/*
 * Keeps the in-memory state of the children-mode desktop: every known item, the items placed
 * directly on the desktop, folders, screens, the available and addible app lists and the online
 * study list. Most changes run in two steps: a private method edits the lists under mBgLock and
 * returns whether the item was usable, and only then does the public wrapper write the change
 * through DesktopItemManager or the content resolver. initModel must run before anything reads
 * availableApps, addibleApps or the commit methods, because those dereference appList with !! and
 * throw while it is null, including after clear().
 */
package com.vivo.childrenmode.model

import android.content.ContentValues
import android.database.Cursor
import android.provider.Settings
import android.util.LongSparseArray
import com.vivo.childrenmode.ChildrenModeAppLication
import com.vivo.childrenmode.R
import com.vivo.childrenmode.contract.ModelCallback
import com.vivo.childrenmode.bean.AppInfoBean
import com.vivo.childrenmode.bean.AppListBean
import com.vivo.childrenmode.bean.FolderInfoBean
import com.vivo.childrenmode.bean.ItemInfoBean
import com.vivo.childrenmode.bean.OnlineStudyAppBean
import com.vivo.childrenmode.bean.ScreenInfoBean
import com.vivo.childrenmode.common.util.DeviceUtils
import com.vivo.childrenmode.manager.ChildModeSettings
import com.vivo.childrenmode.manager.DesktopItemManager
import com.vivo.childrenmode.manager.ProviderContract
import com.vivo.childrenmode.manager.RequestDispatcher
import com.vivo.childrenmode.manager.ScreenLayoutManager
import com.vivo.childrenmode.ui.activity.MainActivity
import com.vivo.childrenmode.ui.view.responsibilitychain.request.AppRemoveRequest
import com.vivo.childrenmode.ui.view.responsibilitychain.request.ModuleRequest
import com.vivo.childrenmode.ui.view.responsibilitychain.request.Request
import com.vivo.childrenmode.util.DataCleaner
import com.vivo.childrenmode.util.LogUtil2 as LogUtil

/**
 * Exists as one eagerly built instance held in the companion object, so every caller of
 * getInstance() shares the same lists.
 */
class MainModel : BaseModel(ChildrenModeAppLication.getInstance()), ModelCallback.Model {

    /**
     * Null until initModel supplies it, and null again after clear(). Every accessor below that
     * uses appList!! throws NullPointerException in those windows.
     */
    var appList: AppListBean? = null
    /**
     * initModel replaces the whole list, and the private setter keeps other classes from swapping
     * it.
     */
    var folders: ArrayList<FolderInfoBean> = ArrayList()
        get() = field
        private set
    var screens: ArrayList<ScreenInfoBean> = ArrayList()
        get() = field
        set(screens) {
            field = screens
        }
    /**
     * initModel fills it with the desktop items whose container is -105, and
     * commitAvailableAppList appends newly selected apps. sendWorkSpaceDataChangeRequest empties
     * it after dispatching it once.
     */
    val occupiedItemsOnInit: ArrayList<ItemInfoBean> = ArrayList() // 当前孩子模式桌面所占的item
    var onlineStudyAppList: ArrayList<OnlineStudyAppBean> = ArrayList()

    private val mItemDatabaseManager: DesktopItemManager
    /**
     * Holds every item the model knows, whether on the desktop or elsewhere. updateMainModelData
     * searches it by package name to decide whether a selected app is new.
     */
    private var mItemsIdList = ArrayList<ItemInfoBean>()
    private var screenCount = 0
    private var isFirstWorkSpaceLoad = true

    var desktopItems: ArrayList<ItemInfoBean> = ArrayList()
        get() = field

    val cellLayoutCellX = 3 //默认3列固定
    /**
     * Evaluated once, when the singleton is built, so a later change in device type is not picked
     * up.
     */
    var cellLayoutCellY: Int = if (DeviceUtils.isTablet(mContext)) 5 else 4 //手机默认4行，pad默认5行
    val folderCellLayoutCellX = 3 //文件夹3列固定
    val folderCellLayoutCellY = 3 //文件夹3行固定
    val maxFolderCount = 99
    val iconSize: Int
    val cellSize: Int

    /**
     * Pixel sizes are read from resources once and stay fixed for the life of the singleton.
     */
    init {
        iconSize = mContext.getResources().getDimensionPixelSize(R.dimen.app_icon_size_large)
        cellSize = mContext.getResources().getDimensionPixelSize(R.dimen.main_icon_weith)
        mItemDatabaseManager = DesktopItemManager.getInstance()
    }

    /**
     * 获取孩子模式可用应用列表
     */
    override val availableApps: ArrayList<AppInfoBean>
        get() = appList!!.getAvailableList()

    /**
     * Like availableApps, this throws while appList is null.
     */
    val addibleApps: ArrayList<AppInfoBean>
        get() = appList!!.getAddibleList()

    fun removePackageFromAddibleApps(item: AppInfoBean) {
        appList!!.removeAddible(item)
    }

    /**
     * Keeps the caller's lists by reference rather than copying them, so later edits made here are
     * visible through the caller's references too.
     */
    fun initModel(allAppAndFolder: ArrayList<ItemInfoBean>, folderInfos: ArrayList<FolderInfoBean>,
                  desktopApp: ArrayList<ItemInfoBean>, appList: AppListBean?, screenInfos: ArrayList<ScreenInfoBean>) {
        LogUtil.d(TAG, "init model")
        this.mItemsIdList = allAppAndFolder
        this.folders = folderInfos
        this.desktopItems = desktopApp
        this.appList = appList
        this.screens = screenInfos
        // Gives a fresh install at least one screen: a new id comes from the provider's id
        // generator and the screen is created with rank 0. The !! throws if the generator returns
        // null.
        if (this.screens.isEmpty()) {
            val id = ProviderContract.IdGenerator.generate(mContext.getContentResolver(),
                "generate_new_screen_id")?.getLong("value")
            ScreenInfoBean(id!!, 0).addSelfToCollection(mContext)
        }
        //init occupiedItems
        for (itemInfo in desktopItems) {
            // Only items with container -105 count as occupied. They are appended to whatever the
            // list already holds, because initModel does not clear it.
            if (itemInfo.container == -105L) {
                occupiedItemsOnInit.add(itemInfo)
            }
        }
        LogUtil.d(TAG, "mItemsIdList = " + mItemsIdList.size)
        LogUtil.d(TAG, "mDesktopItems = " + this.desktopItems.size)
        LogUtil.d(TAG, "mScreens size = " + getScreenCount())
    }

    companion object {

        private const val TAG = "ChildrenMode.MainModel"

        const val USE_FRAMEWORK_ICON = false

        private val sInstance = MainModel()

        @JvmStatic
        fun getInstance(): MainModel = sInstance

        private val mBgLock = Any()

    }

    /**
     * Writes to the database only when the in-memory step succeeded, which means only for a
     * non-null item.
     */
    fun updateItem(item: ItemInfoBean?) {
        if (updateInCollectionList(item)) {
            mItemDatabaseManager.update(item!!)
        }
    }

    /**
     * Places the item by its container. A container of -100 puts it in desktopItems once, and any
     * other container takes it out. Types 40 and 41 are also recorded as folders, and the cast
     * throws ClassCastException if such an item is not a FolderInfoBean. Duplicate checks rely on
     * the beans' equals.
     */
    private fun updateInCollectionList(item: ItemInfoBean?): Boolean {
        if (item == null) {
            LogUtil.w(TAG, "502 updateInCollectionList item is null so return.")
            return false
        }
        synchronized(mBgLock) {
            val container = item.container
            if (!mItemsIdList.contains(item)) {
                mItemsIdList.add(item)
            }
            if (container == -100L) {
                if (!desktopItems.contains(item)) {
                    desktopItems.add(item)
                }
            } else {
                desktopItems.remove(item)
            }
            val type = item.type
            if (type == 40 || type == 41) {
                if (!folders.contains(item)) {
                    folders.add(item as FolderInfoBean)
                }
            }
        }
        return true
    }

    /**
     * Removes the item from memory first and then deletes its row. A null item is only logged.
     */
    fun deleteItemFromCollection(item: ItemInfoBean?) {
        if (removeFromCollectionList(item)) {
            mItemDatabaseManager.delete(item!!)
        }
    }

    /**
     * A folder is dropped from folders based on its runtime class, whereas adding a folder depends
     * on its type code.
     */
    private fun removeFromCollectionList(item: ItemInfoBean?): Boolean {
        if (item == null) {
            LogUtil.w(TAG, "503 removeCollectionList item is null so return.")
            return false
        }
        synchronized(mBgLock) {
            mItemsIdList.remove(item)
            desktopItems.remove(item)
            if (item is FolderInfoBean) {
                folders.remove(item)
            }
        }
        return true
    }

    /**
     * Wraps a single screen in a list so it goes through the same id filter as a batch.
     */
    override fun updateWorkspaceScreen(screen: ScreenInfoBean): Boolean {
        val screens = ArrayList<ScreenInfoBean>()
        screens.add(screen)
        return updateWorkspaceScreen(screens)
    }

    /**
     * Filters a copy, so the caller's list is left untouched. For example, ids [5, -1] leave [5],
     * which is written and returns true. If every id is negative, nothing is written and the
     * method returns false.
     */
    private fun updateWorkspaceScreen(screens: ArrayList<ScreenInfoBean>?): Boolean {
        if (screens == null) {
            LogUtil.w(TAG, "updateWorkspaceScreen screens is null so return.")
            return false
        }
        val readyScreens = ArrayList(screens)
        val it = readyScreens.iterator()
        while (it.hasNext()) {
            val screen = it.next()
            if (screen.id < 0) {
                LogUtil.w(TAG, "updateWorkspaceScreen screen [" + screen.id + "," + screen.rank + "] is illegal.")
                it.remove()
                continue
            } else {
                LogUtil.d(TAG, "updateWorkspaceScreen screen " + " [" + screen.id + "," + screen.rank + "].")
            }
        }
        if (readyScreens.size > 0) {
            mItemDatabaseManager.update(readyScreens)
            return true
        }
        return false
    }

    /**
     * The screen row is deleted by its _id only after the screen has left the in-memory list.
     */
    fun deleteScreenFromCollection(removeScreen: ScreenInfoBean?) {
        if (removeWorkspaceScreenFromCollectionList(removeScreen)) {
            // The removed screen is deleted from the database after leaving the in-memory list.
            mContext.contentResolver.delete(ProviderContract.ScreenTable.getUri(), "_id=?", arrayOf(removeScreen!!.id.toString()))
        }
    }

    private fun removeWorkspaceScreenFromCollectionList(screen: ScreenInfoBean?): Boolean {
        if (screen == null) {
            LogUtil.d(TAG, "503 removeWorkspaceScreenFromCollectionList screen is null so return.")
            return false
        }
        synchronized(mBgLock) {
            screens.remove(screen)
        }
        return true
    }

    /**
     * The database insert runs only after the item has been placed in memory, and by then it has a
     * valid id.
     */
    fun addItemToCollection(item: ItemInfoBean) {
        val addSucceed = addInCollectionList(item)
        LogUtil.d(TAG, "addSucceed = $addSucceed addItemToCollection item = $item")
        if (addSucceed) {
            mItemDatabaseManager.add(item)//添加数据
        }
    }

    //存储到内存中
    private fun addInCollectionList(item: ItemInfoBean?): Boolean {
        if (item == null) {
            LogUtil.w(TAG, "501 addInCollectionList item is null so return.")
            return false
        }
        // Any negative id means the item has never been stored, so a new id is generated before
        // the lock is taken. The !! throws if the generator returns null.
        if (item.id < 0) {
            item.id = ProviderContract.IdGenerator.generate(mContext.getContentResolver(),
                "generate_new_item_id")?.getLong("value")!!
        }
        synchronized(mBgLock) {
            val container = item.container
            if (!mItemsIdList.contains(item)) {
                mItemsIdList.add(item)
            }
            // Same placement rule as updateInCollectionList: only container -100 keeps the item in
            // desktopItems.
            if (container == -100L) {
                if (!desktopItems.contains(item)) {
                    desktopItems.add(item)
                }
            } else {
                desktopItems.remove(item)
            }
            val type = item.type
            if (type == 40 || type == 41) {
                if (!folders.contains(item)) {
                    folders.add(item as FolderInfoBean)
                }
            }
        }
        return true
    }

    fun addScreenToCollection(screen: ScreenInfoBean) {
        LogUtil.i(TAG, "addScreenToCollection screen = $screen")
        if (addScreenInCollectionList(screen)) {
            mItemDatabaseManager.add(screen)//添加数据
        }
    }

    /**
     * Appends without checking for duplicates, so adding the same screen twice lists it twice.
     */
    private fun addScreenInCollectionList(screen: ScreenInfoBean?): Boolean {
        if (screen == null) {
            LogUtil.w(TAG, "addScreenInCollectionList screen is null so return.")
            return false
        }
        synchronized(mBgLock) {
            LogUtil.d(TAG, "addScreenInCollectionList screen " + " [" + screen.id + "," + screen.rank + "].")
            screens.add(screen)
        }
        return true
    }

    override fun loadAppInfos(): ArrayList<AppInfoBean> {
        return availableApps
    }

    /**
     * Returns true for every item.
     */
    fun isInLauncherModelCollection(appInfoBean: ItemInfoBean): Boolean {
        return true
    }


    /**
     * First lets updateMainModelData persist the additions and removals, then syncs the in-memory
     * lists for each app. In both branches the app ends up in the addible list.
     */
    fun commitAvailableAppList(modifiedApps: HashMap<String, AppInfoBean>) {
        updateMainModelData(java.util.ArrayList(modifiedApps.values))
        val list = java.util.ArrayList(modifiedApps.values)
        for (appInfoBean in list) {
            LogUtil.d(TAG, "commit to model name=" + appInfoBean.packageName
                    + "  selected=" + appInfoBean.isSelected
                    + " container=" + appInfoBean.container
                    + " cellx=" + appInfoBean.cellx
                    + " celly=" + appInfoBean.celly
                    + " container=" + appInfoBean.container
            )
            if (appInfoBean.isSelected) {
                // Selecting or deselecting the camera package also sets the global setting
                // allow_camera_for_keyguard to 1 or 0.
                if ("com.android.camera" == appInfoBean.packageName) {
                    Settings.Global.putInt(ChildrenModeAppLication.getInstance().contentResolver, "allow_camera_for_keyguard", 1)
                }
                appInfoBean.setIndicate(ItemInfoBean.INDICATE_AVAILABLE)
                appList!!.addAvailable(appInfoBean)
                // A newly selected app is queued as occupied only if it is neither queued already
                // nor on the desktop.
                if (occupiedItemsOnInit.contains(appInfoBean) || desktopItems.contains(appInfoBean)) {
                } else {
                    occupiedItemsOnInit.add(appInfoBean)
                }
            } else {
                if ("com.android.camera" == appInfoBean.packageName) {
                    Settings.Global.putInt(ChildrenModeAppLication.getInstance().contentResolver, "allow_camera_for_keyguard", 0)
                }
                appInfoBean.setIndicate(ItemInfoBean.INDICATE_UNAVAILABLE)
                // A deselected app goes back to unavailable with a daily limit of 30.
                appInfoBean.setDailyLimitTime(30)
                appList!!.removeAvailable(appInfoBean)
                desktopItems.remove(appInfoBean)
                occupiedItemsOnInit.remove(appInfoBean)
                // desktopItems.remove above matches by equals. This loop also catches a different
                // bean with the same package name, but it removes only the first such bean.
                val itr = desktopItems.iterator()
                while (itr.hasNext()) {
                    val remove = itr.next()
                    if (remove is AppInfoBean && remove.packageName == appInfoBean.packageName) {
                        itr.remove()
                        break
                    }
                }
            }
            appList!!.addAddible(appInfoBean)
        }
        checkEmptyScreen()
        LogUtil.d(TAG, " commitAvailableAppList addsize=" + appList!!.getAddibleList().size +
                "  availsize=" + appList!!.getAvailableList().size + " desktop = " + desktopItems.size)
    }

    /**
     * A screen counts as empty when no available app and no folder has its id as screenId, and the
     * labelled continue moves on to the next screen as soon as one match is found. For example,
     * with screens 1 and 2 and apps only on screen 1, screen 2 is deleted. Deletion happens in a
     * second pass, after the loop over screens has finished.
     */
    private fun checkEmptyScreen() {
        val availList = getInstance().availableApps
        val screenList = getInstance().screens
        val emptyList = java.util.ArrayList<ScreenInfoBean>()
        loop@ for (screen in screenList) {
            for (appinfo in availList) {
                if (appinfo.screenId == screen.id) {
                    continue@loop
                }
            }
            for (folder in folders) {
                if (folder.screenId == screen.id) {
                    continue@loop
                }
            }
            emptyList.add(screen)
        }
        for (empty in emptyList) {
            empty.deleteSelfFromCollection(ChildrenModeAppLication.getInstance())
        }
    }

    fun commitOnlineApplist(modifiedApps: HashMap<String, AppInfoBean>) {
        LogUtil.d(TAG, "online modifiedApp to study list size = ${modifiedApps.size}" )
        updateOnlineAppModelData(java.util.ArrayList(modifiedApps.values))
    }

    /**
     * Reverts apps that were modified but never added, in the same way as the deselect branch of
     * commitAvailableAppList. Unlike that branch, it leaves the camera setting and
     * occupiedItemsOnInit alone.
     */
    fun removeModifiedNotAddedApps(notAddedInfos: ArrayList<AppInfoBean>) {
        var item : AppInfoBean ? = null
        var iter = notAddedInfos.iterator()
        while(iter.hasNext()) {
            item = iter.next()
            item.setIndicate(ItemInfoBean.INDICATE_UNAVAILABLE)
            item.setDailyLimitTime(30)
            appList!!.removeAvailable(item)
            val itr = desktopItems.iterator()
            while (itr.hasNext()) {
                val itemInfo = itr.next()
                if (itemInfo is AppInfoBean && itemInfo.packageName == item.packageName) {
                    itr.remove()
                    break
                }
            }
            appList!!.addAddible(item)
            LogUtil.d(TAG, "removeModifiedNotAddedApps appInfo=" + item.appName + " " + item.getIndicate() + " " + item.isSelected)
        }
    }

    /**
     * Selected apps whose package is missing from mItemsIdList are queued for insertion. Every
     * unselected app is queued for deletion, whether or not it was stored.
     */
    private fun updateMainModelData(apps : ArrayList<AppInfoBean>) {
        LogUtil.d(TAG, "updateMainModelData size = ${apps.size}")
        val addAppInfoBeans = java.util.ArrayList<ItemInfoBean>()
        val addFolderInfoBeans = java.util.ArrayList<FolderInfoBean>()
        val deleteAppInfos = java.util.ArrayList<ItemInfoBean>()

        for (appInfoBean in apps) {
            LogUtil.d(TAG, "updateMainModelData = " + appInfoBean)
            if (appInfoBean.isSelected) {
                //应用添加到孩子模式可用列表
                appInfoBean.setIndicate(ItemInfoBean.INDICATE_AVAILABLE)
                var addApp = false
                for(itemInfoBean in mItemsIdList) {
                    if (itemInfoBean.packageName == appInfoBean.packageName) {
                        addApp = true
                    }
                }
                if (!addApp) {
                    addAppInfoBeans.add(appInfoBean)
                }
            } else {
                deleteAppInfos.add(appInfoBean)
            }
        }
        // Without a live MainActivity and desktop fragment, the apps are removed directly: each
        // folder is told to drop any app with a positive container, and the app leaves the
        // collection and the database. Otherwise an AppRemoveRequest is dispatched to all modules.
        if (deleteAppInfos.size > 0) { // 删除应用先删除桌面
            val activity = MainActivity.getInstance()
            if (activity == null || activity.desktopFragment == null) {
                for(item in deleteAppInfos) {
                    if (item.container > 0) {
                        for(folder in folders) {
                            folder.directRemove(item)
                        }
                    }
                    deleteItemFromCollection(item)
                }
            } else {
                val request = AppRemoveRequest(16, Request.Module.ALL)
                request.setApps(deleteAppInfos)
                RequestDispatcher.getInstance().dispatch(request)
            }
        }
        for(item in addAppInfoBeans) {
            mItemDatabaseManager.add(item)
        }
        //执行完删除应用，应该删除文件夹里不足2个应用数据
        val folderInfoBeen = java.util.ArrayList<FolderInfoBean>()
        for (folder in folders) {
            if (folder.mContents.size <= 1) {
                folderInfoBeen.add(folder)
            }
        }
        for( folderInfoBean in folderInfoBeen) {
            folderInfoBean.checkToReplaceFinalItem()
        }
        //删除在线学习应用
        for(appInfoBean in deleteAppInfos) {
            val it = onlineStudyAppList.iterator()
            while (it.hasNext()) {
                val temp = it.next()
                if (temp.packageName == appInfoBean.packageName) {
                    it.remove()
                }
            }
        }
        mItemDatabaseManager.remove(deleteAppInfos)
    }

    /**
     * 更新在线应用表
     */
    private fun updateOnlineAppModelData(apps: java.util.ArrayList<AppInfoBean>) {
        val addAppInfoBeans = java.util.ArrayList<ItemInfoBean>()
        val deleteAppInfos = java.util.ArrayList<ItemInfoBean>()

        val studyNewList = java.util.ArrayList<OnlineStudyAppBean>()
        val studyDeleteList = java.util.ArrayList<OnlineStudyAppBean>()


        for (appInfoBean in apps) {
            LogUtil.d(TAG, "add" + appInfoBean.packageName + "study applist")
            if (appInfoBean.isOnlineAppSelected) {
                //应用添加到孩子模式可用列表。
                var addApp = false
                for(itemInfoBean in onlineStudyAppList) {
                    if (itemInfoBean.packageName == appInfoBean.packageName) {
                        addApp = true
                    }
                }
                if (!addApp) {
                    addAppInfoBeans.add(appInfoBean)
                    studyNewList.add(OnlineStudyAppBean(appInfoBean.packageName,
                        "childmodeop://application/open?pkg=" + appInfoBean.packageName))
                }
            } else {
                deleteAppInfos.add(appInfoBean)
                //在线学习应用表删除
                studyDeleteList.add(OnlineStudyAppBean(appInfoBean.packageName,
                    "childmodeop://application/open?pkg=" + appInfoBean.packageName))
            }
        }
        mItemDatabaseManager.remove(deleteAppInfos)
        mItemDatabaseManager.addStudyApps(addAppInfoBeans)

        // New entries come first, in reverse order of arrival. For example, an existing list [A]
        // with new entries [B, C] becomes [C, B, A].
        studyNewList.reverse()
        studyNewList.addAll(onlineStudyAppList)
        onlineStudyAppList = studyNewList
        val listCopy = ArrayList<OnlineStudyAppBean>()
        listCopy.addAll(studyDeleteList)
        // The entries removed here are freshly built objects, so removeAll can only match them
        // through OnlineStudyAppBean's equals.
        onlineStudyAppList.removeAll(listCopy)
    }

    /**
     * Rewrites the container of each given app from a layout-file folder id to the matching local
     * folder id. The mapping is built by comparing favorite folder titles with local folder
     * appName. For example, favorite folder 7 titled "Games" and a local "Games" folder with id 42
     * give an app with layout container 7 the container 42. The !! throws when a layout container
     * has no mapped folder.
     */
    fun updateQuickFolderId(needUpdateApps: ArrayList<ItemInfoBean>) {
        val quickBean = ScreenLayoutManager.getInstance()
        if (!quickBean.isReady()) {
            quickBean.prepare()
        }
        val appLayoutList = quickBean.getLayoutList()
        val sparseArray = LongSparseArray<Long>()
        val folderList = quickBean.getFavoriteLayouts()
        for (favoriteFolder in folderList) {
            val iterator1 = folders.iterator()
            while (iterator1.hasNext()) {
                val localFolder = iterator1.next()
                if (favoriteFolder.title == localFolder.appName) { //查找对应folderid
                    sparseArray.put(favoriteFolder.folderId, localFolder.id) //获取对应local id
                }
            }
        }
        for (updateApp in needUpdateApps) {
            for (xmlApp in appLayoutList) {
                if (xmlApp.pkgName == updateApp.packageName) {
                    updateApp.container = sparseArray.get(xmlApp.container)!!
                }
            }
        }
    }

    /**
     * 保存可用应用列表
     */
    fun saveAvailableAppList(modifiedApps: HashMap<String, AppInfoBean>) {
        val resolver = mContext.getContentResolver()
        var c: Cursor? = null
        try {
            var values = ContentValues()
            for (appInfoBean in modifiedApps.values) {
                if (appInfoBean != null) {
                    values = appInfoBean.createValue()
                    LogUtil.d(TAG, "saveAvailableAppList update app=" + appInfoBean)
                    val updateCount = resolver.update(ProviderContract.AppTable.getUri(), values, "pack_name=? AND ap_indicate!=?",
                            arrayOf(appInfoBean.packageName, "1"))
                    if (0 == updateCount) {
                        resolver.insert(ProviderContract.AppTable.getUri(), values)
                    }
                }
            }
        } catch (e: Exception) {
            LogUtil.e(TAG, "saveAvailableAppList exception!", e)
        } finally {
            DeviceUtils.closeQuietly(c)
        }
        LogUtil.d(TAG, "saveAvailableAppList finished !")
    }

    /**
     * Writes only the daily time limit to the app row addressed by info.id. Failures are logged,
     * not thrown.
     */
    fun commitAppTimeLimit(info: AppInfoBean) {
        val resolver = mContext.getContentResolver()
        try {
            val uri = ProviderContract.AppTable.getUri(info.id)
            val up = ContentValues()
            up.put("available_time_daily", info.getDailyLimitTime())
            resolver.update(uri, up, null, null)
        } catch (e: Exception) {
            LogUtil.e(TAG, "commitAppTimeLimit exception!", e)
        }

    }

    //下面是供提供给外部调用的一些方法
    override fun setSystemChildrenModeFlag() {
        ChildModeSettings.enableSystemFlag(mContext)
    }

    override fun clearSystemChildrenModeFlag() {
        ChildModeSettings.disableSystemFlag(mContext)
    }

    override fun clearChildrenModeDefaultLauncher() {

    }

    override fun setChildrenModeDefaultLauncher() {
        DataCleaner.setDefaultLauncher(mContext)
    }


    fun getScreenCount(): Int {
        return screens.size
    }

    /**
     * Empties the desktop, folder, screen and item lists and nulls appList, so the app accessors
     * throw until initModel runs again. onlineStudyAppList is left as it is.
     */
    override fun clear() {
        LogUtil.d(TAG, "clear")
        appList = null
        screens.clear()
        folders.clear()
        occupiedItemsOnInit.clear()
        desktopItems.clear()
        mItemsIdList.clear()
    }

    /**
     * 为了防止内存泄漏问题
     */
    fun clearSpecificList() {
        for (item in mItemsIdList) {
            if (item is AppInfoBean) {
                item.appIcon = null
                item.itemInfoPresenterCallback = null
            }
            if (item is FolderInfoBean) {
                item.clearListener()
            }
        }
    }

    /**
     * Dispatches, in this order, screens with desktop items (code 3), the occupied items (code
     * 10), and a folder request (code 12) unless isFirstWorkSpaceLoad is set. Occupied items are
     * cleared afterwards, so a second call sends an empty list.
     */
    fun sendWorkSpaceDataChangeRequest() {
        var request = ModuleRequest(3, Request.Module.ALL)
        request.setItems(screens, desktopItems)
        RequestDispatcher.getInstance().dispatch(request)

        // 发送桌面首次绑定item request
        request = ModuleRequest(10, Request.Module.ALL)
        request.setItems(null, occupiedItemsOnInit)
        RequestDispatcher.getInstance().dispatch(request)

        // 生成文件夹
        if (!isFirstWorkSpaceLoad) {
            val bindFolderRequest = Request(12, Request.Module.ALL)
            RequestDispatcher.getInstance().dispatch(bindFolderRequest)
        }
        occupiedItemsOnInit.clear()
    }

    /**
     * Converts a folder rank into a column and row in the three-column folder grid. For example,
     * rank 7 gives [1, 2].
     */
    fun rankToPosition(rank: Int): IntArray {
        return intArrayOf((rank % folderCellLayoutCellX), (rank / folderCellLayoutCellX))
    }

    /**
     * Inverse of rankToPosition: (1, 2) gives 2 * 3 + 1 = 7.
     */
    fun positionToRank(x: Int, y: Int): Int {
        return y * folderCellLayoutCellX + x
    }
}
