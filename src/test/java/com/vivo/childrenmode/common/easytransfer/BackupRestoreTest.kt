/*
 * Checks that a child's role, the available time limit and a desktop cell position survive two
 * round trips: through the cloud backup service and through a byte stream between two
 * ChildDataBackupRestore instances. Before each test, the data is written into the live provider
 * and settings. Each test then captures it, wipes it with freshInstall, restores it and reads it
 * back with assertRestored. The kept values differ from what freshInstall writes (45 against 30
 * minutes, a role against none), so a restore that does nothing fails.
 */
package com.vivo.childrenmode.common.easytransfer

import android.content.ContentValues
import com.vivo.childrenmode.bean.SettingsBean
import com.vivo.childrenmode.manager.AppListProvider
import com.vivo.childrenmode.manager.ChildModeSettings
import com.vivo.childrenmode.manager.ProviderContract
import com.vivo.childrenmode.manager.SettingsManager
import com.vivo.childrenmode.manager.UserInfoManager
import com.vivo.easytransfer.b.b
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.ByteArrayOutputStream

@RunWith(RobolectricTestRunner::class)
class BackupRestoreTest {
    private val context get() = RuntimeEnvironment.getApplication()
    private val rolesUri = android.net.Uri.parse("content://${ProviderContract.AUTHORITY}/roles")

    @Before
    fun childDataOfARunningApp() {
        // Registers AppListProvider under the contract's authority, so every contentResolver call
        // in this class reaches it.
        Robolectric.setupContentProvider(AppListProvider::class.java, ProviderContract.AUTHORITY)
        val role = ContentValues()
        role.put("nickname", "Mia")
        role.put("head_pic", byteArrayOf(1, 2, 3))
        context.contentResolver.insert(rolesUri, role)
        SettingsManager.instance.setValue(SettingsBean.SET_AVAILABE_TIME_LIMIT, "45")
        val moved = ContentValues()
        moved.put("cellX", 3)
        // Only changes an existing desktop row for com.android.camera. If the provider holds none,
        // nothing is updated and assertRestored fails at moveToFirst.
        context.contentResolver.update(ProviderContract.AppTable.getUri(), moved, "pack_name = ?", arrayOf("com.android.camera"))
    }

    /** The installed app's data is wiped, as on a fresh install: no role, the first settings and desktop. */
    private fun freshInstall() {
        context.contentResolver.delete(rolesUri, null, null)
        SettingsManager.instance.setValue(SettingsBean.SET_AVAILABE_TIME_LIMIT, "30")
        context.contentResolver.delete(ProviderContract.AppTable.getUri(), null, null)
        UserInfoManager.getInstance().reload()
    }

    private fun assertRestored() {
        context.contentResolver.query(rolesUri, arrayOf("nickname", "head_pic"), null, null, null)!!.use {
            assertTrue(it.moveToFirst())
            assertEquals("Mia", it.getString(0))
            assertArrayEquals(byteArrayOf(1, 2, 3), it.getBlob(1))
        }
        // The value was stored as the string "45" and is read back as an int.
        assertEquals(45, SettingsManager.instance.getSettings()!!.getIntValue(SettingsBean.SET_AVAILABE_TIME_LIMIT))
        context.contentResolver.query(ProviderContract.AppTable.getUri(), arrayOf("cellX", "cellY"),
                "pack_name = ?", arrayOf("com.android.camera"), null)!!.use {
            assertTrue(it.moveToFirst())
            assertEquals(3, it.getInt(0))
        }
    }

    @Test
    fun cloudBackupRestoresIntoAFreshInstallButNotInChildMode() {
        val controller = Robolectric.buildService(BBKCloudBackUpService::class.java).create()
        val service = controller.get()
        val backup = service.a()!!
        assertEquals(context.packageName, backup.a())
        freshInstall()

        // While the system child-mode flag is set, the restore call must return false and the
        // capture call must return null. The flag is cleared again before the real restore, so
        // this order matters.
        ChildModeSettings.enableSystemFlag(context)
        assertFalse(service.a(backup))
        assertEquals(null, service.a())
        ChildModeSettings.disableSystemFlag(context)

        assertTrue(service.a(backup))
        controller.destroy()
        assertRestored()
    }

    @Test
    fun transferCarriesTheDataToAnotherPhone() {
        // Every method of this listener is empty. The test checks only the return value of the
        // call that takes it and the restored data.
        val progress = object : b {
            override fun a(code: Int) {}
            override fun a(done: Long, total: Long) {}
            override fun b(code: Int) {}
        }
        val sender = ChildDataBackupRestore()
        assertTrue(sender.a(context, 4))
        val sent = ByteArrayOutputStream()
        // A 64-byte buffer makes the loop read in chunks, appending each one until a negative
        // count. The receiver then gets all the bytes in one call.
        val buffer = ByteArray(64)
        while (true) {
            val n = sender.a(buffer)
            if (n < 0) break
            sent.write(buffer, 0, n)
        }
        sender.a()
        freshInstall()

        val receiver = ChildDataBackupRestore()
        assertTrue(receiver.a(context, 5))
        receiver.a(sent.toByteArray(), 0, sent.size())
        receiver.a()
        assertTrue(receiver.a(context, 3))
        assertTrue(receiver.b(progress))
        assertRestored()
    }
}
