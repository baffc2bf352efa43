/*
 * Tests the app's start. It checks the launcher entries, MainActivity's licence consent and tabs,
 * the licence page opened from the consent text, and PreLoadingActivity's handoff. freshInstall
 * clears licence acceptance before each test, so every first MainActivity opens on the consent.
 * The consent's OK sets the accepted flag in PreferenceModel, removes the consent text from the
 * view tree and shows the nav bar. Exit leaves the flag false and finishes the activity. The
 * accepted flag outlives that activity, so a later MainActivity opens with no consent.
 */
package com.vivo.childrenmode.ui.activity

import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.webkit.WebView
import android.view.View
import android.widget.TextView
import com.vivo.childrenmode.R
import com.vivo.childrenmode.model.PreferenceModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {

    /** The preferences singleton outlives a test's application: start each test as a fresh install. */
    @Before
    fun freshInstall() {
        PreferenceModel.getInstance().setLicenseAccept(false)
    }

    @Test
    fun launcherOpensMainScreenWithItsTabs() {
        val context = RuntimeEnvironment.getApplication()
        // Asks only for this package's launcher activities; the filter below also drops entries
        // from other packages.
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.packageName)
        // The app's launcher entries: the main screen first (the start), then the online classroom.
        val names = context.packageManager.queryIntentActivities(launch, 0).map { it.activityInfo.name }
            .filter { it.startsWith(context.packageName) }
        // Order matters: the main screen must come before the online classroom.
        assertEquals(listOf(MainActivity::class.java.name, OnLineClassRoomActivity::class.java.name), names)

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        // Building the activity registers it as the instance MainActivity.getInstance returns.
        assertEquals(activity, MainActivity.getInstance())
        // First run: the consent covers the screen and the tabs are hidden until OK.
        val navBar = activity.findViewById<View>(R.id.mNavBar)
        assertTrue(activity.findViewById<View>(R.id.mLicenseDeclareViewText).isShown)
        assertFalse(navBar.isShown)
        activity.findViewById<View>(R.id.mLicenseDeclareViewOk).performClick()
        assertTrue(PreferenceModel.getInstance().getLicenseAccept())
        // The consent text is removed from the view tree, not just hidden, so the lookup returns
        // null.
        assertNull(activity.findViewById<View>(R.id.mLicenseDeclareViewText))
        assertTrue(navBar.isShown)

        val mine = activity.findViewById<TextView>(R.id.mTabMine)
        assertEquals(context.getString(R.string.tab_mine), mine.text.toString())
        // Home is the selected tab at first; tapping mine moves the selection.
        assertTrue(activity.findViewById<View>(R.id.mTabHome).isSelected)
        mine.performClick()
        assertTrue(mine.isSelected)
    }

    @Test
    fun acceptedLicenceIsNotAskedAgainAndExitLeaves() {
        val first = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        // Exit leaves the licence unaccepted and finishes the screen.
        first.findViewById<View>(R.id.mLicenseDeclareViewExit).performClick()
        assertFalse(PreferenceModel.getInstance().getLicenseAccept())
        assertTrue(first.isFinishing)

        // A second instance accepts, so the third below opens without the consent.
        Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
                .findViewById<View>(R.id.mLicenseDeclareViewOk).performClick()
        val second = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        assertNull(second.findViewById<View>(R.id.mLicenseDeclareViewText))
        assertTrue(second.findViewById<View>(R.id.mNavBar).isShown)
    }

    @Test
    fun consentLinkOpensLicencePage() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        val text = activity.findViewById<TextView>(R.id.mLicenseDeclareViewText)
        // The first ClickableSpan in the consent text is the licence link tapped here.
        val spans = (text.text as Spanned).getSpans(0, text.text.length, ClickableSpan::class.java)
        spans.first().onClick(text)
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(CMLicenseActivity::class.java.name, next.component!!.className)
        // license_from "0" marks the page as opened from the consent.
        assertEquals("0", next.getStringExtra("license_from"))

        val page = Robolectric.buildActivity(CMLicenseActivity::class.java, next).setup().get()
        val web = page.findViewById<WebView>(R.id.license_view)
        // Only the start of the asset path is checked, so any cm_license_ page under android_asset
        // passes.
        assertTrue(shadowOf(web).lastLoadedUrl.startsWith("file:///android_asset/cm_license_"))
    }

    @Test
    fun preLoadingOpensHomeAndBackLeaves() {
        // setup runs through resume; in that time the activity starts MainActivity and finishes
        // itself.
        val controller = Robolectric.buildActivity(PreLoadingActivity::class.java).setup()
        val next = shadowOf(controller.get()).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertTrue(controller.get().isFinishing)

        // Only created, so back is pressed before the activity has resumed, and it must still
        // finish.
        val second = Robolectric.buildActivity(PreLoadingActivity::class.java).create()
        second.get().onBackPressed()
        assertTrue(second.get().isFinishing)
    }
}
