package com.vivo.childrenmode.receiver

import android.content.ContentValues
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import com.vivo.childrenmode.ChildrenModeAppLication
import com.vivo.childrenmode.manager.AppListManager
import com.vivo.childrenmode.manager.AppListProvider
import com.vivo.childrenmode.manager.ProviderContract
import com.vivo.childrenmode.bean.SettingsBean
import com.vivo.childrenmode.manager.RecordManager
import com.vivo.childrenmode.manager.RemindEventManager
import com.vivo.childrenmode.manager.SettingsManager
import com.vivo.childrenmode.model.MainModel
import com.vivo.childrenmode.model.PreferenceModel
import com.vivo.childrenmode.ui.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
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
        // So is the lock's state: a parent check another test left open must not hold it up.
        RemindEventManager.instance.lockShown = false
        context.contentResolver.delete(ProviderContract.AppsUse.getContentUri(), null, null)
        PreferenceModel.getInstance().setLicenseAccept(true)
        PreferenceModel.getInstance().setCreateRoleGuideShow(true)
        Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    private fun send(action: String) {
        context.sendBroadcast(Intent(action))
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun awaitUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 5_000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue(done())
    }

    private fun install(pkg: String) {
        val info = ResolveInfo()
        info.activityInfo = ActivityInfo()
        info.activityInfo.packageName = pkg
        info.activityInfo.name = "$pkg.Main"
        info.activityInfo.applicationInfo = ApplicationInfo()
        info.activityInfo.applicationInfo.packageName = pkg
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        shadowOf(context.packageManager).addResolveInfoForIntent(launcher, info)
        shadowOf(context.packageManager).addResolveInfoForIntent(Intent(launcher).setPackage(pkg), info)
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
    fun dailyTimeUpLocksUntilTheParentPassesTheCheck() {
        val tracker = ChildrenModeAppLication.getInstance().activityTracker!!
        SettingsManager.instance.setValue(SettingsBean.SET_AVAILABE_TIME_LIMIT, "1")
        val used = ContentValues()
        used.put("pkg_name", "org.example.paint")
        used.put("begin_time_gmt", System.currentTimeMillis() - 2 * 60_000L)
        used.put("end_time_gmt", System.currentTimeMillis() - 1)
        context.contentResolver.insert(ProviderContract.AppsUse.getContentUri(), used)
        send(Intent.ACTION_USER_PRESENT)
        val lock = shadowOf(context).nextStartedActivity
        assertEquals("com.vivo.childrenmode.ui.activity.VerifyLockScreenPwdActivity", lock.component!!.className)
        assertEquals(RemindEventManager.REASON_TIME_UP, lock.getIntExtra("requestCode", -1))
        assertTrue(PreferenceModel.getInstance().getTimeUp())

        // The check passed (its request code 1 dismisses the lock): the rest of the day is free.
        tracker.setForeground(true)
        tracker.dismissLock()
        tracker.setForeground(false)
        assertFalse(PreferenceModel.getInstance().getTimeUp())
        send(Intent.ACTION_USER_PRESENT)
        assertNull(shadowOf(context).nextStartedActivity)
        SettingsManager.instance.setValue(SettingsBean.SET_AVAILABE_TIME_LIMIT, "30")
    }

    @Test
    fun removedPackageLeavesTheDesktopAndAnAddedOneBecomesAddable() {
        install("com.android.camera")
        val model = MainModel.getInstance()
        model.appList = null
        AppListManager.getInstance().loadAppList()
        awaitUntil { model.appList?.isAvailable("com.android.camera") == true }
        assertTrue(model.desktopItems.any { it.packageName == "com.android.camera" })

        context.sendBroadcast(Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.android.camera")))
        awaitUntil { !model.appList!!.isAvailable("com.android.camera") }
        assertFalse(model.desktopItems.any { it.packageName == "com.android.camera" })

        install("org.example.paint")
        context.sendBroadcast(Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:org.example.paint")))
        awaitUntil { model.appList!!.getAddible("org.example.paint") != null }
    }

    @Test
    fun homeKeyTellsTheListenersAndClosesTheScreenInFront() {
        var pressed = 0
        val listener = object : HomeKeyPressReceiver.HomeKeyListener {
            override fun onHomeKeyPressed() {
                pressed++
            }
        }
        HomeKeyPressReceiver.addListener(listener)
        context.sendBroadcast(Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"))
        shadowOf(Looper.getMainLooper()).idle()
        HomeKeyPressReceiver.removeListener(listener)
        assertEquals(1, pressed)
        assertTrue(MainActivity.getInstance()!!.isFinishing)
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
