package com.vivo.childrenmode.ui.activity

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.vivo.childrenmode.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun launcherOpensMainScreenWithItsTabs() {
        val context = RuntimeEnvironment.getApplication()
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.packageName)
        val info = context.packageManager.queryIntentActivities(launch, 0).single().activityInfo
        assertEquals(MainActivity::class.java.name, info.name)

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        assertEquals(activity, MainActivity.getInstance())
        val mine = activity.findViewById<TextView>(R.id.mTabMine)
        assertEquals(context.getString(R.string.tab_mine), mine.text.toString())
        assertTrue(activity.findViewById<View>(R.id.mTabHome).isSelected)
        mine.performClick()
        assertTrue(mine.isSelected)
    }

    @Test
    fun preLoadingOpensHomeAndBackLeaves() {
        val controller = Robolectric.buildActivity(PreLoadingActivity::class.java).setup()
        val next = shadowOf(controller.get()).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertTrue(controller.get().isFinishing)

        val second = Robolectric.buildActivity(PreLoadingActivity::class.java).create()
        second.get().onBackPressed()
        assertTrue(second.get().isFinishing)
    }
}
