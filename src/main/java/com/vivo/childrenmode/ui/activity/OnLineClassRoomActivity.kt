/*
 * Shows a grid of online-study apps, each with an icon and a label looked up in the device's app
 * list, and opens an app either as a second-user launch or through its deep link. The app list
 * arrives through AppInstallManager or MainModel, and the study list comes from MainModel or the
 * presenter through onGetData. Icon and name lookups fill iconMap and nameMap, which the adapter
 * reads by package name. The empty-record view and the manage button stay disabled while a load is
 * running and are enabled once the maps or the list are settled. The app-exposure report is sent
 * at most once per activity instance.
 */
package com.vivo.childrenmode.ui.activity

import android.content.ComponentName
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.os.UserHandle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import com.vivo.childrenmode.ChildrenModeAppLication
import com.vivo.childrenmode.R
import com.vivo.childrenmode.contract.OnLineClassRoomContract
import com.vivo.childrenmode.bean.AppListBean
import com.vivo.childrenmode.bean.OnlineStudyAppBean
import com.vivo.childrenmode.manager.UserIdHolder
import com.vivo.childrenmode.manager.AppListManager
import com.vivo.childrenmode.manager.AppInstallManager
import com.vivo.childrenmode.model.MainModel
import com.vivo.childrenmode.model.PreferenceModel
import com.vivo.childrenmode.presenter.OnLineClassRoomPresenter
import com.vivo.childrenmode.ui.activity.view.OnLineClassRoomGridView
import com.vivo.childrenmode.ui.view.FirstInGuideDialog
import com.vivo.childrenmode.util.ThreadUtils
import com.vivo.childrenmode.util.LogUtil2
import com.vivo.childrenmode.util.PackageUtils
import com.vivo.childrenmode.util.image.AppIconLoader
import com.vivo.childrenmode.common.util.DeviceUtils
import com.vivo.childrenmode.common.analytics.report.ReportManager
import com.vivo.childrenmode.common.deeplink.DeepLinkHandler

import java.lang.ref.WeakReference

class OnLineClassRoomActivity : BaseActivity<OnLineClassRoomContract.Presenter>(), View.OnClickListener, OnLineClassRoomContract.View2, AppInstallManager.AppListListener {
    private var castButton: TextView? = null
    private var manageAppButton: TextView? = null
    private var noRecordView: TextView? = null
    private var gridView: OnLineClassRoomGridView? = null
    private var adapter: GridAdapter? = null
    private var firstInDialog: FirstInGuideDialog? = null

    private var appListCached = false

    override fun onCreate(bundle: Bundle?) {
        LogUtil2.log(TAG, "onCreate")
        // The presenter is attached before super.onCreate, so it already exists if the base class
        // uses it during creation.
        this.attachPresenter(OnLineClassRoomPresenter(this, this))

        val page = ChildrenModeAppLication.getInstance().activityTracker
        page?.onActivityCreated()

        super.onCreate(bundle)

        LogUtil2.log(TAG, "onCreate  MainModel.getInstance().getAppList() = " +
                "${MainModel.getInstance().appList}")
        //如果已经获取过应用列表数据，直接走获取在线学习应用数据
        if (MainModel.getInstance().appList == null) {
            showEmptyView()
            // noRecordView and manageAppButton are dereferenced right after super.onCreate, so
            // they must be bound by the time it returns.
            noRecordView!!.isEnabled = false
            manageAppButton!!.isEnabled = false

            // The flag is set before the listener is registered and the load starts, so a callback
            // from the load finds it and runs initData once.
            waitingForAppList = true
            AppInstallManager.getInstance().addAppListListener(this)
            AppListManager.getInstance().loadAppList()
        } else {
            // With the app list already held by MainModel, the presenter is told it is ready and
            // the grid is set up at once, without waiting for a callback.
            presenter!!.onAppListReady()
            initData()
        }
    }

    override fun onRestart() {
        super.onRestart()
        LogUtil2.log(TAG, "onRestart")
        //添加从管理应用界面返回时"在线学习应用"刷新
        if (MainModel.getInstance().onlineStudyAppList != null &&
                MainModel.getInstance().onlineStudyAppList!!.isNotEmpty()) {
            // The list from MainModel replaces the field by reference, which picks up changes made
            // on the manage-apps screen, and the icons and names are rebuilt for it.
            onlineStudyAppList = MainModel.getInstance().onlineStudyAppList!!
            noRecordView!!.isEnabled = false
            manageAppButton!!.isEnabled = false
            loadIconsAndNames(onlineStudyAppList)
            adapter!!.notifyDataSetChanged()
            // This reports exposure only if no report was sent yet in this activity instance, so
            // coming back from another screen sends no second report.
            cacheAppList(onlineStudyAppList)
        } else {
            showEmptyView()
        }
    }

    override fun onResume() {
        super.onResume()
        LogUtil2.log(TAG, "onResume")
        if (!PreferenceModel.getInstance().getOnLineClassRoomFirstIn()) {
            // The flag is saved before the dialog is shown, so the guide appears only on the first
            // resume ever, even if the dialog is dismissed early.
            PreferenceModel.getInstance().setOnLineClassRoomFirstIn(true)
            firstInDialog = FirstInGuideDialog(this)
            firstInDialog!!.show()
        }
    }

    override fun finish() {
        super.finish()
        LogUtil2.log(TAG, "finish")

        val page = ChildrenModeAppLication.getInstance().activityTracker
        page?.onActivityFinished()
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtil2.log(TAG, "onDestroy")
        if (firstInDialog != null) {
            firstInDialog!!.dismiss()
        }
        // This unregisters the listener that onCreate may have added, so a late app-list callback
        // does not reach a destroyed activity.
        AppInstallManager.getInstance().removeAppListListener(this)
    }

    override fun initData(bundle: Bundle?) {
        setContentView(R.layout.activity_online_classroom)
        title = resources.getString(R.string.online_classroom_activity_tltle)
        (titleLeftButton.parent.parent as View).layoutDirection =
            View.LAYOUT_DIRECTION_LTR
        (titleLeftButton.parent as View).setPadding(0,0,
            DeviceUtils.dp2px(this, 14f),0)
        titleCenterView.textDirection = View.TEXT_DIRECTION_INHERIT

        setTitleLeftButtonIcon(R.drawable.online_study_activity_back_button)

        gridView = findViewById<View>(R.id.gview) as OnLineClassRoomGridView
        noRecordView = findViewById<View>(R.id.no_record_view) as TextView
        noRecordView!!.setOnClickListener(this)
        castButton = findViewById<View>(R.id.online_classroom_cast_btn) as TextView
        // The cast button is only wired up where casting is supported; otherwise it is removed
        // from the layout, so onClick never sees its id.
        if (DeviceUtils.isCastSupported()) {
            castButton!!.visibility = View.VISIBLE
            castButton!!.setOnClickListener(this)
        } else {
            castButton!!.visibility = View.GONE
        }
        manageAppButton = findViewById<View>(R.id.online_classroom_manage_app_btn) as TextView
        manageAppButton!!.setOnClickListener(this)
    }

    /**
     * This field is replaced by reference in onRestart, initData and onGetData. It is what the
     * adapter, item clicks and loadIconsAndNames all read.
     */
    private var onlineStudyAppList: ArrayList<OnlineStudyAppBean> = ArrayList<OnlineStudyAppBean>()
    private val missingPackageNames = ArrayList<String>()
    /**
     * Keyed by package name. Both maps are replaced as a whole by loadIconsAndNames and added to
     * by onGetData.
     */
    private val iconMap = mutableMapOf<String, BitmapDrawable>()
    private val nameMap = mutableMapOf<String, String>()

    private inner class GridAdapter: BaseAdapter() {
        override fun getCount(): Int {
            return onlineStudyAppList.size
        }

        override fun getItem(position: Int): Any {
            return onlineStudyAppList[position]
        }

        override fun getItemId(position: Int): Long {
            // The item id is just the position, and the click listener indexes onlineStudyAppList
            // by position.
            return position.toLong()
        }

        override fun getView(position: Int, view: View?, parent: ViewGroup): View {
            var view: View ?= view
            val holder: ViewHolder
            // A new row view is inflated only when no recycled view is passed in. Its holder is
            // kept in the tag, so later calls skip the findViewById lookups.
            if (view == null) {
                view = LayoutInflater.from(applicationContext).inflate(
                    R.layout.online_classroom_grid_view_item, null)
                holder = ViewHolder()
                holder.icon = view.findViewById<View>(R.id.image) as ImageView?
                holder.label = view.findViewById<View>(R.id.text) as TextView?
                view.tag = holder
            } else {
                holder = view.tag as ViewHolder
            }

            val info = onlineStudyAppList[position]
            val pkgName = info.packageName
            LogUtil2.log(TAG, "getView  pkgName = $pkgName")
            // With a null package name neither branch runs, so a recycled row keeps whatever icon
            // and label it showed before.
            if (pkgName != null) {
                // The icon and label come from the maps; a row whose package is not in them is cleared.
                if (iconMap.containsKey(pkgName)) {
                    holder.icon!!.setImageDrawable(iconMap[pkgName])
                } else {
                    holder.icon!!.setImageDrawable(null)
                }
                if (nameMap.containsKey(pkgName)) {
                    holder.label!!.text = nameMap.get(pkgName)
                } else {
                    holder.label!!.text = ""
                }
            }

            return view!!
        }
    }

    private class ViewHolder {
        var icon: ImageView? = null
        var label:TextView ?= null
    }

    /**
     * This starts out holding an empty bean. Because the reference is weak, get() can return null,
     * and then both lookup loops skip every package.
     */
    private var appListRef: WeakReference<AppListBean> = WeakReference(AppListBean())
    private var waitingForAppList = false
    private fun initData() {
        LogUtil2.log(TAG, "initData()")
        adapter = GridAdapter()
        gridView!!.adapter = adapter
        gridView!!.setOnItemClickListener { adapterView, view, position, id ->
            LogUtil2.log(TAG, "onItemClick  position = $position")
            // The bean is taken at the clicked position of the current list, which onGetData may
            // have shortened since the row was drawn.
            val info: OnlineStudyAppBean = onlineStudyAppList[position]
            val deepLinkUrl = info.deepLinkUrl
            LogUtil2.log(TAG, "onItemClick  deepLinkUrl = $deepLinkUrl")

            if (info.packageName != null) {
                // Second-user apps are launched directly and the handler returns whatever
                // launchAppAsUser reports, so a failed launch never falls through to the deep
                // link.
                if (PackageUtils.isSecondUserApp(info.packageName!!)) {
                    launchAppAsUser(info)
                    return@setOnItemClickListener
                }
            }
            
            if (deepLinkUrl != null) {
                // The category "2" marks a grid-item click, in contrast to the "1" sent by the
                // empty-record view in onClick.
                ReportManager.getInstance().reportItemClick("2", MainModel.getInstance().
                    appList!!.getAddible(info.packageName))
                DeepLinkHandler.openDeepLink(deepLinkUrl)
            }
        }
        // Both buttons stay disabled until loadIconsAndNames or onGetData enables them on the UI
        // thread.
        noRecordView!!.isEnabled = false
        manageAppButton!!.isEnabled = false

        if (MainModel.getInstance().onlineStudyAppList != null &&
                MainModel.getInstance().onlineStudyAppList!!.isNotEmpty()) {
            onlineStudyAppList = MainModel.getInstance().onlineStudyAppList!!
            loadIconsAndNames(onlineStudyAppList)
            cacheAppList(onlineStudyAppList)
        } else {
            // With no cached list, loading is handed to the presenter, and the grid stays empty
            // until a list is delivered through onGetData.
            presenter!!.loadOnlineStudyApps()
        }
    }

    /**
     * This stores the list for icon and name lookups. The load that onCreate started then sets up
     * the screen; the presenter's call comes to a screen that is set up already.
     */
    override fun onAppListLoaded(appList: AppListBean) {
        appListRef = WeakReference(appList)
        if (waitingForAppList) {
            waitingForAppList = false
            // initData creates the adapter and touches views, so it is posted to the UI thread.
            // The flag cleared above keeps a second load from setting the screen up twice.
            runOnUiThread(object: Runnable {
                override fun run () {
                    initData()
                }
            })
        }
    }

    override fun onAppListFailed() {
        runOnUiThread(object: Runnable {
            override fun run () {
                // On failure the screen is set up anyway, and appListRef still holds whatever it
                // held before, so lookups use that.
                presenter!!.onAppListReady()
                initData()
            }
        })
    }

    fun loadIconsAndNames(list: ArrayList<OnlineStudyAppBean>?) {
        // A snapshot is taken on the calling thread, so the background loop does not see later
        // replacements or removals in onlineStudyAppList.
        val items = ArrayList(onlineStudyAppList)
        ThreadUtils.execute(object: Runnable {
            override fun run() {
                // Fresh maps are built off the UI thread. For example, with three apps of which
                // one is not found by getAddible, two entries result, and that row later shows no
                // icon and an empty label.
                val icons = mutableMapOf<String, BitmapDrawable>()
                val names = mutableMapOf<String, String>()
                // This walks a copy of the onlineStudyAppList field, not the list parameter.
                items.forEach { item ->
                    val pkgName = item.packageName
                    if (pkgName != null && appListRef.get() != null) {
                        val appInfo = appListRef.get()!!.getAddible(pkgName)
                        LogUtil2.log(TAG, "getOnLineStudyAppIconAndName  appInfo = $appInfo")
                        if (appInfo != null) {
                            val icon = BitmapDrawable(ChildrenModeAppLication.getInstance().resources,
                                AppIconLoader.getIconBitmap(appInfo))
                            icons.put(pkgName, icon)
                            names.put(pkgName, appInfo.appName)
                        }
                    }
                }

                this@OnLineClassRoomActivity.runOnUiThread(object: Runnable {
                    override fun run() {
                        // The maps are cleared before the new entries are put in, so packages that
                        // are no longer listed lose their old icons and names.
                        iconMap.clear()
                        nameMap.clear()
                        iconMap.putAll(icons)
                        nameMap.putAll(names)
                        showGridView()
                        noRecordView!!.isEnabled = true
                        manageAppButton!!.isEnabled = true
                        adapter!!.notifyDataSetChanged()
                    }
                })
            }
        })
    }

    override fun onGetData(onlineStudyAppList:ArrayList<OnlineStudyAppBean>) {
        // An empty result keeps the previous list, so a failed or empty load leaves the grid
        // content unchanged.
        if (onlineStudyAppList.isNotEmpty()) {
            this.onlineStudyAppList = onlineStudyAppList
        }
        // This loop runs on the calling thread and adds to the maps without clearing them.
        // Packages that cannot be found are collected for removal.
        this.onlineStudyAppList.forEach { item->
            val pkgName = item.packageName
            if (pkgName != null && appListRef.get() != null) {
                val appInfo = appListRef.get()!!.getAddible(pkgName)
                LogUtil2.log(TAG, "onGetData  appInfo = $appInfo")
                if (appInfo != null) {
                    val icon = BitmapDrawable(ChildrenModeAppLication.getInstance().resources,
                        AppIconLoader.getIconBitmap(appInfo))
                    iconMap.put(pkgName, icon)
                    nameMap.put(pkgName, appInfo.appName)
                } else {
                    missingPackageNames.add(pkgName)
                }
            }
        }
        runOnUiThread(object : Runnable {
            override fun run() {
                // For example, with the list [a, b, c] where b was not found, the pass below
                // leaves [a, c], drops b from missingPackageNames and asks the presenter to remove
                // b.
                if (this@OnLineClassRoomActivity.onlineStudyAppList.size != 0 && appListRef.get() != null) {
                    // An explicit iterator is used so that items can be removed while walking the
                    // list without a concurrent-modification error.
                    val it = this@OnLineClassRoomActivity.onlineStudyAppList.iterator()
                    while (it.hasNext()) {
                        val item: OnlineStudyAppBean = it.next()
                        val pkgName = item.packageName
                        LogUtil2.log(TAG, "onGetData  pkgName = $pkgName")
                        if (pkgName != null && missingPackageNames.contains(pkgName)) {
                            it.remove()
                            missingPackageNames.remove(pkgName)
                            presenter!!.removeOnlineStudyApp(pkgName)
                        }
                    }
                    cacheAppList(this@OnLineClassRoomActivity.onlineStudyAppList)
                    // MainModel is given this same list instance, so onRestart and initData later
                    // reuse it without reloading.
                    MainModel.getInstance().onlineStudyAppList = this@OnLineClassRoomActivity.onlineStudyAppList
                    // If every listed app was missing, the list is now empty and the empty view is
                    // shown instead of an empty grid.
                    if (this@OnLineClassRoomActivity.onlineStudyAppList.size == 0) {
                        showEmptyView()
                    } else {
                        showGridView()
                        adapter!!.notifyDataSetChanged()
                    }
                } else {
                    // This branch is also taken when the weak app-list reference has been cleared.
                    // The missing packages then stay in the list and are not removed from the
                    // presenter.
                    showEmptyView()
                    cacheAppList(this@OnLineClassRoomActivity.onlineStudyAppList)
                }

                // Both buttons are enabled on every path, including the empty one, so the user can
                // always reach the manage screen after a load.
                noRecordView!!.isEnabled = true
                manageAppButton!!.isEnabled = true
            }
        })
    }

    private fun cacheAppList(list: ArrayList<OnlineStudyAppBean>?) {
        // 在线学习应用显示埋点
        if(!appListCached) {
            ReportManager.getInstance().reportAppsExposure(list)
            appListCached = true
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.no_record_view -> {
                // The empty-record view and the manage button both open app management but report
                // differently: this one as an item click with category "1" and no app.
                ReportManager.getInstance().reportItemClick("1", null)
                presenter!!.openManageApps()
            }
            R.id.online_classroom_cast_btn -> {
                ReportManager.getInstance().reportCastClick()
                presenter!!.startCast()
            }
            R.id.online_classroom_manage_app_btn -> {
                ReportManager.getInstance().reportManageAppClick()
                presenter!!.openManageApps()
            }
        }
    }

    // startActivityAsUser is hidden API, so it is reached through reflection
    private fun launchAppAsUser(info: OnlineStudyAppBean): Boolean {
        try {
            val context = ChildrenModeAppLication.getInstance().applicationContext
            val contextClazz = Class.forName("android.content.Context")
            val startActivityAsUserMethod = contextClazz.getDeclaredMethod(
                "startActivityAsUser", Intent::class.java,
                UserHandle::class.java)
            startActivityAsUserMethod.isAccessible = true

            // A UserHandle is built from the second user's integer id through its public int
            // constructor, also reached by reflection.
            val userHandle = Class.forName("android.os.UserHandle")
                .getConstructor(Int::class.javaPrimitiveType)
                .newInstance(UserIdHolder.getSecondUserId())

            // The package name is mapped to its real name for the target user, and the activity
            // class comes from the resolve info of the matching entry in MainModel's app list.
            val packageName = PackageUtils.getRealPackageName(info.packageName!!)
            val className = MainModel.getInstance().appList!!.getAddible(info.packageName)!!
                .mResolveInfo!!.activityInfo.name

            val componentName = ComponentName(packageName, className)
            val launchIntent = Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(componentName)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivityAsUserMethod.invoke(context, launchIntent, userHandle as UserHandle)
            return true
        } catch (e: Exception) {
            LogUtil2.log(TAG, LogUtil2.getStackTraceString(e))
            LogUtil2.log(TAG, "invoke startActivityAsUser failed")
        }
        return false
    }

    private fun showGridView() {
        // The two views are shown exclusively: showing one always hides the other.
        noRecordView!!.visibility = View.GONE
        gridView!!.visibility = View.VISIBLE
    }

    private fun showEmptyView() {
        noRecordView!!.visibility = View.VISIBLE
        gridView!!.visibility = View.GONE
    }

    companion object {
        private val TAG: String = "OnLineClassRoomActivity"
    }
}
