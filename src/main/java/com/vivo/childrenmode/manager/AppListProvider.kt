/*
 * Exposes the children-mode SQLite database to other apps through a ContentProvider on the
 * authority com.vivo.mod.child. Each of query, insert, bulkInsert, delete and update first maps
 * the URI through the shared uriMatcher to a match code. It then turns that code into a table
 * name, and for item URIs into an _id or ap_indicate filter, before running the operation against
 * the AppListDatabaseManager opened in onCreate. Writes notify the content resolver on a URI so
 * that cursors registered by query can see the change. The call method hands out ids generated by
 * the database manager, chosen by method name.
 */
package com.vivo.childrenmode.manager

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.UriMatcher
import android.database.Cursor
import android.database.sqlite.SQLiteException
import android.database.sqlite.SQLiteQueryBuilder
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import com.vivo.childrenmode.util.LogUtil2

class AppListProvider: ContentProvider() {

    /**
     * Created in onCreate and dereferenced with !! by every data method, so those methods rely on
     * onCreate having run first.
     */
    private var databaseManager: AppListDatabaseManager? = null

    companion object {
        /**
         * Built once in the companion init and shared by all instances. match returns NO_MATCH
         * (-1) for unregistered paths, which every when below sends to its else branch.
         */
        private val uriMatcher: UriMatcher = UriMatcher(UriMatcher.NO_MATCH)
        init {
            uriMatcher.addURI("com.vivo.mod.child", "app", 10)
            // The # wildcard only matches digits, so .../app/indicate/3 yields 12 while app/<one
            // segment> yields 11. The two never compete because they differ in segment count.
            uriMatcher.addURI("com.vivo.mod.child", "app/indicate/#", 12)
            uriMatcher.addURI("com.vivo.mod.child", "app/*", 11)
            uriMatcher.addURI("com.vivo.mod.child", "settings", 20)
            uriMatcher.addURI("com.vivo.mod.child", "usage_stats", 30)
            uriMatcher.addURI("com.vivo.mod.child", "usage_stats/*", 42)
            uriMatcher.addURI("com.vivo.mod.child", "contacts", 40)
            uriMatcher.addURI("com.vivo.mod.child", "contacts/*", 41)
            uriMatcher.addURI("com.vivo.mod.child", "screens", 50)
            uriMatcher.addURI("com.vivo.mod.child", "roles", 60)
            uriMatcher.addURI("com.vivo.mod.child", "pmapps", 70)
            uriMatcher.addURI("com.vivo.mod.child", "filter_list", 61)
            uriMatcher.addURI("com.vivo.mod.child", "play_record", 80)
            uriMatcher.addURI("com.vivo.mod.child", "kids_group", 90)
            uriMatcher.addURI("com.vivo.mod.child", "video_record", 100)
            uriMatcher.addURI("com.vivo.mod.child", "study_app_list", 110)
            uriMatcher.addURI("com.vivo.mod.child", "check_in", 120)
        }
    }

    /**
     * Returns true whenever the constructor completes, since a Kotlin constructor call never
     * yields null. context!! relies on the framework having attached the context before onCreate.
     */
    override fun onCreate(): Boolean {
        databaseManager = AppListDatabaseManager(context!!,
            "ChildModAppList.db", null)
        return databaseManager != null
    }

    /**
     * Column names a single-column projection may request. Multi-column and null projections are
     * not checked against this list.
     */
    private val allowedColumns = arrayOf(
        "_id",
        "pack_name",
        "ap_indicate",
        "available_time_daily",
        "set_value",
        "set_name",
        "pkg_name"
    )

    // A single-column projection must name an allowed column; any other projection passes.
    private fun isProjectionAllowed(projection: Array<String>?): Boolean {
        if (projection == null || projection.size > 1) {
            return true
        }
        if (projection.size == 1) {
            allowedColumns.forEach { columns ->
                if (columns == projection[0]) {
                    return true
                }
            }
        }
        // Reached for an empty array or a single unlisted column such as ['title'], which makes
        // query return null.
        return false
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?,
                       selectionArgs: Array<String>?, sortOrder: String?): Cursor? {
        LogUtil2.debug("ChildrenMode.AppListProvider", "query & uri = $uri")
        // A rejected projection returns null rather than throwing, so callers see no cursor
        // instead of an exception.
        if (!isProjectionAllowed(projection)) {
            LogUtil2.debug("ChildrenMode.AppListProvider",
                "query projection  is ${projection?.get(0)}")
            return null
        }
        val cursor: Cursor?
        var localSelection = selection
        var localArgs = selectionArgs
        val sqLiteQueryBuilder = SQLiteQueryBuilder()
        val tableName: String = when(uriMatcher.match(uri)) {
            10 -> "app_list"
            12 -> {
                val appIndicate = "ap_indicate" + "=?"
                localSelection = appIndicate
                // For .../app/indicate/2 this gives the selection ap_indicate=? with args ['2'] on
                // app_list.
                localArgs = arrayOf(uri.lastPathSegment!!)
                "app_list"
            }
            11 -> {
                localSelection = "_id" + "=?"
                // parseId reads the last segment as a number, so .../app/7 filters app_list on
                // _id=7.
                localArgs = arrayOf(ContentUris.parseId(uri).toString())
                "app_list"
            }
            20 -> "settings"
            30 -> "usage_stats"
            42 -> {
                localArgs = arrayOf(ContentUris.parseId(uri).toString())
                localSelection = "_id" + "=?"
                "usage_stats"
            }
            41 -> {
                localArgs = arrayOf(ContentUris.parseId(uri).toString())
                localSelection = "_id" + "=?"
                "contacts"
            }
            40 -> "contacts"
            50 -> "screens"
            60 -> "roles"
            70 -> "pmapps"
            61 -> "filter_list"
            80 -> "play_record"
            90 -> "kids_group"
            100 -> "video_record"
            110 -> "study_app_list"
            120 -> "check_in"
            else -> throw IllegalArgumentException("Unknown Uri: $uri")
        }
        // The builder selects from this single table; groupBy and having are passed as null below.
        sqLiteQueryBuilder.tables = tableName
        try {
            cursor = sqLiteQueryBuilder.query(databaseManager!!.readableDatabase, projection,
                localSelection, localArgs, null, null, sortOrder)
        } catch (e: SQLiteException) {
            LogUtil2.error("ChildrenMode.AppListProvider", " SQLiteException $e")
            return null
        }
        if (cursor != null) {
            // Registers the cursor for changes on the requested URI, so the notifyChange calls in
            // the write methods reach it when their URIs match.
            cursor.setNotificationUri(context?.contentResolver, uri)
            LogUtil2.debug("ChildrenMode.AppListProvider", "query result rows is ${cursor.count}")
        }
        return cursor
    }

    override fun getType(uri: Uri): String? {
        // Only the app, usage_stats and contacts item codes, plus the collection codes 10, 20, 30,
        // 50, 60 and 70, get a type. Codes such as 40, 61, 80, 90, 100, 110 and 120 fall to null
        // and throw.
        val type = when(uriMatcher.match(uri)) {
            10 -> "vnd.android.cursor.dir/childmod-app"
            11,
            12 ->
                "vnd.android.cursor.item/childmod-app"
            41,
            42 ->
                "vnd.android.cursor.item/childmod-app"
            60,
            50,
            20,
            30,
            70 -> "vnd.android.cursor.dir/childmod-app"
            else -> null
        }
        if (type == null) {
            throw IllegalArgumentException("Unknown Uri: $uri")
        }
        return type
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        LogUtil2.debug("ChildrenMode.AppListProvider", "insert & uri = $uri" +
            " /// values : $values")
        // Only collection codes are accepted here; item URIs and filter_list (61) throw
        // IllegalArgumentException.
        val tableName: String = when(uriMatcher.match(uri)) {
            10 -> "app_list"
            20 -> "settings"
            30 -> "usage_stats"
            40 -> "contacts"
            50 -> "screens"
            60 -> "roles"
            70 -> "pmapps"
            80 -> "play_record"
            90 -> "kids_group"
            100 -> "video_record"
            110 -> "study_app_list"
            120 -> "check_in"
            else -> throw IllegalArgumentException("Unknown Uri: $uri")
        }
        val rowId = databaseManager!!.writableDatabase.insert(tableName, null, values)
        // SQLiteDatabase.insert reports failure as -1 instead of throwing, so this check turns it
        // into an exception for the caller.
        if (rowId < 0) {
            throw SQLiteException("Cannot insert values to $uri")
        }
        // Appends the new row id: .../contacts with id 15 becomes .../contacts/15, which is both
        // notified and returned.
        val resultUri = ContentUris.withAppendedId(uri, rowId)
        context?.contentResolver?.notifyChange(resultUri, null)
        return resultUri
    }

    override fun bulkInsert(uri: Uri, values: Array<out ContentValues>): Int {
        // Same table mapping as insert, so item URIs and filter_list throw before any transaction
        // starts.
        val tableName: String = when(uriMatcher.match(uri)) {
            10 -> "app_list"
            20 -> "settings"
            30 -> "usage_stats"
            40 -> "contacts"
            50 -> "screens"
            60 -> "roles"
            70 -> "pmapps"
            80 -> "play_record"
            90 -> "kids_group"
            100 -> "video_record"
            110 -> "study_app_list"
            120 -> "check_in"
            else -> throw IllegalArgumentException("Unknown Uri: $uri")
        }
        val database = databaseManager!!.writableDatabase
        // One transaction commits all rows together. If an insert throws, endTransaction runs
        // without setTransactionSuccessful and rolls back the whole batch.
        database.beginTransaction()
        try {
            values.forEach {value->
                database.insert(tableName, null, value)
            }
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
        // Notifies once on the collection URI instead of once per row.
        context?.contentResolver?.notifyChange(uri, null)
        // Returns the number of values supplied, not a count of the rows that insert reported as
        // stored.
        return values.size
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        LogUtil2.debug("ChildrenMode.AppListProvider", "delete & uri = $uri/// selection = " +
            "$selection")
        var rowCount = 0
        var localSelection = selection
        val tableName: String = when(uriMatcher.match(uri)) {
            12 ->{
                // For .../app/indicate/4 with the caller selection pkg_name=?, this builds
                // (ap_indicate = 4) and (pkg_name=?), keeping selectionArgs for the caller's
                // placeholders.
                localSelection = "(ap_indicate" + " = ${uri.lastPathSegment})"
                if (!TextUtils.isEmpty(selection)) {
                    localSelection += " and ($selection)"
                }
                "app_list"
            }
            10 -> "app_list"
            11 ->{
                // Item URIs replace the caller's selection with the parsed id, so .../app/9
                // deletes where _id=9.
                localSelection = "_id=" + ContentUris.parseId(uri)
                "app_list"
            }
            20 -> "settings"
            42 ->{
                localSelection = "_id=" + ContentUris.parseId(uri)
                "usage_stats"
            }
            30 -> "usage_stats"
            41 ->{
                localSelection = "_id=" + ContentUris.parseId(uri)
                "contacts"
            }
            40 -> "contacts"
            50 -> "screens"
            60 -> "roles"
            70 -> "pmapps"
            80 -> "play_record"
            90 -> "kids_group"
            100 -> "video_record"
            110 -> "study_app_list"
            120 -> "check_in"
            else -> throw IllegalArgumentException("Unknown Uri: $uri")
        }
        try {
            rowCount = databaseManager!!.writableDatabase.delete(tableName, localSelection,
                selectionArgs)
            // Notification happens only when the delete did not throw. On SQLiteException the
            // method logs and returns 0.
            context?.contentResolver?.notifyChange(uri, null)
        } catch (e: SQLiteException) {
            LogUtil2.error("ChildrenMode.AppListProvider", " SQLiteException $e")
        }
        return rowCount
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?,
                        selectionArgs: Array<out String>?): Int {
        var rowCount = 0
        var localSelection = selection
        // Uses the same code-to-table mapping and selection rewriting as delete, including the
        // ap_indicate combination for code 12.
        val tableName: String = when(uriMatcher.match(uri)) {
            10 -> "app_list"
            11 ->{
                localSelection = "_id=" + ContentUris.parseId(uri)
                "app_list"
            }
            12 ->{
                localSelection = "(ap_indicate" + " = ${uri.lastPathSegment})"
                if (!TextUtils.isEmpty(selection)) {
                    localSelection += " and ($selection)"
                }
                "app_list"
            }
            20 -> "settings"
            30 -> "usage_stats"
            42 ->{
                localSelection = "_id=" + ContentUris.parseId(uri)
                "usage_stats"
            }
            41->{
                localSelection = "_id=" + ContentUris.parseId(uri)
                "contacts"
            }
            40 -> "contacts"
            50 -> "screens"
            60 -> "roles"
            70 -> "pmapps"
            80 -> "play_record"
            90 -> "kids_group"
            100 -> "video_record"
            110 -> "study_app_list"
            120 -> "check_in"
            else -> throw IllegalArgumentException("Unknown Uri: $uri")
        }
        try {
            rowCount = databaseManager!!.writableDatabase.update(tableName, values,
                localSelection, selectionArgs)
        } catch (e: SQLiteException) {
            LogUtil2.error("ChildrenMode.AppListProvider", " SQLiteException $e")
        }
        // Unlike delete, this notifies observers even after a failed update.
        context?.contentResolver?.notifyChange(uri, null)
        return rowCount
    }

    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        // Dispatches on the method name. The two id generators wrap the manager's result under the
        // key "value", and delete_empty_folders answers with an empty Bundle. The remaining listed
        // names and any unknown name return null.
        when (method) {
            "generate_new_item_id" -> {
                val result = Bundle()
                result.putLong("value", databaseManager!!.nextItemId())
                return result
            }
            "generate_new_screen_id" -> {
                val result = Bundle()
                result.putLong("value", databaseManager!!.nextScreenId())
                return result
            }
            "delete_empty_folders" -> {
                return Bundle()
            }
            "environment_end_init" -> return null
            "create_empty_db" -> return null
            "load_default_favorites" -> return null
            "delete_db" -> return null
        }
        return null
    }
}
