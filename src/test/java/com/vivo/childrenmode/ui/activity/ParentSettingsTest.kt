/*
 * Exercises the parent settings screens under Robolectric against a registered AppListProvider.
 * Results are read back from its settings table, from system settings and from PreferenceModel.
 * The helpers find the single ListView of a SetBaseActivity, tap preset or custom rows, and
 * confirm dialogs, idling the main looper after each click. Tests cover time, battery and data
 * limits, the data limit reached through the lock-screen check and counted from shadow traffic
 * stats, and usage from the apps-use table. They also cover the eye-protection and other switches,
 * allowing an app and limiting its time, the custom time dialog's bounds, and the settings home.
 */
package com.vivo.childrenmode.ui.activity

import android.app.AlertDialog
import android.app.KeyguardManager
import android.content.ContentValues
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.ResolveInfo
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.Switch
import android.widget.TextView
import com.vivo.childrenmode.R
import com.vivo.childrenmode.bean.AppInfoBean
import com.vivo.childrenmode.bean.AppListBean
import com.vivo.childrenmode.bean.SettingOptionBean
import com.vivo.childrenmode.manager.AppInstallManager
import com.vivo.childrenmode.manager.AppListManager
import com.vivo.childrenmode.manager.AppListProvider
import com.vivo.childrenmode.manager.ConnectionManager
import com.vivo.childrenmode.manager.ProviderContract
import com.vivo.childrenmode.model.MainModel
import com.vivo.childrenmode.model.PreferenceModel
import com.vivo.childrenmode.net.ContentServerRule
import com.vivo.childrenmode.plugin.lockpattern.LockPatternUtilsProxy
import com.vivo.childrenmode.util.TimeUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowSystemProperties
import org.robolectric.shadows.ShadowTrafficStats
import java.util.Calendar
import java.util.concurrent.CountDownLatch

@RunWith(RobolectricTestRunner::class)
class ParentSettingsTest {
    private val context get() = RuntimeEnvironment.getApplication()

    /**
     * Runs before every test, so each one can query and insert through ProviderContract.AUTHORITY.
     */
    @Before
    fun provider() {
        Robolectric.setupContentProvider(AppListProvider::class.java, ProviderContract.AUTHORITY)
    }

    /**
     * Returns set_value of the settings row whose set_name is key, or null when no row matches.
     * The !! fails the test at once on a null cursor, and use closes the cursor.
     */
    private fun setting(key: String): String? =
        context.contentResolver.query(ProviderContract.settings.contentUri(), arrayOf("set_value"),
            "set_name=?", arrayOf(key), null)!!.use { if (it.moveToFirst()) it.getString(0) else null }

    /**
     * Depth-first. A ListView is returned without searching inside it, and any other leaf view
     * adds nothing.
     */
    private fun lists(root: View): List<ListView> = when (root) {
        is ListView -> listOf(root)
        is ViewGroup -> (0 until root.childCount).flatMap { lists(root.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * single() throws when the screen has no list or more than one, so taps by position always go
     * to the one list.
     */
    private fun list(root: View) = lists(root).single()

    /**
     * The activity itself is dropped, so its later lifecycle is never driven; only its list is
     * used.
     */
    private fun <T : SetBaseActivity<*>> open(cls: Class<T>): ListView =
        list(Robolectric.buildActivity(cls).setup().get().window.decorView)

    /** Taps the custom option at [position], types [values] into the dialog's fields and confirms. */
    private fun custom(list: ListView, position: Int, vararg values: Pair<Int, String>) {
        // A null view is enough because the click is dispatched by position. idle runs what the
        // click posted before the latest dialog is read.
        list.performItemClick(null, position, 0)
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        for ((id, text) in values) dialog.findViewById<EditText>(id).setText(text)
        confirm(dialog)
    }

    /** A dialog button's click is handled on the main looper. */
    private fun confirm(dialog: AlertDialog) {
        // idle after the click runs the work the button posted, so the stored values can be read
        // right after this returns.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun limitsArePickedFromPresetsOrCustomAndReadBack() {
        // daily time: header, 30 min, 1 h, 2 h, no limit, custom
        var time = open(SetTimeLimitActvity::class.java)
        // Position 2 is the 1 h preset, stored as minutes: 60.
        time.performItemClick(null, 2, 0)
        assertEquals("60", setting("availabe_time_limit"))
        custom(time, 5, R.id.hour to "1", R.id.minutes to "45")
        // The custom 1 h 45 min is stored as 1 × 60 + 45 = 105 minutes.
        assertEquals("105", setting("availabe_time_limit"))
        time = open(SetTimeLimitActvity::class.java)
        // A fresh screen reads the stored 105 back, checks the custom row, and formats it as hours
        // and minutes again.
        val custom = time.getItemAtPosition(5) as SettingOptionBean
        assertTrue(custom.isChecked)
        assertEquals("1 h 45 min", custom.getOptionValueStr(context))

        // low battery: header, 10 %, 20 %, 30 %, no limit, custom
        open(SetLowBatteryLimitActivity::class.java).performItemClick(null, 2, 0)
        // Position 2 is 20 %, stored as the bare number.
        assertEquals("20", setting("low_battery_limit"))

        // mobile data: header, none, 100, 500, 1024 MB, no limit, custom
        custom(open(SetDataUsageLimitActivity::class.java), 6, R.id.value to "300")
        assertEquals("300", setting("data_usage_limit"))
        // The custom 300 MB is also kept in PreferenceModel as the usable MB.
        assertEquals(300, PreferenceModel.getInstance().getUsableDataFlow())
    }

    /**
     * Running total of mobile bytes received. ShadowTrafficStats takes absolute counts, so each
     * call adds to this total and sets the sum. As an Int it stays below 2048 MB; this test
     * reaches 750 MB.
     */
    private var mobileBytes = 0

    /** The phone counted [mb] more MB of mobile data; [change] sends the connectivity change that has it checked. */
    private fun useMobileData(mb: Int, change: Boolean = true) {
        // MB are turned into bytes: 100 MB is 104,857,600 bytes.
        mobileBytes += mb * 1024 * 1024
        ShadowTrafficStats.setMobileRxBytes(mobileBytes)
        if (change) context.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        // Broadcast receivers run on the main looper, so the usage is counted before this returns.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Bytes to whole MB, truncated.
     */
    private fun usedMb() = PreferenceModel.getInstance().getUsedDataFlow() / (1024 * 1024)

    @Test
    fun theMobileDataLimitSavedThroughTheCheckIsCountedUntilUsedUpAndRecovered() {
        // Started by hand for this test only; its server is stopped on the test's last line.
        val server = ContentServerRule().apply { start() }
        val preferences = PreferenceModel.getInstance()
        preferences.setLicenseAccept(true)
        preferences.setCreateRoleGuideShow(true)
        preferences.setBooleanValue(PreferenceModel.SELECT_AGE_DIALOG_DISPLAY, true)
        preferences.setBooleanValue("has_set_data_flow_by_user", false)
        // Both traffic counters are zero before MainActivity exists, so all counted usage comes
        // from the useMobileData calls below.
        ShadowTrafficStats.setMobileTxBytes(0)
        useMobileData(0, change = false)
        val cm = context.getSystemService(ConnectivityManager::class.java)
        // A connected TYPE_MOBILE network is reported as active before the home screen is built.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED))
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        // The PIN 1234 saved here is the one typed on the check's key pad below.
        LockPatternUtilsProxy(home).saveLockCredential("1234", 3)
        server.await { home.findViewById<View>(R.id.mSetMobileDataLayout).isShown }
        home.findViewById<View>(R.id.mCustomSetData).performClick()
        val check = shadowOf(context).nextStartedActivity
        assertEquals(5, check.getIntExtra("requestCode", -1))
        val verify = Robolectric.buildActivity(VerifyLockScreenPwdActivity::class.java, check).setup().get()
        val keys = verify.findViewById<ViewGroup>(R.id.verify_keys)
        // Each digit is pressed by finding the key among the pad's direct children whose text is
        // that digit.
        for (c in "1234") (0 until keys.childCount).map { keys.getChildAt(it) }
            .first { it is TextView && it.text.toString() == c.toString() }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // A correct PIN starts the limit screen, and its intent is taken from the verify
        // activity's shadow.
        val limits = Robolectric.buildActivity(SetDataUsageLimitActivity::class.java, shadowOf(verify).nextStartedActivity).setup().get()
        custom(list(limits.window.decorView), 6, R.id.value to "640")
        assertEquals("640", setting("data_usage_limit"))
        assertEquals(640, preferences.getUsableDataFlow())
        // Saved, nothing used: reopening the screen shows no used-up dialog.
        val saved = ShadowAlertDialog.getLatestAlertDialog()
        // assertSame against the dialog held just before shows that reopening the screen added no
        // new dialog.
        open(SetDataUsageLimitActivity::class.java)
        assertSame(saved, ShadowAlertDialog.getLatestAlertDialog())

        // 100 MB against the 640 MB limit keeps mobile data on. 600 more makes 700 MB, over 640,
        // which turns it off both in PreferenceModel and as 0 in the table.
        useMobileData(100)
        assertEquals(100, usedMb())
        assertTrue(preferences.getDataNetWorkEnable())
        useMobileData(600)
        assertFalse(preferences.getDataNetWorkEnable())
        assertEquals("0", setting("data_network_enable"))

        // Used up, mobile data is off: opening the screen offers to recover it.
        val data = open(SetDataUsageLimitActivity::class.java)
        // Position 6 is the custom row, still checked for 640 MB.
        assertTrue((data.getItemAtPosition(6) as SettingOptionBean).isChecked)
        val usedUp = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        // The message is the string resource formatted with the limit, 640.
        assertEquals(context.getString(R.string.data_usage_limit_content, 640), shadowOf(usedUp).message)
        // Confirming the recovery turns mobile data back on in preferences and the table, and
        // starts counting from 0 again.
        confirm(usedUp)
        assertTrue(preferences.getDataNetWorkEnable())
        assertEquals("1", setting("data_network_enable"))
        assertEquals(0, usedMb())

        // After a restart the monitor goes on counting while the setting allows mobile data.
        val restarted = ConnectionManager::class.java.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
        // No broadcast is sent, so the direct checkConnection call counts the 50 MB, on top of the
        // 0 left by the recovery.
        useMobileData(50, change = false)
        restarted.checkConnection()
        assertEquals(50, usedMb())
        server.server.stop()
    }

    /**
     * Registers each package as a launcher app labelled with the text after its last dot, so
     * org.example.paint shows as paint. It then loads the app list and returns once the listener
     * fires.
     */
    private fun loadApps(vararg pkgs: String) {
        for (pkg in pkgs) {
            val info = ResolveInfo()
            info.nonLocalizedLabel = pkg.substringAfterLast('.')
            info.activityInfo = ActivityInfo()
            info.activityInfo.packageName = pkg
            info.activityInfo.name = "$pkg.Main"
            info.activityInfo.applicationInfo = ApplicationInfo()
            info.activityInfo.applicationInfo.packageName = pkg
            shadowOf(context.packageManager).addResolveInfoForIntent(
                Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info)
        }
        // The load reports to the listener from another path. The loop idles the main looper,
        // where the callback can be posted, and sleeps 10 ms between passes until the latch
        // reaches zero.
        val loaded = CountDownLatch(1)
        val listener = object : AppInstallManager.AppListListener {
            override fun onAppListLoaded(appList: AppListBean) = loaded.countDown()
        }
        AppInstallManager.getInstance().addAppListListener(listener)
        AppListManager.getInstance().loadAppList()
        while (loaded.count > 0) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // The listener is removed so later app-list loads do not reach the spent latch.
        AppInstallManager.getInstance().removeAppListListener(listener)
    }

    /**
     * One usage interval ending at end and starting minutes earlier, in milliseconds: 2 minutes
     * starts 120,000 ms before end.
     */
    private fun used(pkg: String, end: Long, minutes: Int) {
        val values = ContentValues()
        values.put("pkg_name", pkg)
        values.put("begin_time_gmt", end - minutes * 60_000L)
        values.put("end_time_gmt", end)
        context.contentResolver.insert(ProviderContract.AppsUse.getContentUri(), values)
    }

    /** The texts of a usage page's rows: app and time used. */
    private fun rows(list: ListView) = (1 until list.adapter.count).map {
        // Position 0 is skipped as the header. Each row is read as the app label and its time text
        // joined by a space.
        val row = list.adapter.getView(it, null, list)
        row.findViewById<TextView>(R.id.app_name).text.toString() + " " + row.findViewById<TextView>(R.id.app_limit_time).text
    }

    @Test
    fun usageShowsTodayAndTheLastSevenDays() {
        loadApps("org.example.paint", "org.example.read")
        val now = System.currentTimeMillis()
        val today = TimeUtils.getDayStartMillis(Calendar.getInstance())
        // Today's entry runs from the day's start to two minutes after it. The others end 2, 3 and
        // 9 days ago, so only the first counts for today and the 9-day one falls outside the last
        // seven days.
        used("org.example.paint", today + 120_000L, 2)
        used("org.example.read", now - 2 * 86_400_000L, 45)
        used("org.example.paint", now - 3 * 86_400_000L, 30)
        used("org.example.read", now - 9 * 86_400_000L, 60)

        // idle after building lets the usage rows fill in before the first read.
        val activity = Robolectric.buildActivity(UsageStatsActivity::class.java).setup().visible().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("paint 2 min"), rows(list(activity.window.decorView)))
        activity.findViewById<View>(R.id.stats_last_seven_day).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Over seven days read has 45 min and paint 2 + 30 = 32 min, and read's 45 comes first.
        assertEquals(listOf("read 45 min", "paint 32 min"), rows(list(activity.window.decorView)))
    }

    @Test
    fun eyeProtectionSwitchesAreSaved() {
        // The eye-care property reads true when the screen is built, and each switch is then
        // asserted shown.
        ShadowSystemProperties.override("ro.childrenmode.eye_care", "true")
        val switches = mapOf(R.id.eys_care_mode_checkBtn to "children_mode_eyeprotection_key",
            R.id.gesture_remind_checkBtn to "key_settings_gesture_remind_switch",
            R.id.light_remind_checkBtn to "key_settings_light_remind_switch")
        // Building the screen once is enough to set the vision-care finished flag checked next.
        val first = Robolectric.buildActivity(VisionProtectionActivity::class.java).setup().get()
        // The entry's "new" dot in the settings goes once the screen was seen.
        assertTrue(PreferenceModel.getInstance().getSettingsVisionCareFinished())
        // Each switch is clicked once and must be stored as 1 or 0 to match its new state,
        // whatever state it started in. The map keeps those states for the reopened screen.
        val states = switches.mapValues { (id, key) ->
            val switch = first.findViewById<Switch>(id)
            assertTrue(switch.isShown)
            switch.performClick()
            assertEquals(if (switch.isChecked) "1" else "0", setting(key))
            switch.isChecked
        }
        // The eye-care switch is also written, in the same 1 or 0 form, to the system setting
        // children_mode_vision_care.
        assertEquals(if (states.getValue(R.id.eys_care_mode_checkBtn)) "1" else "0",
            Settings.System.getString(context.contentResolver, "children_mode_vision_care"))

        val again = Robolectric.buildActivity(VisionProtectionActivity::class.java).setup().get()
        for ((id, checked) in states) assertEquals(checked, again.findViewById<Switch>(id).isChecked)
    }

    @Test
    fun appIsAllowedAndItsTimeSetFromTheAppList() {
        loadApps("org.example.paint")
        val screen = Robolectric.buildActivity(AvailableAppListActivity::class.java).setup()
        val list = list(screen.get().window.decorView)
        val paint = (0 until list.count).first { (list.getItemAtPosition(it) as AppInfoBean).packageName == "org.example.paint" }
        val app = list.getItemAtPosition(paint) as AppInfoBean
        assertFalse(app.isSelected)
        // Clicking the row selects the app. Clicking its time area starts the per-app limit
        // screen, whose intent is read after the pause.
        list.performItemClick(null, paint, 0)
        list.adapter.getView(paint, null, list).findViewById<View>(R.id.time_layout).performClick()
        // The checks below run after the pause, when the selection has been saved.
        screen.pause()
        // Leaving the list stored the app as allowed, in its own row.
        assertTrue(MainModel.getInstance().appList!!.isAvailable("org.example.paint"))
        // The row is matched by the bean's id, the package and ap_indicate 2, and exactly one such
        // row must exist.
        val row = "_id=? AND pack_name=? AND ap_indicate=2"
        val args = arrayOf(app.id.toString(), "org.example.paint")
        assertEquals(1, context.contentResolver.query(ProviderContract.AppTable.getUri(), null, row, args, null)!!.use { it.count })

        val edit = shadowOf(screen.get()).nextStartedActivity
        assertEquals("org.example.paint", edit.getStringExtra("edit_app"))
        // header, 30 min, 1 h, 2 h, no limit, custom
        list(Robolectric.buildActivity(SetAppTimeLimitActivity::class.java, edit).setup().get().window.decorView)
            .performItemClick(null, 2, 0)
        // Position 2 picked just above is 1 h, stored in available_time_daily as 60 minutes.
        val stored = context.contentResolver.query(ProviderContract.AppTable.getUri(), arrayOf("available_time_daily"),
            row, args, null)!!.use { it.moveToFirst(); it.getInt(0) }
        assertEquals(60, stored)
        // After resume the row's time text shows those 60 minutes as 1 h.
        screen.resume()
        val shown = list.adapter.getView(paint, null, list).findViewById<TextView>(R.id.app_limit_time)
        assertEquals("1 h", shown.text.toString())
    }

    @Test
    fun customAppTimeOutOfRangeIsRefused() {
        loadApps("com.android.camera")
        val intent = Intent(context, SetAppTimeLimitActivity::class.java).putExtra("edit_app", "com.android.camera")
        list(Robolectric.buildActivity(SetAppTimeLimitActivity::class.java, intent).setup().get().window.decorView)
            .performItemClick(null, 5, 0)
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        val hour = dialog.findViewById<EditText>(R.id.hour)
        val minutes = dialog.findViewById<EditText>(R.id.minutes)
        // Typed values over range are clamped: 30 hours becomes 23 and 75 minutes becomes 59.
        hour.setText("30")
        minutes.setText("75")
        assertEquals("23", hour.text.toString())
        assertEquals("59", minutes.text.toString())
        // Nothing (or nothing but zeros) is no time: OK can't be pressed.
        hour.setText("")
        minutes.setText("0")
        assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled)
    }

    /** The parent check's success with request code 0 opens the settings so. */
    private fun settings() = Robolectric.buildActivity(NewSettingsActivity::class.java,
        Intent(context, NewSettingsActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            .putExtra("e_type", "1")).setup()

    @Test
    fun settingsSwitchesSaveAndEntriesOpenTheirScreens() {
        // Set before the screen is built: a secure device keyguard, and an updated version of
        // Int.MAX_VALUE with which the upgrade-tips dot is asserted shown.
        shadowOf(context.getSystemService(KeyguardManager::class.java)).setIsDeviceSecure(true)
        PreferenceModel.getInstance().setUpdatedVersion(Int.MAX_VALUE)
        val screen = settings()
        val activity = screen.get()
        // The global flag is 1 while the screen lives, and the end of the test checks it drops to
        // 0 after destroy.
        assertEquals(1, Settings.Global.getInt(context.contentResolver, "children_mode_in_setting"))
        assertTrue(activity.findViewById<View>(R.id.mUpgradeTipsDot).isShown)

        val keyguard = activity.findViewById<Switch>(R.id.settings_disable_keguard_checkbtn)
        keyguard.performClick()
        // Each switch is checked against the table in whatever state the click leaves it.
        assertEquals(if (keyguard.isChecked) "1" else "0", setting("no_screen_locker"))
        val face = activity.findViewById<Switch>(R.id.settings_face_unlock)
        face.performClick()
        assertEquals(if (face.isChecked) "1" else "0", setting("face_unlock"))
        // Safe launch is on by default; turning it off asks first.
        val safe = activity.findViewById<Switch>(R.id.safe_launch_btn)
        // Safe launch must be visible and on before it is tapped.
        assertTrue(safe.isShown && safe.isChecked)
        safe.performClick()
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The confirmation's negative button is the one that lets it go off: false is stored, and
        // the reopened screen shows it unchecked.
        assertEquals("false", Settings.Global.getString(context.contentResolver, "cm_safe_launch_switch"))

        val entries = mapOf(R.id.settings_usage to UsageStatsActivity::class.java,
            R.id.settings_apps to AvailableAppListActivity::class.java,
            R.id.eye_protection_layout to VisionProtectionActivity::class.java,
            R.id.settings_wallpaper to SetWallpaperActivity::class.java,
            R.id.settings_othersettings_layout to OtherSettingsActivity::class.java,
            R.id.settings_feedback_layout to FeedbackActivity::class.java,
            R.id.mAboutKidsMode to AboutKidsModeActivity::class.java)
        // nextStartedActivity removes each intent it returns, so each click is matched with
        // exactly the one intent it started.
        for ((id, cls) in entries) {
            activity.findViewById<View>(id).performClick()
            assertEquals(cls.name, shadowOf(activity).nextStartedActivity.component!!.className)
        }
        // The limit rows under the header: daily time, mobile data, low battery.
        val list = activity.findViewById<ListView>(R.id.lv_list)
        val rows = listOf(SetTimeLimitActvity::class.java, SetDataUsageLimitActivity::class.java, SetLowBatteryLimitActivity::class.java)
        for ((i, cls) in rows.withIndex()) {
            // Positions start at 1 because row 0 is the header. The row's view is built and passed
            // in along with its position.
            list.performItemClick(list.adapter.getView(i + 1, null, list), i + 1, 0)
            assertEquals(cls.name, shadowOf(activity).nextStartedActivity.component!!.className)
        }
        // A time picked there shows in its row on return.
        open(SetTimeLimitActvity::class.java).performItemClick(null, 3, 0)
        // Position 3 is the 2 h preset, picked on a separate screen. pause then resume makes the
        // settings list show it.
        screen.pause().resume()
        val time = list.adapter.getView(1, null, list).findViewById<TextView>(R.id.tv_value)
        assertEquals("2 h", time.text.toString())

        // Driving the lifecycle to destroy clears the flag. A new screen built after that must
        // show the same switch states.
        screen.pause().stop().destroy()
        assertEquals(0, Settings.Global.getInt(context.contentResolver, "children_mode_in_setting"))
        val again = settings().get()
        assertEquals(keyguard.isChecked, again.findViewById<Switch>(R.id.settings_disable_keguard_checkbtn).isChecked)
        assertEquals(face.isChecked, again.findViewById<Switch>(R.id.settings_face_unlock).isChecked)
        assertFalse(again.findViewById<Switch>(R.id.safe_launch_btn).isChecked)
    }

    @Test
    fun otherSettingsSwitchesSave() {
        // The recommend-game setting is set to 1 before the screen opens, and every switch is then
        // asserted shown.
        Settings.Global.putInt(context.contentResolver, "childrenmode_recommend_game", 1)
        val switches = mapOf(R.id.notification_setting_checkbtn to "notification_switch",
            R.id.settings_games_unlock to "game_unlock", R.id.settings_growth_report_btn to "growth_report_unlock")
        val first = Robolectric.buildActivity(OtherSettingsActivity::class.java).setup().get()
        // Each click is checked against the settings table as 1 or 0, and the states are compared
        // again on a fresh screen.
        val states = switches.mapValues { (id, key) ->
            val switch = first.findViewById<Switch>(id)
            assertTrue(switch.isShown)
            switch.performClick()
            assertEquals(if (switch.isChecked) "1" else "0", setting(key))
            switch.isChecked
        }
        val again = Robolectric.buildActivity(OtherSettingsActivity::class.java).setup().get()
        for ((id, checked) in states) assertEquals(checked, again.findViewById<Switch>(id).isChecked)
    }
}
