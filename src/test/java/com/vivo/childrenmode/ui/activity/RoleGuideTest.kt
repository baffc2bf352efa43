package com.vivo.childrenmode.ui.activity

import android.database.Cursor
import android.net.Uri
import android.view.View
import android.widget.EditText
import com.vivo.childrenmode.R
import com.vivo.childrenmode.manager.UserInfoManager
import com.vivo.childrenmode.model.PreferenceModel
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

@RunWith(RobolectricTestRunner::class)
class RoleGuideTest {

    /** A fresh install: the singletons outlive a test's application and database. */
    @Before
    fun freshInstall() {
        PreferenceModel.getInstance().setLicenseAccept(false)
        PreferenceModel.getInstance().setCreateRoleGuideShow(false)
        UserInfoManager::class.java.getDeclaredField("role").apply { isAccessible = true }.set(UserInfoManager.getInstance(), null)
    }

    /** The consent, then the guide it leads to. */
    private fun startGuide(): CreateRoleGuideActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        main.findViewById<View>(R.id.mLicenseDeclareViewOk).performClick()
        val next = shadowOf(main).nextStartedActivity
        assertEquals(CreateRoleGuideActivity::class.java.name, next.component!!.className)
        return Robolectric.buildActivity(CreateRoleGuideActivity::class.java, next).setup().visible().get()
    }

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
            assertEquals(1, it.getInt(1))
            assertEquals(1, it.getInt(2))
        }
        val again = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertNull(shadowOf(again).nextStartedActivity)
    }

    @Test
    fun emptyNicknameIsRefusedAndSkipSavesNothing() {
        val guide = startGuide()
        guide.findViewById<View>(R.id.mPositiveBtnTv).performClick()
        assertFalse(guide.isFinishing)
        guide.findViewById<View>(R.id.mSkipTv).performClick()
        assertTrue(guide.isFinishing)
        roles().use { assertEquals(0, it.count) }
        assertTrue(PreferenceModel.getInstance().getCreateRoleGuideShow())
    }
}
