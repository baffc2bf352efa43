/*
 * Holds one app's state for the children mode: whether it is allowed, its daily time limit in
 * minutes, its on-screen selection, its launch intent and its badge count. It can be built from a
 * package name, a JSON object, a copy or a ContentValues row, and it writes back to ContentValues,
 * JSON and data-collect JSON. Selection follows a fixed cycle: setIndicate or resetSelectedState
 * derive isSelected from the indicate, the UI then toggles isSelected, and commitAvailable writes
 * it back. A limit of Int.MAX_VALUE means no limit, and apps whose limit is not editable keep that
 * value.
 */
package com.vivo.childrenmode.bean

import android.content.ComponentName
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import android.graphics.drawable.BitmapDrawable

import com.vivo.childrenmode.R
import com.vivo.childrenmode.ui.activity.view.AppIcon
import com.vivo.childrenmode.util.PackageUtils
import com.vivo.childrenmode.util.TimeUtils

import org.json.JSONException
import org.json.JSONObject

/**
 * BEAN类，应用信息
 */
open class AppInfoBean : ItemInfoBean {
    /**
     * A pending choice only; it changes the stored indicate only when commitAvailable runs.
     */
    var isSelected = false
    @JvmField
    var mResolveInfo: ResolveInfo? = null
    @JvmField
    var mIsLimitTimeEditable = true
    var isBadgeSwitchOn = false
    var appIcon: AppIcon? = null
    /**
     * Counts setDailyLimitTime calls since the last clearTimeLimitCount, including calls whose
     * value was ignored.
     */
    private var mModifyTimeLimitCount = 0
    var isOnlineAppSelected = false

    /**
     * Only the limit, editability, resolve info and badge switch are copied here. isSelected,
     * appIcon and the modify count fall back to their defaults.
     */
    constructor(appInfo: AppInfoBean) : super(appInfo) {
        mAvailableDurationDailyInMinutes = appInfo.mAvailableDurationDailyInMinutes
        mIsLimitTimeEditable = appInfo.mIsLimitTimeEditable
        mResolveInfo = appInfo.mResolveInfo
        isBadgeSwitchOn = appInfo.isBadgeSwitchOn
    }

    override fun cloneItem(): AppInfoBean {
        return AppInfoBean(this)
    }

    /**
     * 设置应用每天可用的时间
     * @param value
     */
    fun setDailyLimitTime(value: Int) {
        // A non-editable app ignores the value and stores Int.MAX_VALUE, yet the counter still
        // rises; for example, setDailyLimitTime(60) on the dialer stores MAX_VALUE and the count
        // becomes 1.
        mAvailableDurationDailyInMinutes = if (!mIsLimitTimeEditable) Int.MAX_VALUE else value
        mModifyTimeLimitCount++
    }

    /**
     * 获取应用限时信息
     * @return
     */
    fun getDailyLimitTime(): Int {
        return mAvailableDurationDailyInMinutes
    }

    /**
     * 获取应用的intent,用于开启应用
     * @return App的意图信息
     */
    fun getIntent(): Intent {
        val component: ComponentName
        // The resolve info wins when present; a clone package keeps the activity class but swaps
        // in the name from PackageUtils.getClonePackageName. Without resolve info, both
        // packageName and className must be non-null or the !! throws.
        component = if (null != mResolveInfo) {
            val packageName: String = mResolveInfo!!.activityInfo.packageName
            if (PackageUtils.isClonePackage(packageName)) {
                ComponentName(
                    PackageUtils.getClonePackageName(mResolveInfo!!.activityInfo.packageName),
                    mResolveInfo!!.activityInfo.name
                )
            } else {
                ComponentName(mResolveInfo!!.activityInfo.packageName, mResolveInfo!!.activityInfo.name)
            }
        } else {
            ComponentName(packageName!!, className!!)
        }
        val intent = Intent(Intent.ACTION_MAIN)
        intent.addCategory(Intent.CATEGORY_LAUNCHER)
        intent.component = component
        // The intent names an explicit launcher component, and NEW_TASK allows it to be started
        // from a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return intent
    }

    fun setOnlineIsSelected(selected: Boolean) {
        isOnlineAppSelected = selected
    }

    /**
     * 判断应用是否可用
     * @return
     * - true:应用可用
     * - false:应用不可用
     */
    val isAvailale: Boolean
        get() = mIndicate == INDICATE_AVAILABLE

    /**
     * 设置应用Indicate
     * @param indicate
     * - -1:应用不可用
     * - 2:应用可用
     *
     */
    fun setIndicate(indicate: Int) {
        mIndicate = indicate
        // Setting the indicate also discards any pending selection by resetting it to match.
        isSelected = mIndicate == INDICATE_AVAILABLE
    }

    /**
     * 重置选中状态
     */
    fun resetSelectedState() {
        isSelected = mIndicate == INDICATE_AVAILABLE
    }

    /**
     * 暂存应用是否可用的设定
     */
    fun commitAvailable() {
        // An unselected app becomes unavailable, and an editable one also has its limit reset to
        // 30, so it starts at 30 minutes if it is enabled again; non-editable apps keep MAX_VALUE.
        mIndicate = if (isSelected) INDICATE_AVAILABLE else INDICATE_UNAVAILABLE
        if (mIndicate == INDICATE_UNAVAILABLE) { //应用不可用时，恢复限时信息
            if (mIsLimitTimeEditable) mAvailableDurationDailyInMinutes = 30
        }
    }

    fun getIndicate(): Int {
        return mIndicate
    }

    /**
     * 创建应用相关ContentValues用于插入数据库
     * @return
     */
    open fun createValue(): ContentValues {
        // Same columns as createValueForUpgrade plus userId.
        val value = ContentValues()
        value.put("ap_name", appName)
        value.put("pack_name", packageName)
        value.put("ap_indicate", mIndicate)
        value.put("available_time_daily", mAvailableDurationDailyInMinutes)
        value.put("container", container)
        value.put("cellX", cellx)
        value.put("cellY", celly)
        value.put("spanX", mSpanX)
        value.put("spanY", mSpanY)
        value.put("itemType", type)
        value.put("screenId", screenId)
        value.put("rank", rank)
        value.put("userId", userId)
        return value
    }

    /**
     * 数据库升级3时采用
     */
    open fun createValueForUpgrade(): ContentValues {
        // Leaves out the userId column, unlike createValue.
        val value = ContentValues()
        value.put("ap_name", appName)
        value.put("pack_name", packageName)
        value.put("ap_indicate", mIndicate)
        value.put("available_time_daily", mAvailableDurationDailyInMinutes)
        value.put("container", container)
        value.put("cellX", cellx)
        value.put("cellY", celly)
        value.put("spanX", mSpanX)
        value.put("spanY", mSpanY)
        value.put("itemType", type)
        value.put("screenId", screenId)
        value.put("rank", rank)
        return value
    }

    /**
     * 获取应用每天可用的时间字符串
     * @param context
     * @return
     */
    fun getAvailableDurationDailyStr(context: Context): String {
        // Int.MAX_VALUE is the no-limit sentinel and is shown as text instead of a formatted
        // duration.
        return if (mAvailableDurationDailyInMinutes == Int.MAX_VALUE) {
            context.getString(R.string.no_limit)
        } else {
            TimeUtils.formatDailyLimit(context, mAvailableDurationDailyInMinutes)
        }
    }

    override fun toString(): String {
        return "AppInfo{" +
                "mIndicate=" + mIndicate +
                ", mIsSelected=" + isSelected + ", mAvailableDurationDailyInMinutes=" +
                mAvailableDurationDailyInMinutes + ", mResolveInfo=" + mResolveInfo + ", mIsLimitTimeEditable=" +
                mIsLimitTimeEditable + ", mIsBadgeSwitchOn=" + isBadgeSwitchOn + ", mAppIcon=" + appIcon +
                ", mType=" + type + ", mID=" + id + ", mNotificatonNum=" + notificatonNum + ", mCellX=" +
                cellx + ", mCellY=" + celly + ", mContainer=" + container + ", mSpanX=" + mSpanX +
                ", mSpanY=" + mSpanY + ", mScreenId=" + screenId + ", mRank=" + rank + ", mAppName='" + appName + '\'' +
                ", mPackageName='" + packageName + '\'' + ", mClassName='" + className + '\'' +
                ", mItemInfoPresenter=" + itemInfoPresenterCallback + ", mIconBitmapDrawable=" + iconBitmapDrawable +
                '}'
    }

    override var iconBitmapDrawable: BitmapDrawable?
        get() = super.iconBitmapDrawable
        set(iconBitmapDrawable) {
        // Rebinds the attached icon view so it shows the new drawable at once.
        super.iconBitmapDrawable = iconBitmapDrawable
        if (appIcon != null) {
            appIcon!!.bindItemInfo(this)
        }
    }

    /**
     * 更新AppIcon
     */
    fun updateAppIcon() {
        if (appIcon != null) {
            // post runs the bind on the view's UI thread; appIcon is checked again inside because
            // it may be cleared before the runnable runs.
            appIcon!!.post(Runnable { // 切换到UI线程
                if (appIcon != null) {
                    appIcon!!.bindInfo(this@AppInfoBean)
                }
            })
        }
    }

    override var notificatonNum: Int
        get() {
        // With the badge switch off the count reads as 0, but the setter still stores the real
        // value, so turning the switch on shows it again.
        return if (isBadgeSwitchOn) {
            super.notificatonNum
        } else 0
    }
        set(notificatonNum) {
        super.notificatonNum = notificatonNum
    }

    @Throws(JSONException::class)
    override fun getJson(): JSONObject {
        val jsonObject = JSONObject()
        jsonObject.put("key_mid", id)
        jsonObject.put("key_app_name", appName)
        jsonObject.put("key_package_name", packageName)
        jsonObject.put("key_cell_x", cellx)
        jsonObject.put("key_cell_y", celly)
        jsonObject.put("key_container", container)
        jsonObject.put("key_screen_id", screenId)
        jsonObject.put("key_item_type", type)
        jsonObject.put("key_indicate", mIndicate)
        jsonObject.put("key_daily_limit_time", mAvailableDurationDailyInMinutes)
        return jsonObject
    }

    override fun readFromContentValue(cv: ContentValues?) {
        super.readFromContentValue(cv)
        // cv must be non-null or the !! throws; a missing available_time_daily column gives 30
        // minutes.
        mAvailableDurationDailyInMinutes = if (cv!!.get("available_time_daily") != null) {
            cv.getAsInteger("available_time_daily")
        } else {
            30
        }
    }

    /**
     * A JSONException is only printed, so the caller may get a partly filled object.
     */
    fun getDataCollectJson(): JSONObject {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("app", appName)
            jsonObject.put("pkg", packageName)
            jsonObject.put("duration", mAvailableDurationDailyInMinutes)
        } catch (exception: JSONException) {
            exception.printStackTrace()
        }
        return jsonObject
    }

    fun clearTimeLimitCount() {
        mModifyTimeLimitCount = 0
    }

    fun getmModifyTimeLimitCount(): Int {
        return mModifyTimeLimitCount
    }

    open fun convertToDataCollect(isOnline: Boolean): JSONObject {
        val json = JSONObject()
        try {
            json.put(
                "pkg", packageName
            )
            // The online flag chooses which selection field is reported: isOnlineAppSelected or
            // isSelected.
            if (isOnline) {
                json.put(
                    "isSelected", isOnlineAppSelected
                )
            } else {
                json.put(
                    "isSelected", isSelected
                )
            }
        } catch (exception: JSONException) {
            exception.printStackTrace()
        }
        return json
    }

    companion object {
        /**
         * Packages whose limit cannot be edited; only the package-name constructor consults this
         * list.
         */
        var LIMIT_TIME_UNEDITALBE_LIST: ArrayList<String>? = ArrayList()

        init {
            LIMIT_TIME_UNEDITALBE_LIST!!.add("com.android.dialer")
            LIMIT_TIME_UNEDITALBE_LIST!!.add("com.android.camera")
        }
    }

    constructor(packageName: String) : super(packageName) {
        // For example, "com.android.camera" becomes non-editable with MAX_VALUE, while any other
        // package gets 30 minutes; the type 30 is the same as the JSON constructor's default.
        mIsLimitTimeEditable = !LIMIT_TIME_UNEDITALBE_LIST!!.contains(packageName)
        mAvailableDurationDailyInMinutes =
            if (mIsLimitTimeEditable) 30 else Int.MAX_VALUE

        type = 30
    }

    /**
     * Missing keys fall back to optJSONObject defaults: the limit becomes 0, not the 30 used by
     * readFromContentValue, and the container becomes -105. Editability is not derived from the
     * package here, so it keeps its default of true.
     */
    constructor(jsonDatas: JSONObject) : super(jsonDatas) {
        id = jsonDatas.optLong("key_mid")
        appName = jsonDatas.optString("key_app_name")
        packageName = jsonDatas.optString("key_package_name")
        mIndicate = jsonDatas.optInt("key_indicate")
        cellx = (jsonDatas.optInt("key_cell_x", -1))
        celly = (jsonDatas.optInt("key_cell_y", -1))
        container = (jsonDatas.optInt("key_container", -105)).toLong()
        screenId = (jsonDatas.optInt("key_screen_id", -1)).toLong()

        type = (jsonDatas.optInt("key_item_type", 30))
        mAvailableDurationDailyInMinutes = jsonDatas.optInt("key_daily_limit_time")
    }
}
