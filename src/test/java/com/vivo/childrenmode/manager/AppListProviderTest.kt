/*
 * Exercises AppListProvider through the ContentResolver. It covers the seeded rows of a fresh
 * database; inserts, updates and deletes by item address, by selection and through the indicate
 * path; the id generator calls; and the settings table. setUp registers the provider under
 * ProviderContract.AUTHORITY before each test, and the rows helper drains and closes every query
 * result.
 */
package com.vivo.childrenmode.manager

import android.content.ContentValues
import android.database.Cursor
import com.vivo.childrenmode.bean.SettingsBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppListProviderTest {
    private val resolver get() = RuntimeEnvironment.getApplication().contentResolver

    @Before
    fun setUp() {
        Robolectric.setupContentProvider(AppListProvider::class.java, ProviderContract.AUTHORITY)
    }

    /**
     * Maps each row through read and closes the cursor with use; a null cursor yields an empty
     * list.
     */
    private fun <T> Cursor?.rows(read: (Cursor) -> T): List<T> {
        val out = ArrayList<T>()
        this?.use { while (it.moveToNext()) out.add(read(it)) }
        return out
    }

    @Test
    fun freshDatabaseSeedsLayoutAppsAndSettings() {
        val apps = resolver.query(ProviderContract.AppTable.getUri(), arrayOf("pack_name", "container", "itemType"),
            null, null, null).rows { Triple(it.getString(0), it.getLong(1), it.getInt(2)) }
        // Exactly one row has itemType 41, the folder; single fails if the seed holds none or
        // several.
        val folder = apps.single { it.third == 41 }
        assertTrue(apps.contains(Triple("com.android.camera", -100L, 30)))
        // the folder's apps point at the folder's row, not at its id in the layout file
        val folderId = resolver.query(ProviderContract.AppTable.getUri(), arrayOf("_id"), "itemType=?", arrayOf("41"), null)
            .rows { it.getLong(0) }.single()
        // The container of deskclock's one app row must equal the folder's _id, and the folder
        // itself sits on container -100 like the camera.
        assertEquals(folderId, apps.single { it.first == "com.android.deskclock" && it.third == 30 }.second)
        assertEquals(-100L, folder.second)

        // Settings are stored as name/value rows. Collecting them into a map and feeding it to
        // SettingsBean.setValues checks that the seeded values parse to the bean's defaults.
        val settings = HashMap<String, String>()
        resolver.query(ProviderContract.settings.contentUri(), arrayOf("set_name", "set_value"), null, null, null)
            .rows { settings[it.getString(0)] = it.getString(1) }
        val bean = SettingsBean()
        bean.setValues(settings)
        assertEquals(SettingsBean.DEFAULT_AVAILABLE_TIME_LIMIT, bean.mAvailableTimeLimit)
        assertEquals(SettingsBean.DEFAULT_LOW_BATTERY_LIMIT, bean.lowBatteryLimitNum)
        assertTrue(bean.visionCareOpened)
    }

    @Test
    fun insertUpdateDeleteAndNewIds() {
        val values = ContentValues()
        values.put("ap_name", "Paint")
        values.put("pack_name", "org.example.paint")
        values.put("ap_indicate", 2)
        val uri = resolver.insert(ProviderContract.AppTable.getUri(), values)!!
        // The returned URI ends with the new row's _id.
        val id = uri.lastPathSegment!!.toLong()

        val update = ContentValues()
        update.put("available_time_daily", 45)
        // Updating through the item URI touches only that row, so exactly one row changes.
        assertEquals(1, resolver.update(ProviderContract.AppTable.getUri(id), update, null, null))
        val limit = resolver.query(ProviderContract.AppTable.getUri(), arrayOf("_id", "available_time_daily"), "_id=?",
            arrayOf(id.toString()), null).rows { it.getInt(1) }
        assertEquals(listOf(45), limit)
        // An item's address and an app indicate's address need no selection arguments.
        assertEquals(listOf(45), resolver.query(ProviderContract.AppTable.getUri(id), arrayOf("_id", "available_time_daily"),
            null, null, null).rows { it.getInt(1) })
        // The indicate/2 path lists rows whose ap_indicate is 2, so the Paint row just inserted
        // must appear.
        val indicate = android.net.Uri.withAppendedPath(ProviderContract.AppTable.getUri(), "indicate/2")
        assertTrue(resolver.query(indicate, arrayOf("_id", "pack_name"), null, null, null).rows { it.getString(1) }
            .contains("org.example.paint"))

        // The item id generator is expected to hand out id + 1, one past the row just inserted.
        // The screen generator is expected to return 2 on this fresh database.
        val nextItem = ProviderContract.IdGenerator.generate(resolver, "generate_new_item_id")!!.getLong("value")
        assertEquals(id + 1, nextItem)
        val nextScreen = ProviderContract.IdGenerator.generate(resolver, "generate_new_screen_id")!!.getLong("value")
        assertEquals(2L, nextScreen)

        // An item's address deletes that row alone.
        val again = resolver.insert(ProviderContract.AppTable.getUri(), values)!!.lastPathSegment!!.toLong()
        // The second insert leaves two Paint rows; deleting by the second one's address removes
        // exactly one.
        assertEquals(1, resolver.delete(ProviderContract.AppTable.getUri(again), null, null))
        // After the item delete only the first Paint row is left, so the selection by package name
        // removes exactly one.
        assertEquals(1, resolver.delete(ProviderContract.AppTable.getUri(), "pack_name=?", arrayOf("org.example.paint")))
        // SettingsManager writes through to the settings table, where the query reads back "20".
        SettingsManager.instance.setValue(SettingsBean.SET_LOW_BATTERY_LIMIT, "20")
        val stored = resolver.query(ProviderContract.settings.contentUri(), arrayOf("set_name", "set_value"),
            "set_name=?", arrayOf(SettingsBean.SET_LOW_BATTERY_LIMIT), null).rows { it.getString(1) }
        assertEquals(listOf("20"), stored)
    }

    @Test
    fun everyTableUriTakesInsertQueryUpdateDelete() {
        // Each table gets a small row of its own columns; the loop only needs the insert to
        // succeed and return an id.
        val rows = mapOf(
            "usage_stats" to ContentValues().apply { put("pkg_name", "org.example.paint"); put("begin_time_gmt", 1L); put("end_time_gmt", 2L) },
            "screens" to ContentValues().apply { put("screenRank", 3) },
            "roles" to ContentValues().apply { put("nickname", "Kid"); put("sex", 1) },
            "play_record" to ContentValues().apply { put("serial_id", 7); put("video_id", 8) },
            "kids_group" to ContentValues().apply { put("group_id", 42); put("description", "x") },
            "video_record" to ContentValues().apply { put("serial_id", 7); put("video_id", 8); put("upload", 0) },
            "study_app_list" to ContentValues().apply { put("pkg_name", "org.example.paint") },
            "check_in" to ContentValues().apply { put("day", 8); put("time", 0) })
        for ((table, values) in rows) {
            val base = android.net.Uri.parse("content://${ProviderContract.AUTHORITY}/$table")
            val id = resolver.insert(base, values)!!.lastPathSegment!!
            // The table name is the assertion message, so a failure names the table. Insert,
            // query, update and delete by _id must each touch exactly one row.
            assertEquals(table, 1, resolver.query(base, null, "_id=?", arrayOf(id), null).rows { it }.size)
            assertEquals(table, 1, resolver.update(base, values, "_id=?", arrayOf(id)))
            assertEquals(table, 1, resolver.delete(base, "_id=?", arrayOf(id)))
        }
    }
}
