/*
 * Builds the backup JSON from the child-mode content tables and writes such a JSON back into them.
 * getChildBackUpDatas reads the app table and the screen table through AppListManager, and the
 * settings and roles tables through readRows. restoreChildBackUpDatas empties each table and
 * inserts rows rebuilt from the same keys, so the two methods must agree on the JSON layout.
 * readRows and writeRows are a matched pair: one stores each column under its name, or under a
 * "blob:" key for binary columns, and the other turns those keys back into columns.
 */
package com.vivo.childrenmode.common.easytransfer

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.util.Base64
import com.vivo.childrenmode.bean.AppListBean
import com.vivo.childrenmode.bean.FolderInfoBean
import com.vivo.childrenmode.bean.ItemInfoBean
import com.vivo.childrenmode.bean.ScreenInfoBean
import com.vivo.childrenmode.manager.AppListManager
import com.vivo.childrenmode.manager.ProviderContract
import com.vivo.childrenmode.util.LogUtil2
import org.json.JSONArray
import org.json.JSONObject

/**
 * The child data that a cloud backup (BBKCloudBackUpService) or a phone-to-phone transfer
 * (ChildDataBackupRestore) carries, as one JSON object: "app_list" (AppListBean's black, white,
 * available and default lists, the apps with their places and daily limits), "folders" and
 * "screens" (the desktop), "settings" and "roles" (the rows of those tables; pictures in Base64).
 * A restore replaces those tables with what the backup holds.
 */
class ChildrenmodeBackUpManager(private val context: Context) {

    /**
     * Sorts the app-table rows by ap_indicate. Black and white rows keep only their package. Any
     * other row is a folder when its itemType is not TYPE_APP, and otherwise an app.
     */
    fun getChildBackUpDatas(): JSONObject {
        val appList = AppListBean()
        val folders = JSONArray()
        val lists = AppListManager.getInstance()
        lists.forEachRow(ProviderContract.AppTable.getUri(), null) { values ->
            val pkg = values.getAsString("pack_name") ?: ""
            when (values.getAsInteger("ap_indicate")) {
                ItemInfoBean.INDICATE_BLACK -> appList.addBlack(pkg)
                ItemInfoBean.INDICATE_WHITE -> appList.addWhite(pkg)
                else -> if ((values.getAsInteger("itemType") ?: TYPE_APP) != TYPE_APP) {
                    folders.put(lists.readFolder(values).getJson())
                } else {
                    val app = lists.readApp(pkg, values)
                    // The split between available and default uses the indicate on the bean that
                    // readApp returns, not the raw row value.
                    if (app.getIndicate() == ItemInfoBean.INDICATE_AVAILABLE) {
                        appList.addAvailable(app)
                    } else {
                        appList.addDefault(app)
                    }
                }
            }
        }
        val screens = JSONArray()
        lists.forEachRow(ProviderContract.ScreenTable.getUri(), "screenRank") { values ->
            val screen = ScreenInfoBean()
            screen.readFromValues(context, values)
            screens.put(screen.getJson())
        }
        val json = JSONObject()
        json.put(KEY_APP_LIST, appList.getAppListJsonData())
        json.put(KEY_FOLDERS, folders)
        json.put(KEY_SCREENS, screens)
        json.put(KEY_SETTINGS, readRows(ProviderContract.settings.contentUri()))
        json.put(KEY_ROLES, readRows(ROLES_URI))
        return json
    }

    /**
     * The restore order is: black and white packages, then the available and default apps, then
     * the folders, and after that the screens, settings and roles.
     */
    fun restoreChildBackUpDatas(json: JSONObject) {
        LogUtil2.i(TAG, "restoreChildBackUpDatas")
        val resolver = context.contentResolver
        val appList = AppListBean()
        appList.restoreJsonDataInfo(json.optJSONObject(KEY_APP_LIST))
        val appUri = ProviderContract.AppTable.getUri()
        // The app table is emptied even when the backup has no app_list. writeRows is different:
        // it leaves a table alone when its key is missing.
        resolver.delete(appUri, null, null)
        for ((indicate, packages) in listOf(ItemInfoBean.INDICATE_BLACK to appList.getBlackList(),
                ItemInfoBean.INDICATE_WHITE to appList.getWhiteList())) {
            for (pkg in packages) {
                val values = ContentValues()
                values.put("pack_name", pkg)
                values.put("ap_indicate", indicate)
                resolver.insert(appUri, values)
            }
        }
        for (app in appList.getAvailableList() + appList.getDefaultList()) {
            resolver.insert(appUri, valuesOf(app))
        }
        // A backup without folders leaves the app table with no folder rows.
        val folders = json.optJSONArray(KEY_FOLDERS) ?: JSONArray()
        for (i in 0 until folders.length()) {
            val values = valuesOf(FolderInfoBean(folders.getJSONObject(i)))
            // This is put after writeToContentValue, so it overrides whatever indicate the folder
            // bean wrote.
            values.put("ap_indicate", ItemInfoBean.INDICATE_UNAVAILABLE)
            resolver.insert(appUri, values)
        }
        val screenUri = ProviderContract.ScreenTable.getUri()
        // As with the app table, the screens are deleted before the check for whether the backup
        // carries any.
        resolver.delete(screenUri, null, null)
        val screens = json.optJSONArray(KEY_SCREENS) ?: JSONArray()
        for (i in 0 until screens.length()) {
            val values = ContentValues()
            ScreenInfoBean(screens.getJSONObject(i)).writeToValues(context, values)
            resolver.insert(screenUri, values)
        }
        writeRows(ProviderContract.settings.contentUri(), json.optJSONArray(KEY_SETTINGS))
        writeRows(ROLES_URI, json.optJSONArray(KEY_ROLES))
    }

    private fun valuesOf(item: ItemInfoBean): ContentValues {
        val values = ContentValues()
        item.writeToContentValue(values)
        return values
    }

    /**
     * Each cursor row becomes one JSONObject keyed by column name. Integer columns are stored as
     * long, float columns as double, and text as string. Blob columns are Base64 text under
     * "blob:" plus the column name. Null columns match no branch, so they are left out and come
     * back absent after writeRows.
     */
    private fun readRows(uri: Uri): JSONArray {
        val rows = JSONArray()
        context.contentResolver.query(uri, null, null, null, null)?.use { c ->
            while (c.moveToNext()) {
                val row = JSONObject()
                for (i in 0 until c.columnCount) {
                    when (c.getType(i)) {
                        Cursor.FIELD_TYPE_INTEGER -> row.put(c.getColumnName(i), c.getLong(i))
                        Cursor.FIELD_TYPE_FLOAT -> row.put(c.getColumnName(i), c.getDouble(i))
                        Cursor.FIELD_TYPE_STRING -> row.put(c.getColumnName(i), c.getString(i))
                        Cursor.FIELD_TYPE_BLOB -> row.put(BLOB_PREFIX + c.getColumnName(i),
                                Base64.encodeToString(c.getBlob(i), Base64.NO_WRAP))
                    }
                }
                rows.put(row)
            }
        }
        return rows
    }

    /** Replaces the table's rows with [rows]; a backup without the table leaves it as it is. */
    private fun writeRows(uri: Uri, rows: JSONArray?) {
        rows ?: return
        context.contentResolver.delete(uri, null, null)
        for (i in 0 until rows.length()) {
            val row = rows.getJSONObject(i)
            val values = ContentValues()
            for (key in row.keys()) {
                val value = row.get(key)
                when {
                    // For example, a blob column "icon" is saved as "blob:icon" and restored into
                    // "icon" from the decoded bytes.
                    key.startsWith(BLOB_PREFIX) ->
                        values.put(key.removePrefix(BLOB_PREFIX), Base64.decode(value.toString(), Base64.NO_WRAP))
                    // Doubles stay REAL values. Any other number, such as an Integer from the
                    // parsed JSON, is stored as long, so 5 comes back as 5L.
                    value is Double -> values.put(key, value)
                    value is Number -> values.put(key, value.toLong())
                    else -> values.put(key, value.toString())
                }
            }
            context.contentResolver.insert(uri, values)
        }
    }

    companion object {
        private const val TAG = "ChildrenMode.BackUpManager"
        private const val KEY_APP_LIST = "app_list"
        private const val KEY_FOLDERS = "folders"
        private const val KEY_SCREENS = "screens"
        private const val KEY_SETTINGS = "settings"
        private const val KEY_ROLES = "roles"
        private const val BLOB_PREFIX = "blob:"
        /**
         * The itemType value that marks an app row; every other itemType is backed up as a folder.
         */
        private const val TYPE_APP = 30
        private val ROLES_URI: Uri = Uri.parse("content://${ProviderContract.AUTHORITY}/roles")
    }
}
