/*
 * Checks that choosing a wallpaper goes from the list through the preview and the full-screen mock
 * desktop to the system wallpaper, and that the list then checks the new choice. flags reads which
 * grid cells show their check mark. Native graphics mode is used so the applied bitmap has real
 * pixel colours to compare.
 */
package com.vivo.childrenmode.ui.activity

import android.app.WallpaperManager
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.GridView
import android.widget.TextView
import com.vivo.childrenmode.R
import com.vivo.childrenmode.common.util.DeviceUtils
import com.vivo.childrenmode.model.PreferenceModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WallpaperTest {

    /**
     * Only laid-out children are counted, so the list is built visible and the cells checked must
     * be on screen.
     */
    private fun flags(list: SetWallpaperActivity): List<Int> {
        val grid = list.findViewById<GridView>(R.id.gridview)
        return (0 until grid.childCount).filter { grid.getChildAt(it).findViewById<View>(R.id.flag).visibility == View.VISIBLE }
    }

    @Test
    fun chosenWallpaperIsAppliedAndCheckedWhenListOpensAgain() {
        // The test starts with wallpaper 0 stored, so exactly one cell, index 0, is checked.
        PreferenceModel.getInstance().setWallpaper(0)
        val list = Robolectric.buildActivity(SetWallpaperActivity::class.java).setup().visible().get()
        assertEquals(listOf(0), flags(list))
        // A tap on cell 3's thumbnail starts the preview for wallpaper 3.
        list.findViewById<GridView>(R.id.gridview).getChildAt(3).findViewById<View>(R.id.thumb).performClick()

        val preview = Robolectric.buildActivity(WallpaperPreviewActivity::class.java,
            shadowOf(list).nextStartedActivity).setup().visible().get()
        // The mock desktop shows the phone's camera app.
        val camera = ApplicationInfo().apply { packageName = "com.android.camera"; nonLocalizedLabel = "Camera" }
        // With the package installed, the mock desktop can show the camera app's label.
        shadowOf(preview.packageManager).installPackage(PackageInfo().apply { packageName = camera.packageName; applicationInfo = camera })
        preview.findViewById<View>(R.id.button_preview).performClick()
        val full = Robolectric.buildActivity(WallpaperFullScreenActivity::class.java,
            shadowOf(preview).nextStartedActivity).setup().visible().get()
        val wallpaper = RuntimeEnvironment.getApplication().getDrawable(DeviceUtils.getWallpaperRes(3)) as GradientDrawable
        // The full-screen view uses wallpaper 3's colour as its background.
        assertEquals(wallpaper.color, (full.window.decorView.background as GradientDrawable).color)
        assertEquals("Camera", full.findViewById<TextView>(R.id.camera_icon).text.toString())

        preview.findViewById<View>(R.id.button_finish).performClick()
        // Finish applies the wallpaper and closes the preview.
        assertTrue(preview.isFinishing)
        val applied = shadowOf(WallpaperManager.getInstance(preview)).getBitmap(WallpaperManager.FLAG_SYSTEM)!!
        // The centre pixel of the system bitmap has the drawable's colour, so the drawable was
        // applied to the system wallpaper.
        assertEquals(wallpaper.color!!.defaultColor, applied.getPixel(applied.width / 2, applied.height / 2))
        val again = Robolectric.buildActivity(SetWallpaperActivity::class.java).setup().visible().get()
        // A freshly built list checks only cell 3, so the choice was stored.
        assertEquals(listOf(3), flags(again))
    }
}
