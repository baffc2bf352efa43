/*
 * Creates and migrates the children-mode SQLite database. It holds the app list and its
 * home-screen layout, settings, usage stats, screens, filters, playback records, roles and
 * check-ins, and seeds them from XML configs, the default screen layout and built-in package
 * lists. onCreate writes the current base schema directly, then runs the later migration steps
 * whose tables, columns and seed rows those CREATE statements lack. onUpgrade uses threshold
 * checks, so a database at any older version passes every later step once, in ascending order.
 * Most steps log a caught exception without rethrowing it, so later steps still run. The maxItemId
 * and maxScreenId counters cache the highest ids so nextItemId and nextScreenId can hand out new
 * ones.
 */
package com.vivo.childrenmode.manager

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.net.Uri
import android.os.Build
import android.provider.Settings
import com.vivo.childrenmode.R
import com.vivo.childrenmode.bean.ScreenLayoutBean
import com.vivo.childrenmode.bean.SettingsBean
import com.vivo.childrenmode.common.util.DeviceUtils
import com.vivo.childrenmode.model.PreferenceModel
import com.vivo.childrenmode.util.AppConfigParser
import com.vivo.childrenmode.util.LogUtil2

/**
 * Passes 529 to SQLiteOpenHelper as the schema version. onUpgrade's last threshold is also 529, so
 * a database opened at 528 runs only addUserIdColumn. Raising the version needs a matching new
 * threshold step at the end of onUpgrade.
 */
class AppListDatabaseManager(
    private val context: Context,
    name: String?,
    factory: SQLiteDatabase.CursorFactory?
) : SQLiteOpenHelper(context, name, factory, 529) {

    /**
     * Highest app_list _id seen or handed out. -1 means not yet known, so nextItemId reads
     * MAX(_id) from the table on first use. Only checkMaxId and nextItemId change it.
     */
    private var maxItemId = -1
    /**
     * Highest screens _id. saveFavorites and checkMaxId raise it while writing the default
     * screens, so after onCreate nextScreenId continues from the largest default screen id without
     * a query. At -1, nextScreenId queries the table first.
     */
    private var maxScreenId = -1

    /**
     * A fresh app_list already has the layout and daily-time columns in its CREATE statement, so
     * the older column steps upgradeAddDailyTime and upgradeAddFavoriteColumns are not run here.
     */
    override fun onCreate(db: SQLiteDatabase) {
        createTable(db, "app_list")
        createTable(db, "settings")
        createTable(db, "usage_stats")
        createTable(db, "screens")
        // Observers of the app URI are told the app data changed; upgradeAddDailyTime sends the
        // same notification.
        val uri: Uri = Uri.parse("content://com.vivo.mod.child/app")
        context.contentResolver.notifyChange(uri, null)
        // Layout rows go in before the XML app list. bDel is false, so a favourite that matches no
        // existing row is inserted as a new row.
        saveFavorites(db, false)
        initDefaultApps(db)
        // These steps keep onUpgrade's order because each needs an earlier one.
        // upgradeCreateTables makes roles and filter_list before upgradeVideoTables alters roles
        // and upgradeDropPlayTables empties filter_list. play_record exists before
        // upgradePlayRecordColumns alters it, and video_record exists before
        // upgradeVideoRecordColumns alters it.
        upgradeCreateTables(db)
        upgradeDropPlayTables(db)
        upgradeVideoTables(db)
        upgradePlayRecordColumns(db)
        upgradeStudyAppList(db)
        upgradeCheckIn(db)
        addCustomerServiceFilter(db)
        upgradeVideoRecordColumns(db)
        addDefaultSettings(db)
        // Runs last because app_list is created without userId. It also empties filter_list and
        // refills it from the XML config, so rows that earlier steps wrote there are replaced by
        // the XML entries.
        addUserIdColumn(db)
    }

    /**
     * Used by onCreate and onDowngrade to seed app_list from the XML default app list.
     */
    private fun initDefaultApps(db: SQLiteDatabase) {
        saveAvailableAppList(db)
    }

    /**
     * Each block runs when the stored version is below its threshold and then records that
     * threshold in v, so every later step runs once, in ascending order. Example: oldVersion 525
     * runs addCustomerServiceFilter, upgradeVideoRecordColumns, addDefaultSettings and
     * addUserIdColumn. Steps that catch their own exceptions let the later ones run; the others
     * end onUpgrade with the exception.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        LogUtil2.d(
            "ChildrenMode.AppListDatabaseHelper",
            "onUpgrade oldVersion=$oldVersion  newVersion=$newVersion"
        )
        var v = oldVersion
        if (v < 513) {
            upgradeAddDailyTime(db)
            v = 513
        }
        if (v < 514) {
            saveAvailableAppList(db)
            v = 514
        }
        if (v < 515) {
            upgradeAddFavoriteColumns(db)
            v = 515
        }
        if (v < 516) {
            upgradeQuickStoryIcon(db)
            v = 516
        }
        if (v < 517) {
            upgradeCreateTables(db)
            v = 517
        }
        if (v < 518) {
            upgradeWhiteApps(db)
            v = 518
        }
        if (v < 519) {
            fixYouTubeApps(db)
            v = 519
        }
        if (v < 520) {
            upgradeDropPlayTables(db)
            v = 520
        }
        if (v < 521) {
            removeBaikemiApp(db)
            v = 521
        }
        if (v < 522) {
            upgradeVideoTables(db)
            v = 522
        }
        if (v < 523) {
            upgradePlayRecordColumns(db)
            v = 523
        }
        if (v < 524) {
            upgradeStudyAppList(db)
            v = 524
        }
        if (v < 525) {
            upgradeCheckIn(db)
            v = 525
        }
        if (v < 526) {
            addCustomerServiceFilter(db)
            v = 526
        }
        if (v < 527) {
            upgradeVideoRecordColumns(db)
            v = 527
        }
        if (v < 528) {
            addDefaultSettings(db)
            v = 528
        }
        if (v < 529) {
            addUserIdColumn(db)
        }
    }

    /**
     * Creates check_in and seeds it in one transaction. A failure is logged and not rethrown, so
     * the caller moves on to the next step while these writes stay uncommitted.
     */
    private fun upgradeCheckIn(db: SQLiteDatabase) {
        LogUtil2.d("ChildrenMode.AppListDatabaseHelper", "upgradeToVersion14")
        db.beginTransaction()
        try {
            createTable(db, "check_in")
            initCheckInTable(db)
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            LogUtil2.e("ChildrenMode.AppListDatabaseHelper", "upgradeToVersion13 error", e)
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Seeds one row per day, 1 to 7, each with time 0, so the table starts with exactly seven
     * rows. One ContentValues is cleared and refilled for each row.
     */
    private fun initCheckInTable(db: SQLiteDatabase) {
        LogUtil2.d("ChildrenMode.AppListDatabaseHelper", "initTableCheckIn")
        val values = ContentValues()
        for (i in 1..7) {
            values.clear()
            values.put("day", i)
            values.put("time", 0)
            db.insert("check_in", null, values)
        }
    }

    /**
     * Has no transaction or catch of its own, so a failing ALTER, insert or system-settings read
     * leaves onUpgrade by exception.
     */
    private fun upgradeAddDailyTime(db: SQLiteDatabase) {
        LogUtil2.d("ChildrenMode.AppListDatabaseHelper", "upgradeToVersion2")
        db.execSQL(
            "ALTER TABLE app_list"
                    + " ADD available_time_daily INTEGER "
        )
        // Existing indicate-2 rows get a daily allowance of 30. The camera row then gets
        // 2147483647, the value of Int.MAX_VALUE, which insertDefaultApps and layoutValues also
        // give the camera package.
        db.execSQL("UPDATE app_list SET available_time_daily = 30 WHERE ap_indicate = 2")
        db.execSQL("UPDATE app_list SET available_time_daily = 2147483647 WHERE pack_name = 'com.android.camera'")
        db.delete("app_list", "pack_name=?", arrayOf("com.tencent.mm"))
        db.delete("app_list", "pack_name=?", arrayOf("com.tencent.mobileqq"))
        // Adds data_network_enable with value 0 only if no row by that name exists yet.
        ensureSettingExists(db, "data_network_enable")
        insertSettingsFromBeanDb(db)
        insertDefaultApps(db)
        // On API 24 and later, the no_screen_locker row takes the current system setting, or 0
        // when it is unset. The value is an Int concatenated into the SQL, so only a number can
        // appear there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            db.execSQL(
                "UPDATE settings SET set_value = "
                        + Settings.System.getInt(context.contentResolver, "no_screen_locker", 0)
                        + " WHERE set_name = 'no_screen_locker'"
            )
        }
        // Databases older than 513 get usage_stats here; onCreate creates it directly.
        createTable(db, "usage_stats")
        val uri: Uri = Uri.parse("content://com.vivo.mod.child/app")
        context.contentResolver.notifyChange(uri, null)
    }

    /**
     * Inserts each non-null entry of the XML default app list as an app_list row built by
     * createValueForUpgrade. All inserts share one transaction, so an exception on any entry
     * leaves none of them committed. Existing rows are not removed first.
     */
    private fun saveAvailableAppList(db: SQLiteDatabase) {
        LogUtil2.d("ChildrenMode.AppListDatabaseHelper", "upgradeToVersion3")
        val apps = AppConfigParser.parseAppList(context, R.xml.default_apps).getAvailableList()
        val valuesUpgrade = arrayOfNulls<ContentValues>(apps.size)
        db.beginTransaction()
        try {
            for (i in 0 until apps.size) {
                val info = apps[i]
                if (info != null) {
                    valuesUpgrade[i] = info.createValueForUpgrade()
                    db.insert("app_list", null, valuesUpgrade[i])
                }
            }
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            LogUtil2.e("ChildrenMode.AppListDatabaseHelper", "saveAvailableAppList exception!", e)
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Adds the layout columns to app_list and gives every existing row one layout: container -100,
     * screen 0, cell 0,0, a 1x1 span, rank -1 and itemType 30. Type 30 is the item type
     * saveFavorites matches by package. None of this runs in a transaction or catches errors.
     */
    private fun upgradeAddFavoriteColumns(db: SQLiteDatabase) {
        LogUtil2.d("ChildrenMode.AppListDatabaseHelper", "upgradeToVersion4")
        db.execSQL(
            "ALTER TABLE app_list"
                    + " ADD container INTEGER "
        )
        db.execSQL("ALTER TABLE app_list ADD screenId INTEGER ")
        db.execSQL("ALTER TABLE app_list ADD cellX INTEGER ")
        db.execSQL("ALTER TABLE app_list ADD cellY INTEGER ")
        db.execSQL("ALTER TABLE app_list ADD spanX INTEGER ")
        db.execSQL("ALTER TABLE app_list ADD spanY INTEGER ")
        db.execSQL(
            "ALTER TABLE app_list"
                    + " ADD itemType INTEGER "
        )
        db.execSQL("ALTER TABLE app_list ADD rank INTEGER ")
        db.execSQL("ALTER TABLE app_list ADD icon BLOB ")
        db.execSQL("UPDATE app_list SET container = -100")
        db.execSQL("UPDATE app_list SET screenId = 0")
        db.execSQL("UPDATE app_list SET cellX = 0")
        db.execSQL("UPDATE app_list SET cellY = 0")
        db.execSQL("UPDATE app_list SET spanX = 1")
        db.execSQL("UPDATE app_list SET spanY = 1")
        db.execSQL("UPDATE app_list SET rank = -1")
        db.execSQL("UPDATE app_list SET itemType = 30")
        createTable(db, "screens")
        // The Alipay row is removed only when DeviceUtils reports that app as unsupported.
        if (DeviceUtils.isAlipayUnsupported()) {
            db.delete("app_list", "pack_name=?", arrayOf("com.eg.android.AlipayGphone"))
        }
        val values = ContentValues()
        values.put("set_name", "face_unlock")
        values.put("set_value", 0)
        db.insert("settings", null, values)
        // bDel is true, so the default favourites only move rows that already exist; a favourite
        // that matches no app_list row is not inserted.
        saveFavorites(db, true)
    }

    /**
     * Renames the com.babybus.bbbstory row to com.babybus.QuickStory and sets its icon to NULL.
     * There is no catch, so an exception ends the transaction uncommitted and propagates to
     * onUpgrade.
     */
    private fun upgradeQuickStoryIcon(db: SQLiteDatabase) {
        LogUtil2.d("ChildrenMode.AppListDatabaseHelper", "upgradeToVersion5")
        db.beginTransaction()
        try {
            val values: ContentValues = quickStoryValues()
            db.update("app_list", values, "pack_name =? ", arrayOf("com.babybus.bbbstory"))
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    /**
     * The three tables are created in one transaction. deleteAppIndicate runs after that
     * transaction ends, in its own transaction, whether or not this one succeeded.
     */
    private fun upgradeCreateTables(db: SQLiteDatabase) {
        LogUtil2.d("ChildrenMode.AppListDatabaseHelper", "upgradeToVersion6")
        db.beginTransaction()
        try {
            createTable(db, "roles")
            createTable(db, "pmapps")
            createTable(db, "filter_list")
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            LogUtil2.e("ChildrenMode.AppListDatabaseHelper", "upgradeToVersion6 exception!", e)
        } finally {
            db.endTransaction()
        }
        deleteAppIndicate(db)
    }

    /**
     * Deletes and then reinserts each white-listed package. Whatever rows a package had before, it
     * ends with exactly one app_list row built by whiteAppValues.
     */
    private fun upgradeWhiteApps(db: SQLiteDatabase) {
        LogUtil2.d("ChildrenMode.AppListDatabaseHelper", "upgradeToVersion7")
        db.beginTransaction()
        try {
            for (pkg in whiteListApps) {
                db.delete("app_list", "pack_name=?", arrayOf(pkg))
                val values: ContentValues = whiteAppValues(pkg)
                db.insert("app_list", null, values)
            }
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            LogUtil2.e("ChildrenMode.AppListDatabaseHelper", "upgradeToVersion6 exception!", e)
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Same delete-then-insert pattern as upgradeWhiteApps, but the rows come from filterAppValues:
     * indicate 1 in container -106 for each listed package.
     */
    private fun fixYouTubeApps(db: SQLiteDatabase) {
        LogUtil2.d("ChildrenMode.AppListDatabaseHelper", "fixGYouTube")
        db.beginTransaction()
        try {
            for (pkg in youtubeApps) {
                db.delete("app_list", "pack_name=?", arrayOf(pkg))
                val values: ContentValues = filterAppValues(pkg)
                db.insert("app_list", null, values)
            }
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            LogUtil2.e("ChildrenMode.AppListDatabaseHelper", "upgradeToVersion6 exception!", e)
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Creates play_record and kids_group and empties filter_list in one transaction.
     * insertDefaultKidsGroups then seeds kids_group in a separate transaction, even when this one
     * failed.
     */
    private fun upgradeDropPlayTables(db: SQLiteDatabase) {
        LogUtil2.d("ChildrenMode.AppListDatabaseHelper", "upgradeToVersion9")
        db.beginTransaction()
        try {
            createTable(db, "play_record")
            createTable(db, "kids_group")
            // filter_list loses all rows here. On both paths, upgradeStudyAppList and
            // addUserIdColumn later refill it from the XML config.
            db.delete("filter_list", null, null)
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            LogUtil2.e("ChildrenMode.AppListDatabaseHelper", " upgradeToVersion8 exception! ", e)
        } finally {
            db.endTransaction()
        }
        insertDefaultKidsGroups(db)
    }

    /**
     * Deletes every app_list row for the package. A package with no rows is not an error, since
     * delete just reports zero rows.
     */
    private fun removeBaikemiApp(db: SQLiteDatabase) {
        LogUtil2.d("ChildrenMode.AppListDatabaseHelper", "upgradeToVersion10")
        db.beginTransaction()
        try {
            db.delete("app_list", "pack_name=?", arrayOf("com.hudong.baikemi"))
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            LogUtil2.e("ChildrenMode.AppListDatabaseHelper", " upgradeToVersion10 exception! ", e)
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Needs the roles table, which upgradeCreateTables creates at 517 and which onCreate creates
     * earlier in its sequence. addRoleColumns and addUnlockSettings catch their own errors; the
     * video_record CREATE is not in a try, so its failure propagates.
     */
    private fun upgradeVideoTables(db: SQLiteDatabase) {
        LogUtil2.d("ChildrenMode.AppListDatabaseHelper", "upgradeToVersion11")
        addRoleColumns(db)
        createTable(db, "video_record")
        addUnlockSettings(db)
    }

    /**
     * Empties play_record before adding six columns. All seven statements share one transaction,
     * so if any ALTER fails, for example on a column that already exists, the DELETE is not
     * committed either.
     */
    private fun upgradePlayRecordColumns(db: SQLiteDatabase) {
        LogUtil2.d("ChildrenMode.AppListDatabaseHelper", "upgradeToVersion12")
        db.beginTransaction()
        try {
            db.execSQL("DELETE FROM play_record")
            db.execSQL("ALTER TABLE play_record ADD video_name TEXT")
            db.execSQL("ALTER TABLE play_record ADD pos INTEGER")
            db.execSQL("ALTER TABLE play_record ADD index_num INTEGER")
            db.execSQL("ALTER TABLE play_record ADD start_time TEXT")
            db.execSQL("ALTER TABLE play_record ADD series_name TEXT")
            db.execSQL("ALTER TABLE play_record ADD picture_url TEXT")
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            LogUtil2.e("ChildrenMode.AppListDatabaseHelper", " upgradeToVersion12 exception! ", e)
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Creates study_app_list and replaces the contents of filter_list with the XML filter config.
     */
    private fun upgradeStudyAppList(db: SQLiteDatabase) {
        LogUtil2.d("ChildrenMode.AppListDatabaseHelper", "upgrade to version13")
        createTable(db, "study_app_list")
        loadFilterConfig(db)
    }

    /**
     * Adds four columns to roles in one transaction. A failing ALTER is logged, and none of the
     * four columns is committed.
     */
    private fun addRoleColumns(db: SQLiteDatabase) {
        db.beginTransaction()
        try {
            db.execSQL(
                "ALTER TABLE roles ADD timestamp"
                        + " FLOAT"
            )
            db.execSQL("ALTER TABLE roles ADD avatar_url TEXT")
            db.execSQL(
                "ALTER TABLE roles ADD account_openid"
                        + " TEXT"
            )
            db.execSQL(
                "ALTER TABLE roles ADD unlogin_modified"
                        + " INTEGER"
            )
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            LogUtil2.e("ChildrenMode.AppListDatabaseHelper", "initGameAndReport error", e)
        } finally {
            db.endTransaction()
        }
    }

    /**
     * One ContentValues is reused. The second pair of puts overwrites both keys, so two separate
     * rows are inserted, game_unlock and growth_report_unlock, each with value 1.
     */
    private fun addUnlockSettings(db: SQLiteDatabase) {
        db.beginTransaction()
        try {
            val values = ContentValues()
            values.put("set_name", "game_unlock")
            values.put("set_value", 1)
            db.insert("settings", null, values)
            values.put("set_name", "growth_report_unlock")
            values.put("set_value", 1)
            db.insert("settings", null, values)
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            LogUtil2.e("ChildrenMode.AppListDatabaseHelper", "initGameAndReport error", e)
        } finally {
            db.endTransaction()
        }
    }

    /**
     * In one transaction, adds a filter_list row for the listed activity with an empty calling
     * package and kind "1", and adds notification_switch "1" to settings.
     */
    private fun addCustomerServiceFilter(db: SQLiteDatabase) {
        LogUtil2.d("ChildrenMode.AppListDatabaseHelper", "upgradeToVersion15")
        db.beginTransaction()
        try {
            filterRow(
                db,
                "com.vivo.space",
                "com.vivo.space/.ui.manage.customservice.CustomServiceActivity",
                "",
                "1"
            )
            val values = ContentValues()
            values.put("set_name", "notification_switch")
            values.put("set_value", "1")
            db.insert("settings", null, values)
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            LogUtil2.e("ChildrenMode.AppListDatabaseHelper", "addFilterListForFaq", e)
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Clears the license-accept preference and, through resetDataUsage, the data-usage settings
     * before the schema change. The preference writes sit outside the database transaction, so
     * they stand even if the ALTERs fail.
     */
    private fun upgradeVideoRecordColumns(db: SQLiteDatabase) {
        LogUtil2.d("ChildrenMode.AppListDatabaseHelper", "upgradeToVersion16")
        PreferenceModel.getInstance().setLicenseAccept(false)
        resetDataUsage(db)
        db.beginTransaction()
        try {
            db.execSQL("ALTER TABLE video_record ADD data_purpose INTEGER")
            db.execSQL("ALTER TABLE video_record ADD progress_status INTEGER")
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            LogUtil2.d("ChildrenMode.AppListDatabaseHelper", "upgradeToVersion16 error")
        } finally {
            db.endTransaction()
        }
    }

    /**
     * The preference write and ChildModeSettings.setVisionCare happen outside the database's
     * transaction control, so a failed insert does not undo them. The three keys are inserted with
     * value "1" without checking for rows of the same name. Their insert order follows HashMap
     * iteration, which is not defined.
     */
    private fun addDefaultSettings(db: SQLiteDatabase) {
        LogUtil2.d("ChildrenMode.AppListDatabaseHelper", "upgradeToVersion17")
        PreferenceModel.getInstance().setBooleanValue("has_set_data_flow_by_user", false)
        db.beginTransaction()
        try {
            ChildModeSettings.setVisionCare(context, "1")
            val map: MutableMap<String, String> = HashMap()
            map.put("children_mode_eyeprotection_key", "1")
            map.put("key_settings_gesture_remind_switch", "1")
            map.put("key_settings_light_remind_switch", "1")
            val entrys: Set<MutableMap.MutableEntry<String, String>> = map.entries
            for ((key, value) in entrys) {
                val values: ContentValues = ContentValues()
                values.put("set_name", key)
                values.put("set_value", value)
                db.insert("settings", null, values)
            }
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            LogUtil2.e("ChildrenMode.AppListDatabaseHelper", " upgradeToVersion17 exception! ", e)
        } finally {
            db.endTransaction()
        }
    }

    /**
     * DEFAULT 0 gives every existing row userId 0 until the prefixed rows are updated below. The
     * filter reload runs after this transaction ends, in its own transaction, whether or not the
     * column step succeeded.
     */
    private fun addUserIdColumn(db: SQLiteDatabase) {
        LogUtil2.d("ChildrenMode.AppListDatabaseHelper", "upgradeToVersion18")
        db.beginTransaction()
        try {
            db.execSQL(
                "ALTER TABLE app_list ADD userId"
                        + " INTEGER DEFAULT 0"
            )
            // rows whose package carries the 'Bd7X' prefix get the user id and lose the prefix
            db.execSQL(
                "UPDATE app_list SET userId="
                        + UserIdHolder.getSecondUserId()
                        + " WHERE pack_name LIKE 'Bd7X%'"
            )
            // SQLite substr is 1-based, so starting at 5 drops the four prefix characters:
            // 'Bd7Xcom.example' becomes 'com.example'. The userId update above must run first,
            // because this statement removes the prefix that update's WHERE depends on.
            db.execSQL(
                "UPDATE app_list SET pack_name=substr(pack_name,5"
                        + ") WHERE pack_name LIKE 'Bd7X%'"
            )
            // Drops rows whose ap_name starts with fakeName. SQLite's LIKE ignores ASCII case by
            // default, so this pattern and the two 'Bd7X%' patterns above also match other
            // capitalisations.
            db.execSQL(
                "DELETE FROM app_list WHERE ap_name LIKE 'fakeName%'"
            )
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            LogUtil2.e("ChildrenMode.AppListDatabaseHelper", " upgradeToVersion18 exception! ", e)
        } finally {
            db.endTransaction()
        }
        loadFilterConfig(db)
    }

    /**
     * Does nothing when PreferenceModel reports a verified password. Otherwise it sets the
     * data_usage_limit and data_network_enable rows to "0". update never inserts, so a missing row
     * stays missing.
     */
    private fun resetDataUsage(db: SQLiteDatabase) {
        if (PreferenceModel.getInstance().getVerifiedPws()) {
            return
        }
        db.beginTransaction()
        try {
            val values = ContentValues()
            values.put("set_name", "data_usage_limit")
            values.put("set_value", 0.toString())
            db.update(
                "settings",
                values,
                "set_name=?",
                arrayOf("data_usage_limit")
            )
            val dataNetworkEnableValues = ContentValues()
            dataNetworkEnableValues.put("set_name", "data_network_enable")
            dataNetworkEnableValues.put("set_value", "0")
            db.update(
                "settings",
                dataNetworkEnableValues,
                "set_name=?",
                arrayOf("data_network_enable")
            )
            db.setTransactionSuccessful()
            // The preferences are set after the transaction is marked successful. An exception
            // from them is caught and logged, and the settings updates stay marked successful.
            PreferenceModel.getInstance().setUsableDataFlow(0)
            PreferenceModel.getInstance().setDataNetWorkEnable(false)
        } catch (e: Exception) {
            LogUtil2.d("ChildrenMode.AppListDatabaseHelper", LogUtil2.getStackTraceString(e))
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Writes one filter_list row from the four given strings. SQLiteDatabase.insert reports a
     * failure by returning -1 rather than throwing.
     */
    private fun filterRow(db: SQLiteDatabase, pkg: String, cls: String, callingpkg: String, kind: String) {
        LogUtil2.d(
            "ChildrenMode.AppListDatabaseHelper", "insertToFilterTable pkg= $pkg cls= $cls callingpkg=$callingpkg kind=$kind"
        )
        val values = ContentValues()
        values.put("packageName", pkg)
        values.put("className", cls)
        values.put("callingPackageName", callingpkg)
        values.put("kind", kind)
        db.insert("filter_list", null, values)
    }

    /**
     * Inserts one kids_group row per map entry. group_id is UNIQUE, so insert refuses a repeated
     * id by returning -1 rather than breaking the loop.
     */
    private fun insertDefaultKidsGroups(db: SQLiteDatabase) {
        val groups = KidsGroupDefaults.descriptions()
        db.beginTransaction()
        try {
            for (id in groups.keys) {
                val values = ContentValues()
                values.put("group_id", id)
                values.put("description", groups.get(id))
                db.insert("kids_group", null, values)
            }
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            LogUtil2.e("ChildrenMode.AppListDatabaseHelper", " insertDefaultKidsGroup exception! ", e)
        } finally {
            db.endTransaction()
        }
    }

    private fun deleteAppIndicate(db: SQLiteDatabase) {
        db.beginTransaction()
        try {
            // white-listed apps go to container -106 with indicate 2
            val delValues = ContentValues()
            delValues.put("container", -106)
            delValues.put("ap_indicate", 2)
            for (pkg in whiteListApps) {
                db.update("app_list", delValues, "pack_name=?", arrayOf(pkg))
            }

            // drop the remaining indicate-2 items in container -105
            val whiteAppContainerType = -105
            val whiteAppListIndicator = 2
            // The where arguments are strings, but container and ap_indicate have INTEGER
            // affinity, so SQLite compares them as numbers and "-105" matches -105.
            db.delete(
                "app_list",
                "container=? AND ap_indicate=?",
                arrayOf(whiteAppContainerType.toString(), whiteAppListIndicator.toString())
            )
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            LogUtil2.e("ChildrenMode.AppListDatabaseHelper", "delAppIndicate exception!", e)
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Empties filter_list and refills it with the non-null entries of the XML filter config in one
     * transaction, so after an exception the deletion is not committed either. The change
     * notification at the end goes out whether or not the transaction succeeded.
     */
    private fun loadFilterConfig(db: SQLiteDatabase) {
        LogUtil2.d("ChildrenMode.AppListDatabaseHelper", "loadWhiteListConfig")
        val filterBeans = AppConfigParser.parseFilterList(context, R.xml.default_config_list)
        val values = arrayOfNulls<ContentValues>(filterBeans.size)
        db.beginTransaction()
        try {
            db.delete("filter_list", null, null)
            for (i in filterBeans.indices) {
                val bean = filterBeans[i]
                if (bean != null) {
                    values[i] = bean.createValue()
                    db.insert("filter_list", null, values[i])
                }
            }
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            LogUtil2.e("ChildrenMode.AppListDatabaseHelper", "saveAvailableAppList exception!", e)
        } finally {
            db.endTransaction()
        }
        context.contentResolver.notifyChange(Uri.parse("content://com.vivo.mod.child/filter_list"), null)
    }

    /**
     * Inserts the setting with value 0 only when no row by that name exists, so repeated calls add
     * at most one row. An existing row keeps its value.
     */
    fun ensureSettingExists(db: SQLiteDatabase, setting: String) {
        var c: Cursor? = null
        try {
            c = db.rawQuery("SELECT * FROM settings WHERE set_name =? ", arrayOf(setting))
            if (c != null && !c.moveToNext()) {
                val values = ContentValues()
                values.put("set_name", setting)
                values.put("set_value", 0)
                db.insert("settings", null, values)
            }
        } finally {
            DeviceUtils.closeQuietly(c)
        }
    }

    /**
     * Inserts the four entries of defaultAppMap: the map key becomes ap_name and the value becomes
     * pack_name, with indicate 2 and a daily value of 30, or Int.MAX_VALUE for the camera. There
     * is no catch, so an exception ends the transaction uncommitted and propagates.
     */
    private fun insertDefaultApps(db: SQLiteDatabase) {
        LogUtil2.d("ChildrenMode.AppListDatabaseHelper", "addDefaultAppsToDB")
        db.beginTransaction()
        try {
            for ((key, value) in defaultAppMap) {
                val values = ContentValues()
                values.put("ap_name", key)
                values.put("pack_name", value)
                values.put("ap_indicate", 2)
                values.put(
                    "available_time_daily",
                    (if (value == "com.android.camera") Int.MAX_VALUE else 30)
                )
                db.insert("app_list", null, values)
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Only app_list is dropped and rebuilt as onCreate makes it. The other tables keep their rows
     * and the columns a newer version gave them, so their column steps are not run again.
     */
    override fun onDowngrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // SQLiteOpenHelper's own onDowngrade throws. Overriding it lets a database written at a
        // higher version open at 529.
        if (oldVersion > newVersion) {
            db.execSQL("DROP TABLE IF EXISTS app_list")
            createTable(db, "app_list")
            // The screens table is not dropped. saveFavorites writes screens through replace, so
            // existing screen ids are overwritten rather than rejected.
            saveFavorites(db, false)
            initDefaultApps(db)
            upgradeCreateTables(db)
            // Must follow createTable, because the rebuilt app_list has no userId column. It also
            // reloads filter_list from the XML config.
            addUserIdColumn(db)
        }
    }

    /**
     * create table
     */
    private fun createTable(database: SQLiteDatabase, tableName: String?) {
        LogUtil2.d("ChildrenMode.AppListDatabaseHelper", "create table $tableName")

        // Each branch matches one table name and uses IF NOT EXISTS, so a repeated call leaves an
        // existing table's schema alone. A name that no branch matches does nothing.
        if ("app_list" == tableName) {
            // Includes every column the later ALTER steps add except userId, which addUserIdColumn
            // adds even on a fresh database.
            val sql = ("CREATE TABLE IF NOT EXISTS app_list"
                    + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "ap_name TEXT NOT NULL, "
                    + "pack_name TEXT NOT NULL, "
                    + "container INTEGER, "
                    + "screenId INTEGER, "
                    + "cellX INTEGER, "
                    + "cellY INTEGER, "
                    + "spanX INTEGER, "
                    + "spanY INTEGER, "
                    + "rank INTEGER,"
                    + "itemType INTEGER, "
                    + "main_class TEXT, "
                    + "icon BLOB, "
                    + "ap_indicate INTEGER DEFAULT -1,"
                    + "available_time_daily INTEGER);")
            database.execSQL(sql)
        }
        // Unlike the other branches, this one also inserts SettingsBean's default rows on every
        // call, even when the table already existed.
        if ("settings" == tableName) {
            val sql = ("CREATE TABLE IF NOT EXISTS settings"
                    + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "set_name TEXT NOT NULL, "
                    + "set_value TEXT NOT NULL);")
            database.execSQL(sql)
            insertDefaultSettings(database)
        }
        if ("usage_stats" == tableName) {
            val sql = ("CREATE TABLE IF NOT EXISTS usage_stats"
                    + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "pkg_name TEXT NOT NULL, "
                    + "begin_time_gmt INTEGER NOT NULL, "
                    + "end_time_gmt INTEGER NOT NULL);")
            database.execSQL(sql)
        }
        if ("contacts" == tableName) {
            val sql = ("CREATE TABLE IF NOT EXISTS contacts"
                    + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "name TEXT, "
                    + "phone TEXT NOT NULL, "
                    + "call_bg TEXT, "
                    + "avatar BLOB, "
                    + "default_avatar INTEGER);")
            database.execSQL(sql)
        }
        if ("screens" == tableName) {
            database.execSQL(
                "CREATE TABLE IF NOT EXISTS screens ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "screenRank INTEGER);"
            )
        }
        // timestamp, avatar_url, account_openid and unlogin_modified are added later by
        // addRoleColumns.
        if ("roles" == tableName) {
            val sql = ("CREATE TABLE IF NOT EXISTS roles"
                    + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "birthday INTEGER, "
                    + "nickname TEXT, "
                    + "head_pic BLOB, "
                    + "sex INTEGER, "
                    + "flag1 INTEGER, "
                    + "flag2 INTEGER);")
            database.execSQL(sql)
        }
        if ("pmapps" == tableName) {
            val sql = ("CREATE TABLE IF NOT EXISTS pmapps"
                    + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "pkg_name TEXT NOT NULL);")
            database.execSQL(sql)
        }
        if ("filter_list" == tableName) {
            val sql = ("CREATE TABLE IF NOT EXISTS filter_list"
                    + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "callingPackageName TEXT, "
                    + "packageName TEXT NOT NULL, "
                    + "className TEXT,"
                    + "kind TEXT);")
            database.execSQL(sql)
        }
        // Only three columns here; upgradePlayRecordColumns adds video_name, pos, index_num,
        // start_time, series_name and picture_url.
        if ("play_record" == tableName) {
            val sql = ("CREATE TABLE IF NOT EXISTS play_record"
                    + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "serial_id INTEGER , "
                    + "video_id INTEGER);")
            LogUtil2.d("ChildrenMode.AppListDatabaseHelper", " create play_record: $sql")
            database.execSQL(sql)
        }
        // The UNIQUE group_id makes insert return -1 for a repeated group, which
        // insertDefaultKidsGroups tolerates.
        if ("kids_group" == tableName) {
            val sql = ("CREATE TABLE IF NOT EXISTS kids_group"
                    + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "group_id INTEGER UNIQUE, "
                    + "description TEXT);")
            LogUtil2.d("ChildrenMode.AppListDatabaseHelper", " create kids_group: $sql")
            database.execSQL(sql)
        }
        // data_purpose and progress_status are added by upgradeVideoRecordColumns, not here.
        if ("video_record" == tableName) {
            val sql = ("CREATE TABLE IF NOT EXISTS video_record"
                    + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "serial_id INTEGER , "
                    + "video_id INTEGER , "
                    + "video_name TEXT , "
                    + "kids_group INTEGER , "
                    + "pos INTEGER , "
                    + "duration INTEGER , "
                    + "start_time datetime , "
                    + "upload INTEGER);")
            LogUtil2.d("ChildrenMode.AppListDatabaseHelper", " create video_record: $sql")
            database.execSQL(sql)
        }
        if ("study_app_list" == tableName) {
            val sql = ("CREATE TABLE IF NOT EXISTS study_app_list"
                    + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "pkg_name TEXT, "
                    + "deeplink TEXT);")
            LogUtil2.d("ChildrenMode.AppListDatabaseHelper", "create study applist table $sql")
            database.execSQL(sql)
        }
        // The type name LONG gives the time column NUMERIC affinity in SQLite; integer values are
        // still stored as integers.
        if ("check_in" == tableName) {
            val sql = ("CREATE TABLE IF NOT EXISTS check_in"
                    + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "day INTEGER , "
                    + "time LONG);")
            LogUtil2.d("ChildrenMode.AppListDatabaseHelper", "create checkin table = $sql")
            database.execSQL(sql)
        }
    }

    /**
     * Builds its rows from SettingsBean with the context, unlike insertDefaultSettings. There is
     * no catch, so an exception propagates out of upgradeAddDailyTime after the transaction ends
     * uncommitted.
     */
    private fun insertSettingsFromBeanDb(db: SQLiteDatabase) {
        val settingsBean = SettingsBean()
        val contentValuesList = settingsBean.getContentValuestoDB(context)
        db.beginTransaction()
        try {
            for (values in contentValuesList) {
                db.insert("settings", null, values)
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Called by createTable for settings. It inserts SettingsBean's rows without checking for
     * existing names.
     */
    private fun insertDefaultSettings(db: SQLiteDatabase) {
        val settingsBean = SettingsBean()
        val contentValuesList = settingsBean.getContentValues()
        db.beginTransaction()
        try {
            for (values in contentValuesList) {
                db.insert("settings", null, values)
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Writes the default screen layout into app_list and screens, then moves the
     * children of each default folder to the folder's newly inserted id.
     */
    private fun saveFavorites(db: SQLiteDatabase, bDel: Boolean) {
        val parser: ScreenLayoutManager = ScreenLayoutManager.getInstance()
        // loadDefaultLayout fills the shared ScreenLayoutManager instance before favourites and
        // screens are read from it.
        parser.loadDefaultLayout()
        val favorites = parser.getFavorites()
        val screens = parser.getScreens()
        val folderIdMap: MutableMap<Long, Long> = HashMap()

        db.beginTransaction()
        try {
            if (favorites != null && favorites.size > 0) {
                for (favorite in favorites) {
                    LogUtil2.d("ChildrenMode.AppListDatabaseHelper", "favorite = $favorite")
                    // A null favourite fails the !! check. The exception leaves this transaction
                    // uncommitted and propagates to the caller.
                    val values = favoriteValues(favorite!!)
                    val valuesUpdate = layoutValues(favorite)
                    // Type 30 moves an existing row of the package into its default cell. The
                    // first update matches rows still at ap_indicate -1, the column default. Only
                    // if it changes nothing is the favourite's own indicate tried, and only if
                    // that also changes nothing, with bDel false, is a full row inserted. Example:
                    // a package with one row at -1 is moved by the first update, and neither later
                    // step runs.
                    if (favorite.itemType == 30) {
                        val updateRet: Int = db.update(
                            "app_list",
                            values,
                            "pack_name =? AND ap_indicate =? ",
                            arrayOf(favorite.pkgName, (-1).toString())
                        )
                        if (updateRet == 0 && db.update(
                                "app_list",
                                values,
                                "pack_name =? AND ap_indicate =? ",
                                arrayOf(favorite.pkgName, favorite.indicate.toString())
                            ) == 0 && !bDel
                        ) {
                            db.insert("app_list", null, valuesUpdate)
                        }
                    } else if (favorite.itemType == 35) {
                        db.insert("app_list", null, valuesUpdate)
                    } else if (favorite.itemType == 41) {
                        val folderId = favorite.folderId
                        val id: Long = db.insert("app_list", null, valuesUpdate)
                        folderIdMap.put(folderId, id)
                    }
                }
            } else {
                LogUtil2.d("ChildrenMode.AppListDatabaseHelper", "defaultFavorites is null or it's size is 0")
            }
            if (screens != null && screens.size > 0) {
                val values = ContentValues()
                val iterator = screens.entries.iterator()
                while (iterator.hasNext()) {
                    val (key, value) = iterator.next()
                    // Each entry maps a screen id to its rank. addScreen writes it with the screen
                    // id as _id through replace.
                    addScreen(db, values, key!!, value!!, "screens")
                    maxScreenId = Math.max(key, maxScreenId)
                }
            } else {
                LogUtil2.d("ChildrenMode.AppListDatabaseHelper", "defaultScreens is null or it's size is 0")
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
        // Second pass, in its own transaction after the layout rows are written: first collect
        // every row whose container equals an old folder id, then update. Collecting first keeps a
        // row from moving twice when a new row id equals another folder's old id. Example:
        // folderId 5 inserted as row 12 moves the rows with container 5 to container 12.
        val childIdToParentIdMap: MutableMap<Long, Long> = HashMap()
        val parentIdIter: MutableIterator<Long> = folderIdMap.keys.iterator()
        db.beginTransaction()
        try {
            while (parentIdIter.hasNext()) {
                val oldparentId: Long = parentIdIter.next()
                // The !! holds because the key comes from the map's own key set.
                val newparentId: Long = folderIdMap.get(oldparentId)!!
                var c: Cursor? = null
                try {
                    c = db.query(
                        "app_list", arrayOf("_id"), "container=?",
                        arrayOf(oldparentId.toString()), null, null, null
                    )
                    while (c != null && c.moveToNext()) {
                        val id: Long = c.getLong(c.getColumnIndex("_id"))
                        childIdToParentIdMap.put(id, newparentId)
                    }
                } finally {
                    DeviceUtils.closeQuietly(c)
                }
            }
            for ((id, value) in childIdToParentIdMap) {
                val values = ContentValues()
                values.put("container", value)
                db.update("app_list", values, "_id=?", arrayOf(id.toString()))
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Sets only pack_name and icon, so the update keeps every other column of the matched row.
     */
    private fun quickStoryValues(): ContentValues {
        val values = ContentValues()
        values.put("pack_name", "com.babybus.QuickStory")
        values.putNull("icon")
        return values
    }

    /**
     * Layout columns only, for updates that keep the row's name, package, indicate and daily
     * value.
     */
    private fun favoriteValues(favorite: ScreenLayoutBean): ContentValues {
        val values = ContentValues()
        values.put("container", favorite.container)
        values.put("screenId", favorite.screen)
        values.put("cellX", favorite.x)
        values.put("cellY", favorite.y)
        values.put("spanX", favorite.spanX)
        values.put("spanY", favorite.spanY)
        values.put("rank", favorite.rank)
        values.put("itemType", favorite.itemType)
        return values
    }

    /**
     * Full row for inserts: identity, layout and daily value, with Int.MAX_VALUE for the camera
     * package and 30 for the rest.
     */
    private fun layoutValues(item: ScreenLayoutBean): ContentValues {
        val valuesUpgrade = ContentValues()
        valuesUpgrade.put("pack_name", item.pkgName)
        valuesUpgrade.put("main_class", item.className)
        valuesUpgrade.put("ap_name", item.title)
        valuesUpgrade.put("ap_indicate", item.indicate)
        valuesUpgrade.put("container", item.container)
        valuesUpgrade.put("screenId", item.screen)
        valuesUpgrade.put("cellX", item.x)
        valuesUpgrade.put("cellY", item.y)
        valuesUpgrade.put("spanX", item.spanX)
        valuesUpgrade.put("spanY", item.spanY)
        valuesUpgrade.put("rank", item.rank)
        valuesUpgrade.put("itemType", item.itemType)
        val timePerDay =
            if ("com.android.camera" == item.pkgName) Int.MAX_VALUE else 30
        valuesUpgrade.put("available_time_daily", timePerDay)
        return valuesUpgrade
    }

    /**
     * ap_name gets the package name because the column is NOT NULL. The daily value is the string
     * "30", which the INTEGER column's affinity stores as 30.
     */
    private fun whiteAppValues(pkg: String): ContentValues {
        val values = ContentValues()
        values.put("pack_name", pkg)
        values.put("ap_name", pkg)
        values.put("spanX", 1)
        values.put("spanY", 1)
        values.put("ap_indicate", 2)
        values.put("container", -106)
        values.put("itemType", 30)
        values.put("available_time_daily", "30")
        return values
    }

    /**
     * Same as whiteAppValues but with indicate 1 and no spanX or spanY, so those columns stay
     * NULL.
     */
    private fun filterAppValues(pkg: String): ContentValues {
        val values = ContentValues()
        values.put("pack_name", pkg)
        values.put("ap_name", pkg)
        values.put("ap_indicate", 1)
        values.put("container", -106)
        values.put("itemType", 30)
        values.put("available_time_daily", "30")
        return values
    }

    /**
     * Returns false only for an empty table name; otherwise it returns true, whatever the insert
     * returned. The passed ContentValues is cleared first, so the caller can reuse one object for
     * every screen.
     */
    private fun addScreen(
        db: SQLiteDatabase,
        values: ContentValues,
        screen: Int,
        rank: Int,
        tableName: String
    ): Boolean {
        LogUtil2.d(
            "ChildrenMode.AppListDatabaseHelper",
            "addScreen:screen=$screen rank is $rank tableName:$tableName"
        )
        if (DeviceUtils.isEmpty(tableName)) {
            return false
        }
        values.clear()
        values.put("_id", screen)
        values.put("screenRank", rank)
        val returnValue = dbInsertAndCheck(this, db, tableName, null, values)
        LogUtil2.d("ChildrenMode.AppListDatabaseHelper", "returnValue = $returnValue")
        return true
    }

    /**
     * Throws RuntimeException unless values is non-null and carries an explicit _id. replace works
     * as INSERT OR REPLACE, so a row that already holds that _id is replaced instead of causing a
     * conflict. Returns the row id, or -1.
     */
    private fun dbInsertAndCheck(
        layoutProvider: AppListDatabaseManager, db: SQLiteDatabase,
        table: String?, nullValueHack: String?, values: ContentValues?
    ): Long {
        if (values == null) {
            throw RuntimeException("Error: attempting to insert null values")
        }
        if (!values.containsKey("_id")) {
            throw RuntimeException("Error: attempting to add item without specifying an id")
        }
        layoutProvider.checkMaxId(table, values)
        LogUtil2.d(
            "ChildrenMode.AppListDatabaseHelper",
            "dbInsertAndCheck table = $table values = $values"
        )
        return db.replace(table, nullValueHack, values)
    }

    /**
     * Raises the cached maximum for app_list or screens to the inserted _id. Other tables leave
     * both counters unchanged.
     */
    private fun checkMaxId(table: String?, values: ContentValues) {
        val id = values.getAsInteger("_id")
        if ("app_list" == table) {
            maxItemId = Math.max(id, maxItemId)
        } else if ("screens" == table) {
            maxScreenId = Math.max(id, maxScreenId)
        }
        LogUtil2.d(
            "ChildrenMode.AppListDatabaseHelper",
            "checkId id = $id mMaxItemId = $maxItemId mMaxScreenId = $maxScreenId"
        )
    }

    /**
     * Loads the cached maximum from MAX(_id) on first use, then increments it on each call without
     * writing anything. Example: screens with a largest _id of 3 gives 4, then 5. The counter
     * lives in this object, so two helper instances count separately. getReadableDatabase may run
     * onCreate or onUpgrade first.
     */
    fun nextScreenId(): Long {
        if (maxScreenId < 0) {
            val db: SQLiteDatabase = getReadableDatabase()
            maxScreenId = queryMaxId(db, "screens").toInt()
        }
        maxScreenId++
        return maxScreenId.toLong()
    }

    /**
     * Same lazy load and increment as nextScreenId, over app_list.
     */
    fun nextItemId(): Long {
        if (maxItemId < 0) {
            val db: SQLiteDatabase = getReadableDatabase()
            maxItemId = queryMaxId(db, "app_list").toInt()
        }
        maxItemId++
        return maxItemId.toLong()
    }

    companion object {
        /**
         * Maps each default app's display title, stored as ap_name, to its package name. Only
         * insertDefaultApps reads it.
         */
        private val defaultAppMap: HashMap<String, String> = HashMap()

        init {
            defaultAppMap["\u76f8\u673a"] = "com.android.camera"
            defaultAppMap["i\u97f3\u4e50"] = "com.android.bbkmusic"
            defaultAppMap["\u89c6\u9891"] = "com.android.VideoPlayer"
            defaultAppMap["\u7535\u5b50\u4e66"] = "com.chaozh.iReader"
        }

        /**
         * Packages that upgradeWhiteApps rewrites and deleteAppIndicate moves to container -106
         * with indicate 2.
         */
        private val whiteListApps: ArrayList<String> = ArrayList<String>()

        init {
            whiteListApps.add("com.vivo.hybrid")
            whiteListApps.add("com.vivo.audiofx")
            whiteListApps.add("com.evmerel.account")
            whiteListApps.add("com.vivo.dlna")
            whiteListApps.add("com.vivo.numbermark")
        }

        /**
         * Packages that fixYouTubeApps reinserts with indicate 1.
         */
        private val youtubeApps: ArrayList<String> = ArrayList()

        init {

            youtubeApps.add("com.google.android.youtube")
            youtubeApps.add("com.google.android.music")
            youtubeApps.add("com.google.android.videos")
        }

        /**
         * An aggregate MAX query returns one row, so the value read decides the result; a value of
         * -1 raises RuntimeException instead of being returned. The table name is concatenated
         * into the SQL, and nextItemId and nextScreenId pass only fixed names.
         */
        fun queryMaxId(db: SQLiteDatabase, tableName: String): Long {
            var c: Cursor? = null
            return try {
                c = db.rawQuery("SELECT MAX(_id) FROM " + tableName, null)
                val id = if (c != null && c.moveToNext()) c.getLong(0) else -1L
                if (id == -1L) {
                    throw RuntimeException("Error: could not query max id in $tableName")
                }
                id
            } finally {
                DeviceUtils.closeQuietly(c)
            }
        }
    }
}
