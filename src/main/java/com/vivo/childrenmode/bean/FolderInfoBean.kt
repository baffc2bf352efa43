/*
 * Models a folder that keeps an ordered list of child items behind a private lock and tells
 * registered listeners about adds, removes, title changes and item changes. A folder is built from
 * a type code or from JSON, and getJson writes the same keys the JSON constructor reads. Changing
 * the folder id rewrites the container of every child. The add methods check type and capacity
 * before inserting and notifying. directAdd, directRemove and notifyItemAdd change the contents
 * without notifying listeners. checkToReplaceFinalItem dissolves a folder that has one item or
 * none.
 */
package com.vivo.childrenmode.bean

import com.vivo.childrenmode.ChildrenModeAppLication
import com.vivo.childrenmode.common.util.IoUtils
import com.vivo.childrenmode.model.MainModel
import com.vivo.childrenmode.presenter.FolderPresenter
import com.vivo.childrenmode.util.LogUtil2

import java.util.Collections

import org.json.JSONException
import org.json.JSONObject

class FolderInfoBean : ItemInfoBean {

    /**
     * A folder built from a type code starts with this name, and getTitle resolves it.
     */
    private val  defaultName = "@string/folder_defaultname"

    @JvmField
    var mContents = ArrayList<ItemInfoBean>()

    /**
     * Listeners are called in list order by add, remove, setTitle and itemsChanged.
     */
    var mListeners = ArrayList<FolderListener>()

    var opened = false

    /**
     * Guards mContents in the synchronized blocks; listener calls happen outside the lock.
     */
    private val mLock = Any()

    companion object {
        private const val TAG = "CM.FolderInfo"

        // Each flag is a distinct single bit, so the flags can be combined with or.
        const val NO_FLAGS = 0x00000000

        const val FLAG_ITEMS_SORTED = 0x00000001

        const val FLAG_WORK_FOLDER = 0x00000002

        const val FLAG_MULTI_PAGE_ANIMATION = 0x00000004
    }

    constructor(type: Int) {
        this.appName = defaultName
        this.type = type
    }

    /**
     * The opt getters give 0 or an empty string for a missing key instead of throwing, and the id
     * assignment runs through the override below.
     */
    constructor(jsonDatas: JSONObject) : super(jsonDatas) {
        this.id = jsonDatas.optInt("key_mid").toLong()
        this.appName = jsonDatas.optString("key_app_name")
        this.packageName = jsonDatas.optString("key_package_name")
        this.cellx = jsonDatas.optInt("key_cell_x")
        this.celly = jsonDatas.optInt("key_cell_y")
        this.container = jsonDatas.optInt("key_container").toLong()
        this.screenId = jsonDatas.optLong("key_screen_id")
        this.type = jsonDatas.optInt("key_item_type")
    }

    /**
     * Writes the same eight keys the JSON constructor reads; the child items are not included.
     */
    @Throws(JSONException::class)
    override fun getJson(): JSONObject {
        val json = JSONObject()
        json.put("key_mid", id)
        json.put("key_app_name", appName)
        json.put("key_package_name", packageName)
        json.put("key_cell_x", cellx)
        json.put("key_cell_y", celly)
        json.put("key_container", container)
        json.put("key_screen_id", screenId)
        json.put("key_item_type", type)
        return json
    }

    override var id: Long
        get() = super.id
        set(id) {
            super.id = id
            // The JSON constructor of ItemInfoBean sets the id before this class's fields exist.
            @Suppress("SENSELESS_COMPARISON")
            if (mLock == null) return
            // If the id changes from 5 to 9, every item in mContents gets container 9.
            synchronized(mLock) {
                for (appInfo in mContents) {
                    appInfo.container = id
                }
            }
        }

    /**
     * Add the item without notifying listeners.
     */

    fun directAdd(item: ItemInfoBean) {
        synchronized(mLock) {
            // Appends at the end and skips the type check, the capacity check and the listeners.
            mContents.add(mContents.size, item)
        }
    }

    /**
     * Add an item to the folder
     */

     fun add(item: ItemInfoBean?, animate: Boolean): Boolean {
        // Uses the current size as rank, so the item goes at the end.
        return add(item, mContents.size, animate)
    }

    fun add(item: ItemInfoBean?, rank: Int, update: Boolean): Boolean {
        if (item == null) {
            return false
        }
        val type = item.type
        // Only types 30 and 35 are accepted, and nothing is added once isFull is true; either
        // failure returns false before any listener is told.
        if (type != 30 && type != 35 || isFull) {
            LogUtil2.w(TAG, "add item to folder, but type is wrong or folder is full")
            return false
        }
        synchronized(mLock) {
            // The rank must be in 0..size, or ArrayList.add throws IndexOutOfBoundsException.
            mContents.add(rank, item)
        }

        // An item inserted at the front becomes the value getLastInfo returns.
        if (rank == 0) {
            mLastInfo = item
        }
        for (i in mListeners.indices) {
            mListeners[i].onAdd(item, rank)
        }
        return true
    }

    // 在指定位置添加元素
    fun notifyItemAdd( item:ItemInfoBean, rank:Int) {
        synchronized(mLock) {
           var isAdded = false
            // A duplicate is an entry with the same id and packageName; if one is found, the list
            // stays unchanged.
            for(bean in mContents){
                if(bean.id == item.id && bean.packageName == item.packageName) {
                    isAdded = true
                }
            }
            if(!isAdded){
                // There is no type or capacity check here, and a rank outside 0..size throws.
                mContents.add(rank, item)
            }
        }
    }

    /**
     * Remove the item without notifying listeners.
     */

    fun directRemove(item: ItemInfoBean) {
        synchronized(mLock) { mContents.remove(item) }
    }

    fun checkToReplaceFinalItem() {
        val itemCount = mContents.size
        LogUtil2.d(TAG, "replaceFolderWithFinalItem itemCount = $itemCount")
        // The last item takes over the folder's container, cell and screen and is added to the
        // collection, so a folder at cell (2,3) hands (2,3) to that item.
        if (itemCount == 1) {
            val finalItem = mContents.removeAt(0)
            finalItem.container=container
            finalItem.cellx=cellx
            finalItem.celly=celly
            finalItem.screenId=screenId
            LogUtil2.d(TAG, "replaceFolderWithFinalItem finalItem = $finalItem")
            MainModel.getInstance().addItemToCollection(finalItem)
        }
        // With zero or one item the folder removes itself from the collection; with two or more
        // nothing happens.
        if (itemCount <= 1) {
            deleteSelfFromCollection()
        }
    }

    fun remove(item: ItemInfoBean, cleanUpWorkspace: Boolean) {
        synchronized(mLock) {
            mContents.remove(item)
        }
        val listenerSize = mListeners.size
        // Listeners are told whether or not the item was in the list.
        for (i in 0 until listenerSize) {
            mListeners[i].onRemove(item)
        }

    }

    fun setTitle(title: CharSequence) {
        this.appName = title.toString()
        for (i in mListeners.indices) {
            mListeners[i].onTitleChanged(title)
        }
    }

    fun addListener(listener: FolderListener) {
        mListeners.add(listener)
    }

    fun removeListener(listener: FolderListener) {
        mListeners.remove(listener)
    }

    fun clearListener() {
        mListeners.clear()
    }

    fun itemsChanged(animate: ItemInfoBean?) {
        val listenerSize = mListeners.size
        for (i in 0 until listenerSize) {
            mListeners[i].onItemsChanged(animate)
        }
    }

    /**
     * 排序
     */
    fun sort() {
        synchronized(mLock) {
            // The order comes from FolderPresenter's comparator, not from PositionComparator
            // below.
            Collections.sort(mContents, FolderPresenter.getComparator())
        }

    }

    /**
     * 判断文件夹内元素个数是否已达到 MainModel 的 maxFolderCount
     * @return true 元素个数大于等于 maxFolderCount
     *         false 元素个数小于 maxFolderCount
     */
    val isFull: Boolean
       get() {
            synchronized(mLock) {
                // maxFolderCount is read from MainModel on each check.
                return mContents.size >= MainModel.getInstance().maxFolderCount
            }
        }

    //文件夹内是否没有元素
    val isEmpty: Boolean
      get()  {
            synchronized(mLock) { return mContents.size == 0 }
        }

    val folderAppInfos:ArrayList<ItemInfoBean>
        get(){
            // Returns a shallow copy made under the lock, so callers can iterate it while the
            // folder changes.
            synchronized(mLock) { return ArrayList(mContents) }
        }

    fun getTitle(): String {
        val context = ChildrenModeAppLication.getInstance()
        // Passes appName and the application context to IoUtils.resolveString, which decides the
        // text shown.
        return IoUtils.resolveString(context, appName)
    }

    private inner class PositionComparator : Comparator<ItemInfoBean> {

        override fun compare(lhs: ItemInfoBean?, rhs: ItemInfoBean?): Int {
            if (lhs != null
                    && rhs != null
                    && lhs.appName != null
                    && rhs.appName != null) {

                // cellx decides first: the smaller cell gives -1 and the larger gives 1. An equal
                // cellx falls back to case-insensitive name order, and a null item or name gives
                // -1.
                if (lhs.cellx == rhs.cellx) {
                    return lhs.appName.compareTo(rhs.appName, ignoreCase = true)
                } else if (lhs.cellx > rhs.cellx) {
                    return 1
                }

            }
            return -1
        }
    }

    /**
     * Set only when add inserts an item at rank 0.
     */
    private var mLastInfo: ItemInfoBean? = null

    fun getLastInfo(): ItemInfoBean? {
        return mLastInfo
    }


    /**
     * Called synchronously by the matching folder methods after the list has changed.
     */
    interface FolderListener {

        fun onAdd(item: ItemInfoBean, rank: Int)

        fun onRemove(item: ItemInfoBean)

        fun onTitleChanged(title: CharSequence)

        fun onItemsChanged(animate: ItemInfoBean?)
    }
}
