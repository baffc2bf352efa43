/*
 * Runs the About screen and the upgrade flows against the local ContentServer that
 * ContentServerRule starts and points the app at. It covers About's version label, licence link
 * and upgrade dialog; the newest-version toast; and the forced upgrade offered from the home after
 * the first-run age choice. setUp turns on the connect tips and reports a connected Wi-Fi network
 * through the shadow ConnectivityManager. Answers and downloads arrive on the main looper, so the
 * tests poll with waitFor. Tests that change the server's upgrade answer do so before starting any
 * screen.
 */
package com.vivo.childrenmode.ui.activity

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import com.vivo.childrenmode.R
import com.vivo.childrenmode.model.PreferenceModel
import com.vivo.childrenmode.net.ContentServerRule
import com.vivo.childrenmode.ui.view.AgeSelectDialog
import com.vivo.childrenmode.ui.view.DialogView
import com.vivo.childrenmode.ui.view.VivoUpgradeDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWindowManagerImpl

/**
 * About and the app's upgrade, as the parent settings open it (after the parent check), and the
 * app's own check on the home: the content-server stand-in lists version 2.0.0 (upgrade.json).
 */
@RunWith(RobolectricTestRunner::class)
class AboutTest {
    @get:Rule
    val server = ContentServerRule()
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        PreferenceModel.getInstance().setConnectTips(true)
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
    }

    /**
     * Tries up to 100 times, idling the main looper and then sleeping 50 ms, about five seconds in
     * all. Returns the first non-null value of get, and throws AssertionError if none came.
     */
    private fun <T> waitFor(get: () -> T?): T {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            get()?.let { return it }
            Thread.sleep(50)
        }
        throw AssertionError("timed out")
    }

    /**
     * setup takes the activity through create, start and resume.
     */
    private fun startAbout() = Robolectric.buildActivity(AboutKidsModeActivity::class.java).setup().get()

    @Test
    fun aboutShowsVersionOpensLicenceAndInstallsNewerVersion() {
        val about = startAbout()
        assertEquals("Version 1.0.0", about.findViewById<TextView>(R.id.mCurrentVersion).text.toString())
        about.findViewById<View>(R.id.mTermOfService).performClick()
        val licence = shadowOf(about).nextStartedActivity
        assertEquals(CMLicenseActivity::class.java.name, licence.component!!.className)
        // The licence screen gets license_from "1" when it is opened from About.
        assertEquals("1", licence.getStringExtra("license_from"))

        // Opening About starts an upgrade check, and the dialog shows once the server's answer
        // lists 2.0.0.
        val dialog = waitFor { (ShadowDialog.getLatestDialog() as? VivoUpgradeDialog)?.takeIf { it.isShowing } }
        assertEquals("Version: 2.0.0", dialog.findViewById<TextView>(R.id.upgrade_version).text.toString())
        // The permission is granted before the click, so the tap goes straight to the download
        // instead of asking for storage access as in the forced test below.
        shadowOf(context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val ok = dialog.findViewById<Button>(R.id.upgrade_ok)
        ok.performClick()
        // The first click downloads; the same button then installs, which opens one
        // PackageInstaller session.
        waitFor { dialog.state.takeIf { it == VivoUpgradeDialog.DialogState.DOWNLOADED } }
        ok.performClick()
        assertEquals(1, context.packageManager.packageInstaller.allSessions.size)
    }

    @Test
    fun sameVersionIsTheNewest() {
        // Setting newVerCode to 1 makes the offer the same version, so a toast says this is the
        // newest one instead of a dialog showing.
        server.server.upgrade().addProperty("newVerCode", 1)
        startAbout()
        assertEquals("This is the newest version", waitFor { ShadowToast.getTextOfLatestToast() })
    }

    @Test
    fun forcedUpgradeFromTheHomeCanOnlyBeTakenOrLeaveTheApp() {
        // forceUpgrade in the server's answer makes the offer one that cannot be declined.
        server.server.upgrade().addProperty("forceUpgrade", true)
        val preferences = PreferenceModel.getInstance()
        // These preferences mark the licence and role guide as done, let the age dialog show and
        // keep the home from asking for storage first, so the age dialog is the first thing on
        // screen.
        preferences.setLicenseAccept(true)
        preferences.setCreateRoleGuideShow(true)
        preferences.setBooleanValue(PreferenceModel.SELECT_AGE_DIALOG_DISPLAY, false)
        preferences.setRequestStoragePermissionFirst(false)
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()
        // The home's first-run age dialog; once it is answered the app checks for a newer version.
        val ages = waitFor { (ShadowDialog.getLatestDialog() as? AgeSelectDialog)?.takeIf { it.isShowing } }
            .findViewById<ViewGroup>(R.id.mAgeGroupList)
        // Picking the first age answers the dialog and lets the version check open
        // UpgradeDialogActivity.
        ages.getChildAt(0).performClick()
        val intent = waitFor { shadowOf(main).nextStartedActivity }
        assertEquals(UpgradeDialogActivity::class.java.name, intent.component!!.className)
        // The captured intent is replayed by hand, since Robolectric records started activities
        // without creating them.
        val first = Robolectric.buildActivity(UpgradeDialogActivity::class.java, intent).setup()
        val prompt = first.get()
        // The upgrade prompt is a DialogView added to the activity's window manager, found through
        // its shadow.
        val wm = Shadow.extract<ShadowWindowManagerImpl>(prompt.getSystemService(Context.WINDOW_SERVICE) as WindowManager)
        val view = wm.views.filterIsInstance<DialogView>().single()
        // In the FORCE state the cancel button reads Exit.
        assertEquals(DialogView.DialogState.FORCE, view.currentState)
        assertEquals("Exit", view.findViewById<Button>(R.id.upgrade_cancel).text.toString())

        // Without the storage permission: first the explanation, then a tip whose "Got it" leaves the app.
        view.findViewById<View>(R.id.upgrade_ok).performClick()
        // Without storage access the first tap shows the explanation dialog, and its positive
        // button closes it.
        val explanation = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(context.getString(R.string.upgrade_storage_permission_require), shadowOf(explanation).message)
        explanation.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(explanation.isShowing)
        // The second tap removes the DialogView and adds a view holding tv_got_it; single fails
        // unless exactly one such view is shown.
        view.findViewById<View>(R.id.upgrade_ok).performClick()
        assertTrue(wm.views.none { it is DialogView })
        wm.views.mapNotNull { it.findViewById<View>(R.id.tv_got_it) }.single().performClick()
        assertTrue(prompt.isFinishing && main.isFinishing)
        // The first prompt is taken through pause, stop and destroy before a second one is built
        // from the same intent.
        first.pause().stop().destroy()

        // Opened again with the permission: the package is downloaded from the stand-in; Exit leaves the app.
        shadowOf(context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val again = Robolectric.buildActivity(UpgradeDialogActivity::class.java, intent).setup().get()
        val offer = Shadow.extract<ShadowWindowManagerImpl>(again.getSystemService(Context.WINDOW_SERVICE) as WindowManager)
            .views.filterIsInstance<DialogView>().single()
        offer.findViewById<View>(R.id.upgrade_ok).performClick()
        // A finished download puts the view in FORCE_DOWNLOADED, where the button reads Install.
        waitFor { offer.currentState.takeIf { it == DialogView.DialogState.FORCE_DOWNLOADED } }
        assertEquals("Install", offer.findViewById<Button>(R.id.upgrade_ok).text.toString())
        // Exit in that state still finishes the activity.
        offer.findViewById<View>(R.id.upgrade_cancel).performClick()
        assertTrue(again.isFinishing)
    }
}
