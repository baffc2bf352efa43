package com.vivo.childrenmode.ui.activity

import android.content.Intent
import android.provider.Settings
import android.view.ViewGroup
import android.widget.TextView
import com.vivo.childrenmode.R
import com.vivo.childrenmode.plugin.lockpattern.LockPatternUtilsProxy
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
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSystemProperties

@RunWith(RobolectricTestRunner::class)
class VerifyLockScreenPwdActivityTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * The phone's lock screen has the PIN 1234; its ROM blurs behind the check (the host has no
     * wallpaper for the app to blur itself).
     */
    @Before
    fun storePin() {
        LockPatternUtilsProxy(context).saveLockCredential("1234", 3)
        ShadowSystemProperties.override("ro.childrenmode.blur_render", "true")
    }

    private fun open(requestCode: Int) = Robolectric.buildActivity(VerifyLockScreenPwdActivity::class.java,
        Intent(context, VerifyLockScreenPwdActivity::class.java).putExtra("requestCode", requestCode)).setup().get()

    private fun enter(activity: VerifyLockScreenPwdActivity, pin: String) {
        val keys = activity.findViewById<ViewGroup>(R.id.verify_keys)
        for (c in pin) {
            (0 until keys.childCount).map { keys.getChildAt(it) }
                .first { it is TextView && it.text.toString() == c.toString() }.performClick()
        }
        ShadowLooper.idleMainLooper()
    }

    private fun title(activity: VerifyLockScreenPwdActivity) =
        activity.findViewById<TextView>(R.id.verify_title).text.toString()

    @Test
    fun desktopStoreEntryOpensTheCheckForTheAppStore() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // What the desktop's store button calls (ChildDesktopFragment).
        main.mainPresenter!!.exitDesktop()
        val next = shadowOf(main).nextStartedActivity
        assertEquals(VerifyLockScreenPwdActivity::class.java.name, next.component!!.className)
        assertEquals(6, next.getIntExtra("requestCode", -1))
    }

    @Test
    fun rightPinOpensTheScreenTheRequestCodeNames() {
        val activity = open(0)
        assertEquals(context.getString(R.string.verify_prompt_pin), title(activity))
        enter(activity, "1234")
        val next = shadowOf(activity).nextStartedActivity
        assertEquals("com.vivo.childrenmode.ui.activity.NewSettingsActivity", next.component!!.className)
        assertEquals("3", next.getStringExtra("e_type"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun wrongPinShowsTheErrorAndCounts() {
        val activity = open(6)
        enter(activity, "1111")
        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals(context.getString(R.string.verify_wrong, 1), title(activity))
        assertEquals(1, Settings.Global.getInt(context.contentResolver, "error_confirm_attempts"))
        assertEquals("", activity.findViewById<com.vivo.childrenmode.ui.activity.view.PasswordTextView>(R.id.simDot).password)
    }

    @Test
    fun lockOutHoldsAfterFiveWrongPinsEvenForTheRightOne() {
        val first = open(6)
        repeat(5) { enter(first, "9999") }
        assertEquals(context.getString(R.string.verify_locked_out, 30), title(first))
        assertFalse(first.findViewById<ViewGroup>(R.id.verify_keys).getChildAt(0).isEnabled)

        val again = open(6)
        assertEquals(context.getString(R.string.verify_locked_out, 30), title(again))
        enter(again, "1234")
        assertNull(shadowOf(again).nextStartedActivity)

        ShadowLooper.idleMainLooper(31, java.util.concurrent.TimeUnit.SECONDS)
        assertEquals(context.getString(R.string.verify_prompt_pin), title(again))
        enter(again, "1234")
        assertEquals("com.vivo.childrenmode.ui.activity.RecAppStoreActivity",
            shadowOf(again).nextStartedActivity.component!!.className)
    }
}
