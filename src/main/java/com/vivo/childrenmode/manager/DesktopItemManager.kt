package com.vivo.childrenmode.manager

import android.content.ContentResolver
import android.content.ContentValues
import android.net.Uri
import com.vivo.childrenmode.ChildrenModeAppLication
import com.vivo.childrenmode.bean.ItemInfoBean
import com.vivo.childrenmode.bean.ScreenInfoBean
import com.vivo.childrenmode.util.LogUtil2

/**
 * Writes the desktop to the provider: items (apps and folders) as app_list rows and screens as
 * screens rows, each found by its _id; and the online-classroom apps as study_app_list rows,
 * found by package. MainModel keeps the same data in memory and calls this after each change.
 */
class DesktopItemManager private constructor() {

    private val resolver: ContentResolver
        get() = ChildrenModeAppLication.getInstance().contentResolver

    /**
     * Stores an item under its id: its row is updated, or added when there is none yet (an item
     * that already has a row, such as the last app of a dissolved folder, may be added again). An
     * item without an id first gets a new one from the provider, as MainModel gives the items it
     * caches.
     */
    fun add(item: ItemInfoBean) {
        LogUtil2.d(TAG, "add item $item")
        if (item.id < 0) {
            item.id = ProviderContract.IdGenerator.generate(resolver, "generate_new_item_id")?.getLong("value")!!
        }
        val values = ContentValues()
        item.writeToContentValue(values)
        save(ProviderContract.AppTable.getUri(), item.id, values)
    }

    fun add(screen: ScreenInfoBean) {
        LogUtil2.d(TAG, "add $screen")
        val values = ContentValues()
        screen.writeToValues(null, values)
        save(ProviderContract.ScreenTable.getUri(), screen.id, values)
    }

    /** Rewrites the item's row; an item without a row stays unwritten. */
    fun update(item: ItemInfoBean) {
        val values = ContentValues()
        item.writeToContentValue(values)
        update(ProviderContract.AppTable.getUri(), item.id, values)
    }

    fun update(screens: List<ScreenInfoBean>) {
        for (screen in screens) {
            update(screen)
        }
    }

    /** Rewrites the screen's rank; null writes nothing. */
    fun update(screen: ScreenInfoBean?) {
        if (screen == null) {
            return
        }
        val values = ContentValues()
        screen.writeToValues(null, values)
        update(ProviderContract.ScreenTable.getUri(), screen.id, values)
    }

    /** Deletes the item's row. */
    fun delete(item: ItemInfoBean) {
        LogUtil2.d(TAG, "delete item $item")
        try {
            resolver.delete(ProviderContract.AppTable.getUri(), "_id=?", arrayOf(item.id.toString()))
        } catch (e: Exception) {
            LogUtil2.e(TAG, "delete item exception!", e)
        }
    }

    /**
     * Adds the apps to the online classroom: one study_app_list row per package, with the deep
     * link that opens it. MainModel passes the apps newly chosen for the classroom.
     */
    fun addStudyApps(items: ArrayList<ItemInfoBean>) {
        for (item in items) {
            val values = ContentValues()
            values.put("pkg_name", item.packageName)
            values.put("deeplink", STUDY_APP_DEEPLINK + item.packageName)
            try {
                resolver.insert(ProviderContract.StudyAppTable.getUri(), values)
            } catch (e: Exception) {
                LogUtil2.e(TAG, "add study app ${item.packageName} exception!", e)
            }
        }
    }

    /**
     * Takes the apps out of the online classroom: their study_app_list rows are deleted by
     * package. MainModel passes the apps deselected there or no longer allowed in child mode.
     */
    fun remove(items: ArrayList<ItemInfoBean>) {
        for (item in items) {
            try {
                resolver.delete(ProviderContract.StudyAppTable.getUri(), "pkg_name=?", arrayOf(item.packageName))
            } catch (e: Exception) {
                LogUtil2.e(TAG, "remove study app ${item.packageName} exception!", e)
            }
        }
    }

    /** Updates the row with this _id, or inserts the values when no row has it. */
    private fun save(uri: Uri, id: Long, values: ContentValues) {
        try {
            if (resolver.update(uri, values, "_id=?", arrayOf(id.toString())) == 0) {
                resolver.insert(uri, values)
            }
        } catch (e: Exception) {
            LogUtil2.e(TAG, "save $uri id=$id exception!", e)
        }
    }

    private fun update(uri: Uri, id: Long, values: ContentValues) {
        try {
            val count = resolver.update(uri, values, "_id=?", arrayOf(id.toString()))
            LogUtil2.d(TAG, "update $uri id=$id rows=$count")
        } catch (e: Exception) {
            LogUtil2.e(TAG, "update $uri id=$id exception!", e)
        }
    }

    companion object {
        private const val TAG = "ChildrenMode.DesktopItemManager"

        /** The deep link MainModel gives an online-classroom app, followed by its package. */
        private const val STUDY_APP_DEEPLINK = "childmodeop://application/open?pkg="

        private val sInstance = DesktopItemManager()

        @JvmStatic
        fun getInstance(): DesktopItemManager = sInstance
    }
}
