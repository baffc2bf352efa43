/*
 * Robolectric tests of DataCleaner on the app's own context. One test registers a second
 * home-screen app in the shadow package manager, then checks that setDefaultLauncher records this
 * app's MainActivity as the preferred HOME handler and that HOME now resolves to it. The other
 * test fills the cache folder and a database file, then checks that clearAppData empties the cache
 * and keeps the database.
 */
package com.vivo.childrenmode.util

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DataCleanerTest {

    @Test
    fun childDesktopBecomesPreferredHomeAmongTheLaunchers() {
        val context = RuntimeEnvironment.getApplication()
        val pm = context.packageManager
        // A rival HOME handler gives setDefaultLauncher something to win against when HOME is
        // resolved.
        val otherHome = ResolveInfo()
        otherHome.activityInfo = ActivityInfo()
        otherHome.activityInfo.packageName = "com.example.launcher"
        otherHome.activityInfo.name = "com.example.launcher.Home"
        otherHome.match = IntentFilter.MATCH_CATEGORY_EMPTY
        val homeIntent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
        // The rival is registered for this same MAIN and HOME intent, which the last assertion
        // resolves again.
        shadowOf(pm).addResolveInfoForIntent(homeIntent, otherHome)

        DataCleaner.setDefaultLauncher(context)

        val filters = ArrayList<IntentFilter>()
        val activities = ArrayList<ComponentName>()
        pm.getPreferredActivities(filters, activities, context.packageName)
        assertEquals(listOf(ComponentName(context, "com.vivo.childrenmode.ui.activity.MainActivity")), activities)
        assertTrue(filters[0].hasCategory(Intent.CATEGORY_HOME))
        // The rival is still installed, so landing on this package shows that the preferred entry
        // decides the resolution.
        assertEquals(context.packageName,
            pm.resolveActivity(homeIntent, PackageManager.MATCH_DEFAULT_ONLY)!!.activityInfo.packageName)
    }

    @Test
    fun appDataLeavesDatabasesAndKeepsNoCache() {
        val context = RuntimeEnvironment.getApplication()
        val cached = File(context.cacheDir, "images/a.png")
        // The nested images folder checks that clearing reaches below the top of the cache folder.
        cached.parentFile!!.mkdirs()
        cached.writeText("x")
        val database = context.getDatabasePath("kept.db")
        database.parentFile!!.mkdirs()
        database.writeText("x")

        DataCleaner.clearAppData(context)

        assertFalse(cached.exists())
        // The cache folder itself must still exist, or listFiles would give null and the !! would
        // throw, and it must be empty.
        assertEquals(0, context.cacheDir.listFiles()!!.size)
        assertTrue(database.exists())
    }
}
