/*
 * Drives the running app with system broadcasts under Robolectric and checks what each one causes.
 * The events are unlocking against the daily time limit, package removal and installation,
 * connectivity, an incoming SMS, the home and recent-apps keys, the date change, and the screen
 * going off and on. Each test starts from a fresh provider, a paused recorder, no lock and no
 * usage rows, then launches MainActivity with the licence and role guide accepted. Broadcasts and
 * most app work run only when the main looper is idled, so the helpers idle it after sending and
 * while polling.
 */
package com.vivo.childrenmode.receiver

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.ResolveInfo
import android.net.ConnectivityManager
import android.net.Uri
import android.provider.Telephony
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import android.os.Looper
import com.vivo.childrenmode.ChildrenModeAppLication
import com.vivo.childrenmode.R
import com.vivo.childrenmode.bean.AppListBean
import com.vivo.childrenmode.manager.AppListManager
import com.vivo.childrenmode.manager.AppListProvider
import com.vivo.childrenmode.manager.ProviderContract
import com.vivo.childrenmode.bean.SettingsBean
import com.vivo.childrenmode.manager.RecordManager
import com.vivo.childrenmode.manager.RemindEventManager
import com.vivo.childrenmode.manager.SecretNotiManager
import com.vivo.childrenmode.manager.SettingsManager
import com.vivo.childrenmode.model.MainModel
import com.vivo.childrenmode.model.PreferenceModel
import com.vivo.childrenmode.ui.activity.MainActivity
import com.vivo.childrenmode.ui.activity.VerifyLockScreenPwdActivity
import com.vivo.childrenmode.ui.view.NotificationView
import com.vivo.childrenmode.util.NetWorkUtils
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
import org.robolectric.shadows.ShadowWindowManagerImpl
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SystemEventsTest {
    private val context get() = RuntimeEnvironment.getApplication()

    @Before
    fun childModeOn() {
        // The recorder and the lock flag are process-wide (a parent check left open keeps the flag up):
        // start each test with no stretch open, no rows and no lock.
        Robolectric.setupContentProvider(AppListProvider::class.java, ProviderContract.AUTHORITY)
        RecordManager.instance.pauseRecording()
        RemindEventManager.instance.lockShown = false
        context.contentResolver.delete(ProviderContract.AppsUse.getContentUri(), null, null)
        PreferenceModel.getInstance().setLicenseAccept(true)
        PreferenceModel.getInstance().setCreateRoleGuideShow(true)
        Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    /**
     * Sends a broadcast and idles the main looper, so receivers and whatever they post run before
     * the caller asserts.
     */
    private fun send(action: String) {
        context.sendBroadcast(Intent(action))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Polls done for up to 5 seconds, idling the main looper between tries, then asserts it, so a
     * timeout fails the test.
     */
    private fun awaitUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 5_000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue(done())
    }

    /**
     * Registers pkg for both the general launcher query and the one limited to this package.
     * Lookups across all launcher apps and lookups for this package alone both find it.
     */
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

    /**
     * Reads the usage rows as package name and time used, which is end minus begin in
     * milliseconds.
     */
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
        // "1" is stored as the daily limit. The row below records about two minutes of use ending
        // just now, which the time-up lock that follows shows to be over that limit.
        SettingsManager.instance.setValue(SettingsBean.SET_AVAILABE_TIME_LIMIT, "1")
        val used = ContentValues()
        used.put("pkg_name", "org.example.paint")
        used.put("begin_time_gmt", System.currentTimeMillis() - 2 * 60_000L)
        used.put("end_time_gmt", System.currentTimeMillis() - 1)
        context.contentResolver.insert(ProviderContract.AppsUse.getContentUri(), used)
        // Unlocking checks the day's use and starts the parent check with REASON_TIME_UP as its
        // request code.
        send(Intent.ACTION_USER_PRESENT)
        val lock = shadowOf(context).nextStartedActivity
        assertEquals(VerifyLockScreenPwdActivity::class.java.name, lock.component!!.className)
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
        // Clearing appList lets awaitUntil wait for this load's result instead of an earlier one.
        model.appList = null
        AppListManager.getInstance().loadAppList()
        awaitUntil { model.appList?.isAvailable("com.android.camera") == true }
        assertTrue(model.desktopItems.any { it.packageName == "com.android.camera" })

        // The package name travels in a package: URI, as the platform sends it. The app is
        // expected to drop camera from both the available list and the desktop.
        context.sendBroadcast(Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.android.camera")))
        awaitUntil { !model.appList!!.isAvailable("com.android.camera") && model.desktopItems.none { it.packageName == "com.android.camera" } }

        install("org.example.paint")
        // install gave the new package a launcher entry, so once the broadcast is handled it is
        // expected as addable.
        context.sendBroadcast(Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:org.example.paint")))
        awaitUntil { model.appList!!.getAddible("org.example.paint") != null }
    }

    @Test
    fun networkChangeReachesItsListeners() {
        val heard = ArrayList<NetWorkUtils.NetworkStatus>()
        val listener = object : NetworkStateReceiver.NetworkStateListener {
            override fun onNetworkChanged(status: NetWorkUtils.NetworkStatus) {
                heard.add(status)
            }
        }
        NetworkStateReceiver.addListener(listener)
        // The listener hears the first broadcast; after unregister the second reaches nobody.
        // Exactly one status is heard, equal to what NetWorkUtils reports for the current network.
        send(ConnectivityManager.CONNECTIVITY_ACTION)
        NetworkStateReceiver.unregister(listener)
        send(ConnectivityManager.CONNECTIVITY_ACTION)
        assertEquals(listOf(NetWorkUtils.getNetworkStatus(context)), heard)
    }

    @Test
    fun strangersMessageShowsTheSecretNoticeWhichOpensTheParentCheck() {
        // An empty AppListBean gives the model a list before the message arrives.
        MainModel.getInstance().appList = AppListBean()
        // A GSM SMS-DELIVER from +31641600986: "How are you?"
        val pdu = "07911326040000F0040B911346610089F60000208062917314080CC8F71D14969741F977FD07"
                .chunked(2).map { it.toInt(16).toByte() }.toByteArray()
        // The PDU goes in the "pdus" extra with format "3gpp", the way the telephony broadcast
        // carries it.
        context.sendBroadcast(Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", arrayOf<Any>(pdu)).putExtra("format", "3gpp"))
        shadowOf(Looper.getMainLooper()).idle()
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // The notice is a NotificationView added straight to the window manager, so it is found
        // among the shadow window manager's views. single fails if none or several are shown.
        val notice = (shadowOf(wm) as ShadowWindowManagerImpl).views.filterIsInstance<NotificationView>().single()
        assertTrue(notice.isSecretNoti())
        assertEquals("How are you?", notice.findViewById<TextView>(R.id.noti_content).text.toString())
        // The sender's address is kept in preferences.
        assertEquals("+31641600986", PreferenceModel.getInstance().getLastAddr())

        // Tapping the notice opens the parent check with isFromScretNoti set. The notice stays up
        // until SecretNotiManager clears it.
        notice.findViewById<View>(R.id.noti_view).performClick()
        val check = shadowOf(context).nextStartedActivity
        assertEquals(VerifyLockScreenPwdActivity::class.java.name, check.component!!.className)
        assertTrue(check.getBooleanExtra("isFromScretNoti", false))
        assertTrue(notice.isShown)
        SecretNotiManager.getInstance()!!.clearSecretNoti()
        assertFalse(notice.isShown)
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
        // The recent-apps key closes the system dialogs too, but leaves the screen in front.
        context.sendBroadcast(Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"))
        shadowOf(Looper.getMainLooper()).idle()
        // After the recent-apps reason MainActivity is still open, and the listener was not
        // called, since pressed ends at 1.
        assertFalse(MainActivity.getInstance()!!.isFinishing)
        // The homekey reason calls the listener once and finishes MainActivity.
        context.sendBroadcast(Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"))
        shadowOf(Looper.getMainLooper()).idle()
        HomeKeyPressReceiver.removeListener(listener)
        assertEquals(1, pressed)
        assertTrue(MainActivity.getInstance()!!.isFinishing)
    }

    @Test
    fun dateChangeWritesTheDaySoFarAndRecordsOn() {
        // The short sleep gives the open stretch some length before the date change closes it.
        Thread.sleep(50)
        send(Intent.ACTION_DATE_CHANGED)
        val deadline = System.currentTimeMillis() + 5_000
        // The row is written without the main looper being idled, so the loop only waits, up to 5
        // seconds, for it to appear.
        while (recorded().isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
        }
        // The stretch belongs to the app's own package, which is in front, and recording carries
        // on into the new day.
        assertEquals(context.packageName, recorded().single().first)
        assertTrue(RecordManager.instance.isRecording)
    }

    @Test
    fun screenOffPausesTheRecordAndUnlockResumesIt() {
        // The launch in @Before made children mode active and started recording.
        assertTrue(ChildrenModeAppLication.getInstance().activityTracker!!.isChildrenModeActive)
        assertTrue(RecordManager.instance.isRecording)
        // 50 ms of use pass before the screen goes off; the row's length must cover at least that.
        Thread.sleep(50)
        send(Intent.ACTION_SCREEN_OFF)
        // The pause waits a second, so a screen that comes straight back on loses nothing.
        assertTrue(RecordManager.instance.isRecording)
        // idleFor moves the main looper's clock forward one second, which runs the delayed pause.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertFalse(RecordManager.instance.isRecording)
        val row = recorded().single()
        assertEquals(context.packageName, row.first)
        assertTrue(row.second >= 50)

        // Recording is back once screen-on is followed by the unlock.
        send(Intent.ACTION_SCREEN_ON)
        send(Intent.ACTION_USER_PRESENT)
        assertTrue(RecordManager.instance.isRecording)
    }
}
