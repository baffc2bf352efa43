/*
 * Covers first-run profile creation. The licence OK on MainActivity leads to
 * CreateRoleGuideActivity, whose nickname and gender go to the roles provider and, through
 * ContentServerRule, to the server. freshInstall resets the singletons before each test.
 * startGuide passes the consent and builds the guide from the intent MainActivity started. roles
 * reads nickname, sex and flag2. The third test goes on through the mine tab and the lock-screen
 * check to CreateEditRoleActivity. There it edits name, gender and birthday, then stops the server
 * and saves again locally.
 */
package com.vivo.childrenmode.ui.activity

import android.app.AlertDialog
import android.content.DialogInterface
import android.database.Cursor
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.EditText
import android.widget.TextView
import com.vivo.childrenmode.R
import com.vivo.childrenmode.manager.UserInfoManager
import com.vivo.childrenmode.model.PreferenceModel
import com.vivo.childrenmode.net.ContentServerRule
import com.vivo.childrenmode.plugin.lockpattern.LockPatternUtilsProxy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class RoleGuideTest {
    @get:Rule
    val server = ContentServerRule()

    /**
     * A fresh install: the singletons outlive a test's application and database. The database's
     * first opening asks for the licence again: it is opened first.
     */
    @Before
    fun freshInstall() {
        // Clears the role held by UserInfoManager's singleton through its private field.
        UserInfoManager::class.java.getDeclaredField("role").apply { isAccessible = true }.set(UserInfoManager.getInstance(), null)
        // The value is discarded; only the database opening the read triggers matters.
        UserInfoManager.getInstance().createRoleDone
        // Written after that opening, so these flags are the ones MainActivity reads.
        PreferenceModel.getInstance().setLicenseAccept(false)
        PreferenceModel.getInstance().setCreateRoleGuideShow(false)
    }

    /** The consent, then the guide it leads to. */
    private fun startGuide(): CreateRoleGuideActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        // The consent's OK starts the guide, read on the next line.
        main.findViewById<View>(R.id.mLicenseDeclareViewOk).performClick()
        val next = shadowOf(main).nextStartedActivity
        assertEquals(CreateRoleGuideActivity::class.java.name, next.component!!.className)
        return Robolectric.buildActivity(CreateRoleGuideActivity::class.java, next).setup().visible().get()
    }

    /**
     * The caller must close the cursor; each use below wraps it in use.
     */
    private fun roles(): Cursor = RuntimeEnvironment.getApplication().contentResolver.query(
        Uri.parse("content://com.vivo.mod.child/roles"), arrayOf("nickname", "sex", "flag2"), null, null, null)!!

    @Test
    fun firstRunCompletesGuideAndSavesProfile() {
        val guide = startGuide()
        guide.findViewById<EditText>(R.id.mEditNickNameEt).setText("Mia")
        guide.findViewById<View>(R.id.mLtPrincessCb).performClick()
        guide.findViewById<View>(R.id.mPositiveBtnTv).performClick()
        assertTrue(guide.isFinishing)
        roles().use {
            assertTrue(it.moveToFirst())
            assertEquals("Mia", it.getString(0))
            // Choosing princess stores sex 1 locally; flag2 is also expected to be 1.
            assertEquals(1, it.getInt(1))
            assertEquals(1, it.getInt(2))
        }
        val again = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // With a role saved, a new MainActivity starts nothing: neither consent nor guide comes
        // back.
        assertNull(shadowOf(again).nextStartedActivity)
    }

    @Test
    fun emptyNicknameIsRefusedAndSkipSavesNothing() {
        val guide = startGuide()
        // Saving with no nickname is refused and leaves the guide open.
        guide.findViewById<View>(R.id.mPositiveBtnTv).performClick()
        assertFalse(guide.isFinishing)
        guide.findViewById<View>(R.id.mSkipTv).performClick()
        assertTrue(guide.isFinishing)
        // Skip finishes the guide with no row in roles but still records the guide as shown.
        roles().use { assertEquals(0, it.count) }
        assertTrue(PreferenceModel.getInstance().getCreateRoleGuideShow())
    }

    @Test
    fun guideProfileAndItsEditReachTheServer() {
        // Reads one field of the server's stored role for this openid as a string, or null while
        // the server has no such role.
        val kept = { field: String -> server.server.role("test-openid-0001")?.get(field)?.asString }
        val guide = startGuide()
        guide.findViewById<EditText>(R.id.mEditNickNameEt).setText("Mia")
        guide.findViewById<View>(R.id.mLtPrincessCb).performClick()
        guide.findViewById<View>(R.id.mPositiveBtnTv).performClick()
        server.await { kept("roleName") == "Mia" }
        // The same princess choice that is sex 1 locally reaches the server as gender "0".
        assertEquals("0", kept("gender"))

        // The mine tab's card, through the parent check, opens the editor.
        LockPatternUtilsProxy(RuntimeEnvironment.getApplication()).saveLockCredential("1234", 3)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        main.findViewById<View>(R.id.mTabMine).performClick()
        // Runs the main looper so the mine tab's content, including mRoleArea, is in place before
        // the click.
        ShadowLooper.idleMainLooper()
        main.findViewById<View>(R.id.mRoleArea).performClick()
        val check = Robolectric.buildActivity(VerifyLockScreenPwdActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val keys = check.findViewById<ViewGroup>(R.id.verify_keys)
        for (c in "1234") {
            (0 until keys.childCount).map { keys.getChildAt(it) }.first { it is TextView && it.text == c.toString() }.performClick()
        }
        ShadowLooper.idleMainLooper()
        val edit = Robolectric.buildActivity(CreateEditRoleActivity::class.java, shadowOf(check).nextStartedActivity).setup().visible().get()
        edit.findViewById<EditText>(R.id.mEditNickNameEt).setText("Leo")
        edit.findViewById<View>(R.id.mLtPrinceCb).performClick()
        edit.findViewById<View>(R.id.mEditBirthdayTv).performClick()
        val picker = ShadowDialog.getLatestDialog() as AlertDialog
        (picker.findViewById<ViewGroup>(android.R.id.custom).getChildAt(0) as DatePicker).updateDate(2018, 2, 15)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        edit.findViewById<View>(R.id.mPositiveBtnTv).performClick()
        server.await { kept("roleName") == "Leo" }
        // Prince reaches the server as gender "1", the opposite of princess.
        assertEquals("1", kept("gender"))
        assertEquals("2018-03-15", kept("birthDate"))

        // With the server stopped the local save still stands.
        server.server.stop()
        // Built without an intent, after the server has been stopped.
        val again = Robolectric.buildActivity(CreateEditRoleActivity::class.java).setup().get()
        again.findViewById<EditText>(R.id.mEditNickNameEt).setText("Max")
        again.findViewById<View>(R.id.mPositiveBtnTv).performClick()
        // The first row holds the new name even though the server is down.
        roles().use {
            assertTrue(it.moveToFirst())
            assertEquals("Max", it.getString(0))
        }
    }
}
