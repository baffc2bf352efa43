/*
 * Checks the order in which AppIconLoader.getIconBitmap finds an app's icon: a bitmap drawable
 * stored on the AppInfoBean first, then the icon of the installed package, and null when neither
 * exists.
 */
package com.vivo.childrenmode.util.image

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import com.vivo.childrenmode.bean.AppInfoBean
import org.junit.After
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppIconLoaderTest {

    private val pkg = "com.example.study"

    /**
     * Clears the loader after each test so nothing it holds carries over into the next one.
     */
    @After
    fun tearDown() {
        AppIconLoader.clear()
    }

    private fun installWithIcon() {
        val context = RuntimeEnvironment.getApplication()
        val info = PackageInfo()
        info.packageName = pkg
        info.applicationInfo = ApplicationInfo()
        info.applicationInfo.packageName = pkg
        shadowOf(context.packageManager).installPackage(info)
        // A ColorDrawable carries no bitmap of its own, so any non-null result for this icon is a
        // bitmap the loader produced.
        shadowOf(context.packageManager).setApplicationIcon(pkg, ColorDrawable(Color.RED))
    }

    @Test
    fun storedIconComesBeforeTheInstalledOne() {
        installWithIcon()
        val app = AppInfoBean(pkg)
        val stored = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)
        app.iconBitmapDrawable = BitmapDrawable(RuntimeEnvironment.getApplication().resources, stored)

        // assertSame requires the very stored bitmap: not a copy, and not the installed red icon.
        assertSame(stored, AppIconLoader.getIconBitmap(app))
    }

    @Test
    fun withoutStoredIconTheInstalledAppsIconIsUsed() {
        installWithIcon()

        assertNotNull(AppIconLoader.getIconBitmap(AppInfoBean(pkg)))
    }

    @Test
    fun neitherStoredNorInstalledGivesNoIcon() {
        // This package is never installed and has no stored drawable.
        assertNull(AppIconLoader.getIconBitmap(AppInfoBean("com.example.absent")))
    }
}
