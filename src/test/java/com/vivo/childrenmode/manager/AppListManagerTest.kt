/*
 * Loads the app list end to end. Three inputs feed AppListManager.loadAppList: a fresh
 * AppListProvider database with its seeded layout, a black-list row, and launcher entries in
 * Robolectric's package manager. The result is read back through MainModel. The test waits for
 * AppInstallManager's listener, then checks which apps are available, addable or black-listed, and
 * where the seeded ones sit on the desktop and in the folder.
 */
package com.vivo.childrenmode.manager

import android.content.ContentValues
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.ResolveInfo
import android.os.Looper
import com.vivo.childrenmode.bean.AppListBean
import com.vivo.childrenmode.model.MainModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CountDownLatch

@RunWith(RobolectricTestRunner::class)
class AppListManagerTest {
    private val context get() = RuntimeEnvironment.getApplication()

    /**
     * Registers a launcher activity for pkg in the shadow package manager, so a MAIN/LAUNCHER
     * query returns it. The system flag separates a user app, which may be added, from an unlisted
     * system app, which may not.
     */
    private fun installLauncherApp(pkg: String, label: String, system: Boolean) {
        val info = ResolveInfo()
        info.nonLocalizedLabel = label
        info.activityInfo = ActivityInfo()
        info.activityInfo.packageName = pkg
        info.activityInfo.name = "$pkg.Main"
        info.activityInfo.applicationInfo = ApplicationInfo()
        info.activityInfo.applicationInfo.packageName = pkg
        info.activityInfo.applicationInfo.flags = if (system) ApplicationInfo.FLAG_SYSTEM else 0
        shadowOf(context.packageManager).addResolveInfoForIntent(
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info)
    }

    @Test
    fun loadKeepsTheAllowedInstalledApps() {
        Robolectric.setupContentProvider(AppListProvider::class.java, ProviderContract.AUTHORITY)
        val black = ContentValues()
        black.put("ap_name", "Blocked")
        black.put("pack_name", "org.example.blocked")
        // The test later expects isBlack for this package, so this row with ap_indicate 0 is what
        // puts it on the black list.
        black.put("ap_indicate", 0)
        context.contentResolver.insert(ProviderContract.AppTable.getUri(), black)
        // camera and calculator are seeded (desktop and folder), gallery is seeded but not installed
        installLauncherApp("com.android.camera", "Camera", true)
        installLauncherApp("com.android.calculator2", "Calculator", true)
        installLauncherApp("org.example.paint", "Paint", false)
        installLauncherApp("com.android.settings", "Settings", true)
        installLauncherApp("org.example.blocked", "Blocked", false)

        val loaded = CountDownLatch(1)
        val listener = object : AppInstallManager.AppListListener {
            override fun onAppListLoaded(appList: AppListBean) = loaded.countDown()
        }
        // The listener is registered before the load starts so the callback can't be missed. It is
        // removed afterwards because the AppInstallManager instance from getInstance outlives this
        // test.
        AppInstallManager.getInstance().addAppListListener(listener)
        AppListManager.getInstance().loadAppList()
        val deadline = System.currentTimeMillis() + 10_000
        // Work posted to the main looper only runs when the looper is idled. The loop idles it
        // every 10 ms until the latch opens or 10 seconds pass; on a timeout the assertions below
        // fail instead of the test hanging.
        while (loaded.count > 0 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        AppInstallManager.getInstance().removeAppListListener(listener)

        val model = MainModel.getInstance()
        val appList = model.appList!!
        // Only apps that are both seeded and installed are available. Sorting removes any
        // dependence on the order of the load.
        assertEquals(listOf("com.android.calculator2", "com.android.camera"),
            model.availableApps.map { it.packageName }.sorted())
        assertEquals("Camera", appList.getAvailable("com.android.camera")!!.appName)
        // Gallery is seeded but has no launcher entry, so it is not available.
        assertFalse(appList.isAvailable("com.android.gallery3d"))
        // a user app may be added; a system app the list doesn't name and a black-listed app may not
        assertNotNull(appList.getAddible("org.example.paint"))
        assertFalse(appList.isAvailable("org.example.paint"))
        assertNull(appList.getAddible("com.android.settings"))
        assertNull(appList.getAddible("org.example.blocked"))
        assertTrue(appList.isBlack("org.example.blocked"))

        // The camera item on the desktop carries container -100, the same value the seeded camera
        // row holds in the provider test.
        val camera = model.desktopItems.single { it.packageName == "com.android.camera" }
        assertEquals(-100L, camera.container)
        // The one seeded folder holds calculator alone.
        assertEquals(listOf("com.android.calculator2"), model.folders.single().mContents.map { it.packageName })
    }
}
