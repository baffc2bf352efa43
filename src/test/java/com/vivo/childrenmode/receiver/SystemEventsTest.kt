package com.vivo.childrenmode.receiver

import android.content.Intent
import android.os.Looper
import com.vivo.childrenmode.ChildrenModeAppLication
import com.vivo.childrenmode.manager.AppListProvider
import com.vivo.childrenmode.manager.ProviderContract
import com.vivo.childrenmode.manager.RecordManager
import com.vivo.childrenmode.model.PreferenceModel
import com.vivo.childrenmode.ui.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SystemEventsTest {
    private val context get() = RuntimeEnvironment.getApplication()

    @Before
    fun childModeOn() {
        // The recorder is process-wide: start each test with no stretch open and no rows.
        Robolectric.setupContentProvider(AppListProvider::class.java, ProviderContract.AUTHORITY)
        RecordManager.instance.pauseRecording()
        context.contentResolver.delete(ProviderContract.AppsUse.getContentUri(), null, null)
        PreferenceModel.getInstance().setLicenseAccept(true)
        Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    private fun send(action: String) {
        context.sendBroadcast(Intent(action))
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun recorded(): List<Pair<String, Long>> {
        val rows = ArrayList<Pair<String, Long>>()
        context.contentResolver.query(ProviderContract.AppsUse.getContentUri(), null, null, null, null)!!.use {
            while (it.moveToNext()) {
                rows.add(it.getString(it.getColumnIndex("pkg_name")) to
                        it.getLong(it.getColumnIndex("end_time_gmt")) - it.getLong(it.getColumnIndex("begin_time_gmt")))
            }
        }
        return rows
    }

    @Test
    fun dateChangeWritesTheDaySoFarAndRecordsOn() {
        Thread.sleep(50)
        send(Intent.ACTION_DATE_CHANGED)
        val deadline = System.currentTimeMillis() + 5_000
        while (recorded().isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
        }
        assertEquals(context.packageName, recorded().single().first)
        assertTrue(RecordManager.instance.isRecording)
    }

    @Test
    fun screenOffPausesTheRecordAndUnlockResumesIt() {
        assertTrue(ChildrenModeAppLication.getInstance().activityTracker!!.isChildrenModeActive)
        assertTrue(RecordManager.instance.isRecording)
        Thread.sleep(50)
        send(Intent.ACTION_SCREEN_OFF)
        // The pause waits a second, so a screen that comes straight back on loses nothing.
        assertTrue(RecordManager.instance.isRecording)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertFalse(RecordManager.instance.isRecording)
        val row = recorded().single()
        assertEquals(context.packageName, row.first)
        assertTrue(row.second >= 50)

        send(Intent.ACTION_SCREEN_ON)
        send(Intent.ACTION_USER_PRESENT)
        assertTrue(RecordManager.instance.isRecording)
    }
}
