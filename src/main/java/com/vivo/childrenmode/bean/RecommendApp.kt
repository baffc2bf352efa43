/*
 * Holds one recommended app read from a JSON object and links it into the app lists kept by
 * MainModel. The JSON constructor fills the fields, parses the cost_info string nested inside
 * encrypt_param for the report fields, and then calls checkPmsExistAndAdd. If the package is
 * installed but not yet addible, addRecommendApp wraps it through transToAppInfo, names it from
 * its resolved label and adds it. setMyAvailable then marks it available and either dispatches a
 * change request or queues it for the desktop. The other getters format size, download count and
 * the data-report string.
 */
package com.vivo.childrenmode.bean

import android.graphics.Bitmap

import com.vivo.childrenmode.ChildrenModeAppLication
import com.vivo.childrenmode.R
import com.vivo.childrenmode.manager.RequestDispatcher
import com.vivo.childrenmode.manager.DesktopItemManager
import com.vivo.childrenmode.manager.AppInstallManager
import com.vivo.childrenmode.model.MainModel
import com.vivo.childrenmode.ui.view.helper.InputMethodUtils
import com.vivo.childrenmode.ui.view.responsibilitychain.request.Request
import com.vivo.childrenmode.ui.view.responsibilitychain.request.ModuleRequest
import com.vivo.childrenmode.util.LogUtil2

import java.util.ArrayList
import java.util.Locale

import org.json.JSONException
import org.json.JSONObject

/**
 * 用来接收云端推荐的app信息并操作
 */
class RecommendApp {
    var id: Long = 0
    var pkgName: String? = null
    var titleZh: String = ""
    var titleEn: String? = null
    var downloadUrl: String? = null
    /**
     * Filled in order from the monitorUrls JSON array by the parsing constructor, and exposed
     * through monitorUrls.
     */
    private var mMonitorUrls: MutableList<String> = ArrayList()
    var size: Int = 0
    var iconUrl: String? = null
    /**
     * Read through getAppRemark, which turns null and the literal text "null" into an empty
     * string.
     */
    private var mAppRemark: String? = null
    var downloadCount: Int = 0
    var score: Double = 0.0
    var versionCode: Int = 0
    var versionName: String? = null
    /**
     * Holds the encrypt_param object; its cost_info string is parsed into costInfo.
     */
    var encryptParam: JSONObject? = null
        private set
    /**
     * When non-null, the four report fields below are copied from it, and getDataReportString
     * appends them.
     */
    var costInfo: JSONObject? = null
    var iconBitmap: Bitmap? = null
    //APP数据上报的信息
    var moduleId: String? = null
    var cp: String? = null
    var cpdps: String? = null
    var cfrom: String? = null

    /**
     * Used by getDataReportString for the MORE page; the MAIN page reports filterPosition instead.
     */
    var position: Int = 0
    var appState: Int = 0
    /**
     * Created lazily by transToAppInfo and reused on every later call.
     */
    var bindAppInfo: AppInfoBean? = null
    //使用filterPosition 作为展示时候的位置
    var filterPosition: Int = 0
    private val mIconFadeIn: Boolean

    enum class PageType {
        MAIN, MORE
    }

    /**
     * The getter falls back to this instance when nothing is linked, so reads never return null
     * even though the type is nullable.
     */
    var linkedApp: RecommendApp? = null
        get() = if (field != null) field else this

    /**
     * Leaves every field at its default, including a null pkgName, and adds nothing to any list.
     */
    constructor() {
        mIconFadeIn = true
    }

    /**
     * APP推荐数据更新
     */
    constructor(itemData: JSONObject?) {
        mIconFadeIn = true
        // A null object gives an instance with default fields, and the install check does not run.
        if (itemData != null) {
            id = itemData.optLong(ID)
            // optString gives an empty string for a missing key, and for an explicit JSON null
            // Android gives the text "null". Either way pkgName is non-null after this line, which
            // the !! in checkPmsExistAndAdd relies on.
            pkgName = itemData.optString(PACKAGE_NAME)
            titleZh = itemData.optString(TITLE_ZH)
            titleEn = itemData.optString(TITLE_EN)
            downloadUrl = itemData.optString(DOWNLOAD_URL)
            size = itemData.optInt(SIZE)
            iconUrl = itemData.optString(ICON_URL)
            mAppRemark = itemData.optString(APP_REMARK)
            downloadCount = itemData.optInt(DOWNLOAD_COUNT)
            // optDouble gives NaN when the key is missing.
            score = itemData.optDouble(SCORE)
            versionCode = itemData.optInt(VERSION_CODE)
            versionName = itemData.optString(VERSION_NAME)
            // Entries are appended in array order; an entry that throws JSONException is logged
            // and skipped, so the rest still load.
            val jsonArray = itemData.optJSONArray(MONITOR_URL)
            if (jsonArray != null) {
                for (i in 0 until jsonArray.length()) {
                    try {
                        val monitorUrl = jsonArray.get(i) as String
                        mMonitorUrls.add(monitorUrl)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                }
            }
            encryptParam = itemData.optJSONObject(ENCRYPT_PARAM)
            if (encryptParam != null) {
                // cost_info arrives as a JSON string and is parsed separately. A missing key gives
                // an empty string, and that or malformed text fails to parse, which leaves
                // costInfo null.
                val costInfoStr = encryptParam!!.optString(COST_INFO)
                if (costInfoStr != null) {
                    try {
                        costInfo = JSONObject(costInfoStr)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                }
            }
            // Copied only when cost_info parsed, so otherwise these four fields stay null.
            if (costInfo != null) {
                moduleId = costInfo!!.optString(MODULE_ID)
                cp = costInfo!!.optString(CP)
                cpdps = costInfo!!.optString(CPDPS)
                cfrom = costInfo!!.optString(CFROM)
            }
            // Runs last so the install check sees the parsed package name and title.
            checkPmsExistAndAdd()
        }
    }

    /**
     * 已安装且不在可添加应用列表中时加入
     */
    fun checkPmsExistAndAdd() {
        // Precondition: pkgName must be set, because the !! throws on null.
        if (AppInstallManager.getInstance().isPackageInstalled(pkgName!!)) {
            val list = MainModel.getInstance().appList
            // Skips apps already in the addible list, so parsing the same recommendation again
            // adds no duplicate; a null list means nothing is added.
            if (list != null && list.getAddible(pkgName) == null) {
                addRecommendApp()
            }
        }
    }

    /**
     * RecommendApp check 成立，如果加入可添加应用列表
     */
    private fun addRecommendApp() {
        val addible = transToAppInfo()
        // The resolve info comes from the installed-package map. Its label replaces the title_zh
        // name that transToAppInfo set.
        addible.mResolveInfo = AppInstallManager.getInstance().installedPackages[pkgName]
        val pm = InputMethodUtils.getPackageManager()
        var name: CharSequence? = null
        if (addible.mResolveInfo != null) {
            name = addible.mResolveInfo!!.loadLabel(pm)
        }
        // Without a resolvable label, the app is neither added nor made available.
        if (name != null) {
            addible.appName = name.toString()
            if (MainModel.getInstance().appList != null) {
                MainModel.getInstance().appList!!.addAddible(addible)
            }
            setMyAvailable()
        }
    }

    /**
     * 需要将APP设置为我的应用
     */
    fun setMyAvailable() {
        // Looks the app up again by package name, so this works both right after addRecommendApp
        // and when called alone for an app already in the addible list.
        val addible = if (MainModel.getInstance().appList != null) MainModel.getInstance().appList!!.getAddible(pkgName) else null
        if (addible != null) {
            addible.setIndicate(ItemInfoBean.INDICATE_AVAILABLE)
            MainModel.getInstance().appList!!.addAvailable(addible)
            LogUtil2.debug(TAG, "setMyAvailable desk item size = " + MainModel.getInstance().desktopItems!!.size
                    + " occupied item size = " + MainModel.getInstance().occupiedItemsOnInit.size
                    + " items = " + MainModel.getInstance().occupiedItemsOnInit)
            // With handlers registered, the change goes out as one ModuleRequest holding the
            // single item. Otherwise the item is put into occupiedItemsOnInit once, guarded
            // against duplicates, and handed straight to DesktopItemManager.
            if (RequestDispatcher.getInstance().handlers!!.size > 0) {
                val request = ModuleRequest(10, Request.Module.ALL)
                val changedItems = ArrayList<ItemInfoBean>()
                changedItems.add(addible)
                request.setItems(null, changedItems)
                RequestDispatcher.getInstance().dispatch(request)
            } else {
                if (!MainModel.getInstance().occupiedItemsOnInit.contains(addible)) {
                    MainModel.getInstance().occupiedItemsOnInit.add(addible)
                }
                DesktopItemManager.getInstance().add(addible)
            }
        }
    }

    fun getAppRemark(): String {
        val appRemark = mAppRemark
        // Example: null gives "", "null" gives "", and "Fun" gives "Fun".
        return if (appRemark == null || appRemark == "null") "" else appRemark
    }

    fun setAppRemark(appRemark: String?) {
        this.mAppRemark = appRemark
    }

    val sizeStr: String
        get() {
            // size is divided by 1024 and printed with two decimals in the default locale, so 2048
            // gives "2.00MB" and 1536 gives "1.50MB".
            val sizeMb = java.lang.Double.valueOf(size.toDouble() / 1024)
            val s = java.lang.String.format(Locale.getDefault(), "%.2f", sizeMb)
            return "" + s + "MB"
        }

    val downloadCountStr: String
        get() {
            val builder = StringBuilder()
            val locale = Locale.getDefault()
            // Only zh_CN matches Locale.CHINA. Here counts scale by ten thousand or a hundred
            // million: 25000 gives "2.50" plus the beyond_million_times string, and 300000000
            // gives "3.00" plus beyond_billion_times.
            if (locale == Locale.CHINA) {
                if (downloadCount.toFloat() >= 10000) {
                    if (downloadCount.toFloat() >= 100000000) {
                        val count = java.lang.Float.valueOf(downloadCount.toFloat() / 100000000)
                        val s = java.lang.String.format(Locale.getDefault(), "%.2f", count)
                        builder.append(s)
                        builder.append(ChildrenModeAppLication.getInstance().resources.getString(R.string.beyond_billion_times))
                    } else {
                        val count = java.lang.Float.valueOf(downloadCount.toFloat() / 10000)
                        val s = java.lang.String.format(Locale.getDefault(), "%.2f", count)
                        builder.append(s)
                        builder.append(ChildrenModeAppLication.getInstance().resources.getString(R.string.beyond_million_times))
                    }
                } else {
                    // Counts under 10000 print unscaled, so 42 gives "42.00" plus
                    // below_million_times.
                    val s = java.lang.String.format(Locale.getDefault(), "%.2f", downloadCount.toFloat())
                    builder.append(s)
                    builder.append(ChildrenModeAppLication.getInstance().resources.getString(R.string.below_million_times))
                }
            } else {
                // Other locales scale by a million or a billion: 2500000 gives "2.50" plus
                // beyond_million_times. Counts from 1000 to 999999 fall to the unscaled branch, so
                // 5000 gives "5000.00".
                if (downloadCount.toFloat() >= 1000) {
                    if (downloadCount.toFloat() >= 1000000000) {
                        val count = java.lang.Float.valueOf(downloadCount.toFloat() / 1000000000)
                        val s = java.lang.String.format(Locale.getDefault(), "%.2f", count)
                        builder.append(s)
                        builder.append(ChildrenModeAppLication.getInstance().resources.getString(R.string.beyond_billion_times))
                    } else if (downloadCount.toFloat() >= 1000000) {
                        val count = java.lang.Float.valueOf(downloadCount.toFloat() / 1000000)
                        val s = java.lang.String.format(Locale.getDefault(), "%.2f", count)
                        builder.append(s)
                        builder.append(ChildrenModeAppLication.getInstance().resources.getString(R.string.beyond_million_times))
                    } else {
                        val s = java.lang.String.format(Locale.getDefault(), "%.2f", downloadCount.toFloat())
                        builder.append(s)
                        builder.append(ChildrenModeAppLication.getInstance().resources.getString(R.string.below_million_times))
                    }
                } else {
                    val s = java.lang.String.format(Locale.getDefault(), "%.2f", downloadCount.toFloat())
                    builder.append(s)
                    builder.append(ChildrenModeAppLication.getInstance().resources.getString(R.string.below_million_times))
                }
            }
            return builder.toString()
        }

    /**
     * The getter returns the backing list itself; the setter makes the given list the new backing
     * list.
     */
    var monitorUrls: List<String>
        get() = mMonitorUrls
        set(monitorUrls) {
            mMonitorUrls = monitorUrls as MutableList<String>
        }

    override fun toString(): String {
        return "RecommendApp{" +
                "mId=" + id +
                ", mPkgName='" + pkgName + '\''.toString() +
                ", mTitleZh='" + titleZh + '\''.toString() +
                ", mTitleEn='" + titleEn + '\''.toString() +
                ", mDownloadUrl='" + downloadUrl + '\''.toString() +
                ", mSize=" + size +
                ", mIconUrl='" + iconUrl + '\''.toString() +
                ", mAppRemark='" + mAppRemark + '\''.toString() +
                ", mDownloadCount=" + downloadCount +
                ", mScore=" + score +
                ", mEncryptParam=" + encryptParam +
                ", mVersionCode=" + versionCode +
                ", mVersionName='" + versionName + '\''.toString() +
                ", mPosition=" + position +
                ", filterPosition=" + filterPosition +
                '}'.toString()
    }


    /**
     * @return 可添加应用列表中存在且尚未设为可用时返回 true
     */
    fun needAdd(): Boolean {
        val list = MainModel.getInstance().appList
        // Returns false when the list is null. Returns true only when the package is in the
        // addible list and not yet available.
        return (list != null && list.getAddible(pkgName) != null && !list.isAvailable(pkgName))
    }

    fun getDataReportString(pageType: PageType): String {
        val builder = StringBuilder()
        // This local shadows the moduleId field, so the report always carries "1" for MAIN and "3"
        // for MORE, not the value parsed from cost_info.
        var moduleId = "3" // 更多应用页上报为3
        var position = 0
        if (pageType == PageType.MAIN) {
            moduleId = "1"// 如果位于主页的推荐应用，默认为1
            position = filterPosition
        } else if (pageType == PageType.MORE) {
            position = this.position
        }
        builder.append("pkg")
        builder.append("=")
        builder.append(pkgName)
        builder.append("&&")
        builder.append("app")
        builder.append("=")
        builder.append(titleZh)
        builder.append("&&")
        builder.append("pos")
        builder.append("=")
        builder.append(position)
        // The report fields are appended only when cost_info parsed. Without it, a MAIN item at
        // filterPosition 2 gives "pkg=<pkgName>&&app=<titleZh>&&pos=2".
        if (costInfo != null) {
            builder.append("&&")
            builder.append(MODULE_ID)
            builder.append("=")
            builder.append(moduleId)
            builder.append("&&")
            builder.append(CP)
            builder.append("=")
            builder.append(cp)
            builder.append("&&")
            builder.append(CPDPS)
            builder.append("=")
            builder.append(cpdps)
            builder.append("&&")
            builder.append(CFROM)
            builder.append("=")
            builder.append(cfrom)
        }
        return builder.toString()
    }


    /**
     * 判断是否已经安装
     */
    fun isInstalled(): Boolean {
        return AppInstallManager.getInstance().isPackageInstalled(pkgName!!)
    }

    /**
     * Every call returns the same cached object. Each call resets its name to titleZh and its
     * indicator to available, then calls setInfoUndefine again.
     */
    fun transToAppInfo(): AppInfoBean {
        if (bindAppInfo == null) {
            bindAppInfo = AppInfoBean(pkgName!!)
        }
        bindAppInfo!!.appName = titleZh
        bindAppInfo!!.setIndicate(ItemInfoBean.INDICATE_AVAILABLE)
        bindAppInfo!!.setInfoUndefine()
        return bindAppInfo!!
    }

    companion object {
        private const val TAG = "CM.RecommendApp"

        const val STATE_NORMAL = 0
        const val STATE_DOWNLOADING = 1
        const val STATE_INSTALLED = 2

        /**
         * JSON keys read by the parsing constructor. MODULE_ID, CP, CPDPS and CFROM are also the
         * keys written into the report string.
         */
        const val PACKAGE_NAME = "package_name"
        const val ID = "id"
        const val TITLE_ZH = "title_zh"
        const val TITLE_EN = "title_en"
        const val DOWNLOAD_URL = "download_url"
        const val MONITOR_URL = "monitorUrls"
        const val SIZE = "size"
        const val ICON_URL = "icon_url"
        const val APP_REMARK = "app_remark"
        const val DOWNLOAD_COUNT = "download_count"
        const val SCORE = "score"
        const val ENCRYPT_PARAM = "encrypt_param"
        const val COST_INFO = "cost_info"
        const val MODULE_ID = "moduleId"
        const val CP = "cp"
        const val CPDPS = "cpdps"
        const val CFROM = "cfrom"
        const val VERSION_CODE = "versionCode"
        const val VERSION_NAME = "versionName"
        const val LIST_POS = "listpos"


    }
}
