/*
 * Holds one launcher item's placement and app data (container, screen, cell, span, rank, type,
 * package and class) plus a daily time limit and an indicate state. Instances are built from a
 * database row's ContentValues, from JSON, by copying another item, or from a package name alone.
 * They are written back with writeToContentValue or getJson. update and updateInCache merge
 * another item's fields and, when something changed, push this item to MainModel if MainModel
 * already holds it. addSelfToCollection and deleteSelfFromCollection add it to or remove it from
 * that collection.
 */
package com.vivo.childrenmode.bean

import android.content.ComponentName
import android.content.ContentValues
import android.content.Context
import android.graphics.drawable.BitmapDrawable

import com.vivo.childrenmode.ChildrenModeAppLication
import com.vivo.childrenmode.contract.BasePresenter
import com.vivo.childrenmode.manager.UserIdHolder
import com.vivo.childrenmode.model.MainModel
import com.vivo.childrenmode.ui.view.helper.BitmapDecoder
import com.vivo.childrenmode.util.LogUtil2

import org.json.JSONException
import org.json.JSONObject

open class ItemInfoBean {
    open var iconBitmapDrawable: BitmapDrawable? = null
    var itemInfoPresenterCallback: BasePresenter? = null
    open var notificatonNum = 0
    open var userId = 0
    open var id: Long = NO_ID.toLong()
    var cellx = -1
    var celly = -1
    var container: Long = -105
    protected var mSpanX = 1
    protected var mSpanY = 1
    var screenId: Long = -1
    var appName: String = ""
    open var packageName: String = ""
    var className: String? = null
    var rank = -1
    /**
     * Daily limit in minutes; it stays Integer.MAX_VALUE for the no-argument and package-name
     * constructors, while a ContentValues row with a null available_time_daily gets
     * DEFALUT_AVAILABLE_TIME, 30, instead.
     */
    var mAvailableDurationDailyInMinutes = Integer.MAX_VALUE
    /**
     * Holds one of the INDICATE_* constants and starts as INDICATE_UNAVAILABLE (-1) until a row or
     * JSON supplies a value.
     */
    var mIndicate = INDICATE_UNAVAILABLE

    /**
     * Reads a database row; every key other than available_time_daily must be present, because the
     * looked-up values are unboxed or assigned to non-null properties and a missing one throws.
     */
    constructor(contentValues: ContentValues) {
        id = contentValues.getAsInteger(
                "_id"
        )
                .toLong()
        appName = contentValues.getAsString("ap_name")
        packageName = contentValues.getAsString("pack_name")
        container =
                contentValues.getAsInteger("container").toLong()
        screenId =
                contentValues.getAsInteger("screenId").toLong()
        cellx = contentValues.getAsInteger("cellX")
        celly = contentValues.getAsInteger("cellY")
        mSpanX = contentValues.getAsInteger("spanX")
        mSpanY = contentValues.getAsInteger("spanY")
        rank = contentValues.getAsInteger("rank")
        type = contentValues.getAsInteger("itemType")
        className = contentValues.getAsString("main_class")
        mIndicate = contentValues.getAsInteger("ap_indicate")
        mAvailableDurationDailyInMinutes =
                if (contentValues.get("available_time_daily") != null) {
                    contentValues.getAsInteger("available_time_daily")
                } else {
                    DEFALUT_AVAILABLE_TIME
                }
    }

    /**
     * Clone Constructor
     */
    constructor(itemInfo: ItemInfoBean) {
        type = itemInfo.type
        id = itemInfo.id
        notificatonNum = itemInfo.notificatonNum
        cellx = itemInfo.cellx
        celly = itemInfo.celly
        container = itemInfo.container
        mSpanX = itemInfo.mSpanX
        mSpanY = itemInfo.mSpanY
        screenId = itemInfo.screenId
        appName = itemInfo.appName
        className = itemInfo.className
        packageName = itemInfo.packageName
        iconBitmapDrawable = itemInfo.iconBitmapDrawable
        mAvailableDurationDailyInMinutes = itemInfo.mAvailableDurationDailyInMinutes
    }

    /**
     * Only for packageName
     */
    constructor(packageName: String) {
        this.packageName = packageName
    }

    /**
     * Missing keys fall back to optInt's 0 and optString's empty string, so an absent key_indicate
     * yields 0 (INDICATE_BLACK) and an absent key_main_class yields an empty class name rather
     * than null; only rank defaults to -1.
     */
    constructor(jsonDatas: JSONObject) {
        id = jsonDatas.optInt("key_mid").toLong()
        appName = jsonDatas.optString("key_app_name")
        packageName = jsonDatas.optString("key_package_name")
        container = jsonDatas.optInt("key_container").toLong()
        screenId = jsonDatas.optInt("key_screen_id").toLong()
        cellx = jsonDatas.optInt("key_cell_x")
        celly = jsonDatas.optInt("key_cell_y")
        // Spans are set to 1 here even though getJson writes key_span_x and key_span_y.
        mSpanX = 1
        mSpanY = 1
        rank = jsonDatas.optInt("key_rank", -1)
        type = jsonDatas.optInt("key_item_type")
        className = jsonDatas.optString("key_main_class")
        mIndicate = jsonDatas.optInt("key_indicate")
        mAvailableDurationDailyInMinutes = jsonDatas.optInt("key_daily_limit_time")
    }

    constructor()


    /**
     * Declared after the constructors, but as a property initializer it still runs before each
     * constructor body, so the assignments made there are not overwritten by 0.
     */
    var type: Int = 0

    /**
     * Reads return the stored span, but the setter ignores its argument and sets mSpanX to 1;
     * spany behaves the same way for mSpanY.
     */
    var spanx: Int
        get() = mSpanX
        set(spanx) {
            mSpanX = 1
        }

    var spany: Int
        get() = mSpanY
        set(spany) {
            mSpanY = 1
        }

    /**
     * A null values argument leaves the item untouched; otherwise every field is replaced, with
     * _id read as a Long here.
     */
    open fun readFromContentValue(values: ContentValues?) {
        if (values != null) {
            id = values.getAsLong("_id")
            appName = values.getAsString("ap_name")
            packageName = values.getAsString("pack_name")
            container =
                    values.getAsInteger("container")
                            .toLong()
            screenId =
                    values.getAsInteger("screenId").toLong()
            cellx = values.getAsInteger("cellX")
            celly = values.getAsInteger("cellY")
            mSpanX = values.getAsInteger("spanX")
            mSpanY = values.getAsInteger("spanY")
            rank = values.getAsInteger("rank")
            type = values.getAsInteger("itemType")
            className = values.getAsString("main_class")
            mIndicate = values.getAsInteger("ap_indicate")
            mAvailableDurationDailyInMinutes =
                    values.getAsInteger("available_time_daily")
            // The icon bytes are decoded to a bitmap, wrapped with the application's resources,
            // passed through BitmapDecoder.toDrawable and cast, so toDrawable must return a
            // BitmapDrawable for this to succeed.
            val iconByte = values.getAsByteArray("icon")
            val iconBitmap = BitmapDecoder.bytesToBitmap(iconByte)
            iconBitmapDrawable =
                    BitmapDecoder.toDrawable(
                            BitmapDrawable(
                                    ChildrenModeAppLication.getInstance().getResources(), iconBitmap
                            )
                    ) as BitmapDrawable
        }
    }

    /**
     * Writes the same column names the ContentValues constructor reads, plus userId, which neither
     * that constructor nor readFromContentValue reads back; a null target is ignored.
     */
    fun writeToContentValue(values: ContentValues?) {
        if (values != null) {
            values.put("_id", id)
            values.put("ap_name", appName)
            values.put("pack_name", packageName)
            values.put("container", container)
            values.put("screenId", screenId)
            values.put("cellX", cellx)
            values.put("cellY", celly)
            values.put("spanX", mSpanX)
            values.put("spanY", mSpanY)
            values.put("rank", rank)
            values.put("itemType", type)
            values.put("main_class", className)
            values.put("ap_indicate", mIndicate)
            values.put(
                    "available_time_daily",
                    mAvailableDurationDailyInMinutes
            )
            values.put("userId", userId)
        }
    }

    /**
     * updateInCache decides whether anything changed; a null bean changes nothing yet still
     * reaches MainModel.updateItem, so passing null pushes the current state whenever this item is
     * in MainModel's collection.
     */
    fun update(bean: ItemInfoBean?) {
        val changed: Boolean = updateInCache(bean)
        val mainModel = MainModel.getInstance()
        if ((changed || bean == null) && mainModel.isInLauncherModelCollection(this)) {
            mainModel.updateItem(this)
        }
    }

    /**
     * Copies the fields of [bean] that differ into this item.
     * @return whether any field changed
     */
    fun updateInCache(bean: ItemInfoBean?): Boolean {
        // Only the fields checked below are compared and copied; className, userId, icon, indicate
        // and the daily limit keep their current values. Example: if bean differs only in rank (3
        // against -1), rank becomes 3 and true is returned.
        var changed: Boolean = false
        if (bean != null) {

            val newContainer = bean.container
            if (newContainer != container) {
                changed = true
                container = newContainer
            }
            val newScreenId = bean.screenId
            if (newScreenId != screenId) {
                changed = true
                screenId = newScreenId
            }
            val newCellX = bean.cellx
            if (newCellX != cellx) {
                changed = true
                cellx = newCellX
            }
            val newCellY = bean.celly
            if (newCellY != celly) {
                changed = true
                celly = newCellY
            }
            val newSpanX = bean.spanx
            if (newSpanX != mSpanX) {
                changed = true
                mSpanX = newSpanX
            }
            val newSpanY = bean.spany
            if (newSpanY != mSpanY) {
                changed = true
                mSpanY = newSpanY
            }
            val newAppName = bean.appName
            if (newAppName != appName) {
                changed = true
                appName = newAppName
            }
            val newPackageName = bean.packageName
            if (newPackageName != packageName) {
                changed = true
                packageName = newPackageName
            }
            val newId = bean.id
            if (newId != id) {
                changed = true
                id = bean.id
            }
            val newNum = bean.notificatonNum
            if (newNum != notificatonNum) {
                changed = true
                notificatonNum = newNum
            }
            val newType = bean.type
            if (newType != type) {
                changed = true
                type = newType
            }
            val newRank = bean.rank
            if (newRank != rank) {
                changed = true
                rank = newRank
            }
        }
        return changed
    }

    /**
     * A null context logs the package name and skips adding; otherwise MainModel receives this
     * same instance.
     */
    fun addSelfToCollection(context: Context?) {
        if (context == null) {
            LogUtil2.log("ItemInfo", ("info " + packageName + " " + "add item but context " +
                    " is null,so return."))
            return
        }
        MainModel.getInstance().addItemToCollection(this)
    }

    fun deleteSelfFromCollection() {
        MainModel.getInstance().deleteItemFromCollection(this)
    }

    open fun cloneItem(): ItemInfoBean {
        return ItemInfoBean(this)
    }

    /**
     * True when this item's userId equals the second user id kept by UserIdHolder.
     */
    open fun isCloneApp(): Boolean {
        return userId == UserIdHolder.getSecondUserId()
    }

    /**
     * className must be non-null, or the !! throws NullPointerException.
     */
    fun getComponentName(): ComponentName {
        return ComponentName(packageName, className!!)
    }

    /**
     * Resets container, screen and cell to the same values the fields start with, so the item
     * looks unplaced; the span is left unchanged.
     */
    fun setInfoUndefine() {
        setContainerUndefine()
        setPositionUndefine()
    }

    fun setContainerUndefine() {
        container = -105
        screenId = -1
    }

    fun setPositionUndefine() {
        cellx = -1
        celly = -1
    }

    fun setDefaultSpan() {
        mSpanX = 1
        mSpanY = 1
    }

    override fun toString(): String {
        return ("""
            ItemInfo{mType=$type, mID=$id, mNotificatonNum=$notificatonNum, mCellX=$cellx, mCellY=$celly, mContainer=$container, mSpanX=$mSpanX, mSpanY=$mSpanY, mScreenId=$screenId, mAppName='$appName', mPackageName='$packageName', mClassName='$className', mRank=$rank, mItemInfoPresenter=$itemInfoPresenterCallback, mIconBitmapDrawable=$iconBitmapDrawable}
            
            """.trimIndent())
    }

    /**
     * Uses the keys the JSON constructor reads; a null className makes JSONObject.put drop
     * key_main_class, which the JSON constructor then reads as an empty string.
     */
    @Throws(JSONException::class)
    open fun getJson(): JSONObject {
        val obj = JSONObject()
        obj.put("key_mid", id)
        obj.put("key_app_name", appName)
        obj.put("key_package_name", packageName)
        obj.put("key_container", container)
        obj.put("key_screen_id", screenId)
        obj.put("key_cell_x", cellx)
        obj.put("key_cell_y", celly)
        obj.put("key_span_x", mSpanX)
        obj.put("key_span_y", mSpanY)
        obj.put("key_rank", rank)
        obj.put("key_item_type", type)
        obj.put("key_main_class", className)
        obj.put("key_indicate", mIndicate)
        obj.put("key_daily_limit_time", mAvailableDurationDailyInMinutes)
        return obj
    }

    /**
     * The INDICATE_* values are the states stored in mIndicate; NO_ID is the id an item has before
     * any source sets one.
     */
    companion object {
        private const val TAG = "ItemInfo"
        const val NO_ID = -1
        const val INDICATE_UNAVAILABLE = -1
        const val INDICATE_BLACK = 0
        const val INDICATE_WHITE = 1
        const val INDICATE_AVAILABLE = 2
        const val DEFALUT_AVAILABLE_TIME = 30
    }
}
