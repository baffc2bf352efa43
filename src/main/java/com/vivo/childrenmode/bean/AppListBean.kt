/*
 * Keeps the children-mode app state in five collections: black and white package-name sets, and
 * available, addible and default maps of AppInfoBean keyed by package name. Mutators change one
 * collection and call setChanged, but observers hear of it only when a caller later invokes
 * notifyObservers. List getters return sorted copies built with ComparatorApps, so sorting never
 * touches the live maps. getAppListJsonData and restoreJsonDataInfo move all five collections to
 * and from a JSONObject under the same five keys.
 */
package com.vivo.childrenmode.bean

import com.github.promeg.pinyinhelper.Pinyin
import com.vivo.childrenmode.util.LogUtil2
import com.vivo.childrenmode.util.SortKeyUtil
import org.json.JSONArray
import org.json.JSONObject
import java.text.Collator
import java.util.Collections
import java.util.Observable
import java.util.Stack

/**
 * 管理一个App的各个状态的列表
 */
class AppListBean : Observable() {

    companion object {
        private const val TAG = "ChildrenMode.AppList"
    }

    // App的黑名单集合
    private val mBlackApps = HashSet<String>()

    // App的白名单集合
    private val mWhiteApps = HashSet<String>()

    // 待设置可用时长的App列表
    private val mAvailableApps = HashMap<String, AppInfoBean>()

    // 可供添加的App列表
    private val mAddibleApps = HashMap<String, AppInfoBean>()

    // 默认App列表
    private val mDefaultApps = HashMap<String, AppInfoBean>()

    /**
     * Last-in-first-out record of strings pushed through setStack; nothing in this class pops or
     * reads it.
     */
    val stack: Stack<String> = Stack()
    private val mList: ArrayList<String> = ArrayList()

    val hyBridMap: HashMap<String, Int> = java.util.HashMap()

    /**
     * Unlike the map mutators, the two set mutators take no lock; a duplicate name leaves the set
     * unchanged but still marks the object changed.
     */
    fun addBlack(packageName: String) {
        mBlackApps.add(packageName)
        setChanged()
    }

    fun addWhite(app: String) {
        mWhiteApps.add(app)
        setChanged()
    }

    fun addAvailable(app: AppInfoBean) {
        // Each map is locked on itself, so writers of one map do not block writers of another.
        synchronized(mAvailableApps) {
            mAvailableApps[app.packageName] = app
            setChanged()
        }
    }

    fun addAddible(app: AppInfoBean) {
        synchronized(mAddibleApps) {
            mAddibleApps[app.packageName] = app
            setChanged()
        }
    }

    fun removeAddible(item: AppInfoBean?) {
        synchronized(mAddibleApps) {
            mAddibleApps.remove(item?.packageName)
            setChanged()
        }
    }

    /**
     * A package already in the available map is not added to the defaults, yet the object is still
     * marked changed.
     */
    fun addDefault(app: AppInfoBean) {
        synchronized(mDefaultApps) {
            if (!isAvailable(app.packageName)) {
                mDefaultApps[app.packageName] = app
            }
            setChanged()
        }
    }

    fun removeDefault(app: AppInfoBean) {
        synchronized(mDefaultApps) {
            mDefaultApps.remove(app.packageName)
            setChanged()
        }
    }

    fun removeAvailable(app: AppInfoBean) {
        synchronized(mAvailableApps) {
            mAvailableApps.remove(app.packageName)
            setChanged()
        }
    }

    /**
     * String overloads take a nullable package name; a null or unknown name removes nothing but
     * still marks the object changed.
     */
    fun removeAvailable(item: String?) {
        synchronized(mAvailableApps) {
            mAvailableApps.remove(item)
            setChanged()
        }
    }

    fun removeAddible(item: String?) {
        synchronized(mAddibleApps) {
            mAddibleApps.remove(item)
            setChanged()
        }
    }

    // 判断是否为黑名单App
    fun isBlack(packageName: String): Boolean {
        return mBlackApps.contains(packageName)
    }

    // 判断是否为白名单App
    fun isWhite(packageName: String): Boolean {
        return mWhiteApps.contains(packageName)
    }

    // 判断item是否在mAvailableApps中
    fun isAvailable(name: String?): Boolean {
        return mAvailableApps.containsKey(name)
    }

    // 取出在mAvailableApps中的App
    fun getAvailable(packageName: String?): AppInfoBean? {
        return mAvailableApps[packageName]
    }

    // 取出在mAddibleApps中的App
    fun getAddible(packageName: String?): AppInfoBean? {
        return mAddibleApps[packageName]
    }

    // 获取黑名单列表
    fun getBlackList(): ArrayList<String> {
        return ArrayList(mBlackApps)
    }

    // 获取白名单列表
    fun getWhiteList(): ArrayList<String> {
        return ArrayList(mWhiteApps)
    }

    // 获取可用App列表
    fun getAvailableList(): ArrayList<AppInfoBean> {
        // The copy is taken under the lock and sorted outside it, so sorting does not hold up
        // writers.
        val list = synchronized(mAvailableApps) {
            ArrayList(mAvailableApps.values)
        }
        Collections.sort(list, ComparatorApps())
        return list
    }

    /**
     * 获取默认应用列表
     */
    fun getDefaultList(): ArrayList<AppInfoBean> {
        val list = synchronized(mDefaultApps) {
            ArrayList(mDefaultApps.values)
        }
        Collections.sort(list, ComparatorApps())
        return list
    }

    /**
     * 获取可设置应用+默认应用的列表
     */
    fun getDefAndAAppsList(): ArrayList<AppInfoBean> {
        // Starts from the sorted available list, drops any item that equals a default entry, then
        // appends the sorted defaults, so defaults always come last and are not listed twice.
        val defAndAapp = getAvailableList()
        defAndAapp.removeAll(getDefaultList())
        defAndAapp.addAll(getDefaultList())
        return defAndAapp
    }

    /**
     * 清空可用列表
     */
    fun clearAvailableList() {
        synchronized(mAvailableApps) {
            mAvailableApps.clear()
            setChanged()
        }
    }

    // 获取可添加的App列表
    fun getAddibleList(): ArrayList<AppInfoBean> {
        val list = synchronized(mAddibleApps) {
            ArrayList(mAddibleApps.values)
        }
        Collections.sort(list, ComparatorApps())
        return list
    }

    /**
     * Lazily seeds three package names on the first call while the list is empty and returns the
     * live list itself, so a caller's edits persist and an emptied list is seeded again on the
     * next call.
     */
    fun getmList(): ArrayList<String> {
        if (mList.isEmpty()) {
            mList.add("com.android.dialer")
            mList.add("com.android.mms")
            mList.add("com.android.contacts")
        }
        return mList
    }


    /**
     * Pushes onto the public stack; a repeated item is pushed again rather than merged.
     */
    fun setStack(item: String) {
        stack.push(item)
    }

    /**
     * Delegates to Observable under this instance's monitor.
     */
    @Synchronized
    override fun clearChanged() {
        super.clearChanged()
    }

    /**
     * Writes every collection except the defaults to the debug log, one entry per line.
     */
    fun dump() {
        LogUtil2.d(TAG, "===========AppList==========")
        LogUtil2.d(TAG, "black list is :")
        for (app in mBlackApps) {
            LogUtil2.d(TAG, " | $app")
        }
        LogUtil2.d(TAG, "white list is :")
        for (app in mWhiteApps) {
            LogUtil2.d(TAG, " | $app")
        }
        LogUtil2.d(TAG, "awailable list is :")
        for (app in mAvailableApps.values) {
            LogUtil2.d(TAG, " | $app")
        }
        LogUtil2.d(TAG, "addible list is :")
        for (app in mAddibleApps.values) {
            LogUtil2.d(TAG, " | $app")
        }
        LogUtil2.d(TAG, "===========AppList==========")
    }

    /**
     * Fills one array per collection under its key, in the same order restoreJsonDataInfo reads
     * them back.
     */
    fun getAppListJsonData(): JSONObject {
        LogUtil2.i(TAG, "getAppListJsonData")
        val json = JSONObject()
        loadAppListJson("blackAppList", json)
        loadAppListJson("whiteAppList", json)
        loadAppListJson("availableAppList", json)
        loadAppListJson("addibleAppList", json)
        loadAppListJson("defaultAppList", json)
        return json
    }

    /**
     * The two sets are written as plain string arrays and the maps as arrays of each entry's
     * getJson() output; a type that matches no branch leaves both references null, so an empty
     * array is stored under that key.
     */
    private fun loadAppListJson(type: String, json: JSONObject) {
        LogUtil2.i(TAG, "loadAppListJson")
        val jsonArray = JSONArray()
        var appSets: HashSet<String>? = null
        var appMaps: HashMap<String, AppInfoBean>? = null
        var isStringList = false
        when (type) {
            "blackAppList" -> {
                appSets = mBlackApps
                isStringList = true
            }
            "whiteAppList" -> {
                appSets = mWhiteApps
                isStringList = true
            }
            "availableAppList" -> {
                appMaps = mAvailableApps
            }
            "addibleAppList" -> {
                appMaps = mAddibleApps
            }
            "defaultAppList" -> {
                appMaps = mDefaultApps
            }
        }
        if (isStringList && null != appSets) {
            for (entry in appSets) {
                jsonArray.put(entry)
            }
        } else if (null != appMaps) {
            for (entry in appMaps.values) {
                jsonArray.put(entry.getJson())
            }
        }

        json.put(type, jsonArray)
    }


    /**
     * A null json or a missing key yields a null array, which leaves that collection as it was
     * instead of clearing it.
     */
    fun restoreJsonDataInfo(json: JSONObject?) {
        LogUtil2.i(TAG, "restoreJsonDataInfo")
        restoreJsonDataInfo("blackAppList", json?.optJSONArray("blackAppList"))
        restoreJsonDataInfo("whiteAppList", json?.optJSONArray("whiteAppList"))
        restoreJsonDataInfo("availableAppList", json?.optJSONArray("availableAppList"))
        restoreJsonDataInfo("addibleAppList", json?.optJSONArray("addibleAppList"))
        restoreJsonDataInfo("defaultAppList", json?.optJSONArray("defaultAppList"))
    }

    /**
     * A present array replaces the whole collection: it is cleared first, then refilled in array
     * order.
     */
    private fun restoreJsonDataInfo(type: String?, jsonArray: JSONArray?) {
        if (jsonArray == null) {
            return
        }
        val isStringList = "blackAppList" == type || "whiteAppList" == type
        LogUtil2.i(TAG, "restoreJsonDataInfo enter type = $type isString = $isStringList")
        LogUtil2.i(TAG, "restoreJsonDataInfo enter jsonArray = $jsonArray")
        var appSets: HashSet<String>? = null
        var appMaps: HashMap<String, AppInfoBean>? = null
        when (type) {
            "blackAppList" -> {
                appSets = mBlackApps
            }
            "whiteAppList" -> {
                appSets = mWhiteApps
            }
            "availableAppList" -> {
                appMaps = mAvailableApps
            }
            "addibleAppList" -> {
                appMaps = mAddibleApps
            }
            "defaultAppList" -> {
                appMaps = mDefaultApps
            }
        }
        if (isStringList && null != appSets) {
            appSets.clear()
            val len = jsonArray.length()
            for (i in 0 until len) {
                appSets.add(jsonArray.optString(i))
            }
            LogUtil2.i(TAG, "restoreJsonDataInfo appSets = " + appSets.size)
        } else if (null != appMaps) {
            synchronized(appMaps) {
                appMaps.clear()
                val len = jsonArray.length()
                for (i in 0 until len) {
                    // Entries are keyed by their package name, so for duplicates the later array
                    // element wins; no setChanged is called after a restore.
                    val entry = AppInfoBean(jsonArray.optJSONObject(i))
                    appMaps[entry.packageName] = entry
                }
                LogUtil2.i(TAG, "restoreJsonDataInfo appMaps = " + appMaps.size)
            }
        }
    }


    /**
     * 比较App的应用的Comparator
     */
    inner class ComparatorApps : Comparator<Any> {
        /**
         * Collator for the default locale, used only as the final tie-breaker.
         */
        private val sCollator = Collator.getInstance()
        /**
         * Order: available apps before unavailable ones, then by initial character ascending, then
         * by sort level descending, then by collator order of the cleaned pinyin name. For
         * example, if app1 is available and app2 is not, the result is -1 before any name is
         * examined.
         */
        override fun compare(obj1: Any?, obj2: Any?): Int {
            if (obj1 is AppInfoBean && obj2 is AppInfoBean) {
                val app1 = obj1
                val app2 = obj2

                //可用应用排在前面
                if (app1.isAvailale && !app2.isAvailale) {
                    return -1
                }

                //不可用应用排在后面
                if (!app1.isAvailale && app2.isAvailale) {
                    return 1
                }

                //按应用名称首字母排序
                var str1 = if (app1.appName != null) app1.appName else app1.appName
                val initialChar1 = SortKeyUtil.getInitialChar(app1.appName)
                var str2 = if (app2.appName != null) app2.appName else app2.appName
                val initialChar2 = SortKeyUtil.getInitialChar(app2.appName)
                if (initialChar1 < initialChar2) {
                    return -1
                } else if (initialChar1 > initialChar2) {
                    return 1
                } else {
                    val level1 = SortKeyUtil.getSortLevel(app1.appName)
                    val level2 = SortKeyUtil.getSortLevel(app2.appName)
                    // A higher level sorts first, so level 2 comes before level 1 when the initial
                    // characters match.
                    if (level1 > level2) {
                        return -1
                    } else if (level1 < level2) {
                        return 1
                    } else {
                        str1 = getCleanString(app1.appName)
                        str2 = getCleanString(app2.appName)
                        return sCollator.compare(str1, str2)
                    }
                }
            }
            return -1
        }

        //去除首尾空格后转为拼音，并去掉排在"0"之前的开头字符
        private fun getCleanString(s: String?): String {
            // Trims every character at or below a space, which covers ASCII control characters as
            // well as spaces; the !! throws if the name is null.
            val str1 = s!!.trim { it <= ' ' }
            var str3: String? = Pinyin.toPinyin(str1, "")

            // Drops leading characters one at a time while the remaining string collates before
            // "0", and stops at an empty string.
            while (str3 != null && str3.isNotEmpty() && Collator.getInstance().compare(str3, "0") < 0) {
                str3 = str3.substring(1)
            }

            return str3 ?: ""
        }
    }
}
