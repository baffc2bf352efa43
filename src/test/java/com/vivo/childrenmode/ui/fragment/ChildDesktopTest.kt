/*
 * Drives the children's desktop of MainActivity under Robolectric. openDesktop registers three
 * launcher apps with the shadow package manager, starts the activity, switches to the desktop and
 * waits until app icons appear; both tests call it first. The tests then send raw MotionEvents to
 * views and idle the main looper so posted work runs. They check the outcome both on the views and
 * in the rows of AppListProvider. Helpers search the decor view tree by class rather than by id,
 * so the workspace, icons and folder tile are found wherever they sit.
 */
package com.vivo.childrenmode.ui.fragment

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import java.time.Duration
import android.view.View
import android.view.ViewGroup
import com.vivo.childrenmode.R
import com.vivo.childrenmode.manager.AppListProvider
import com.vivo.childrenmode.manager.ProviderContract
import com.vivo.childrenmode.model.MainModel
import com.vivo.childrenmode.receiver.PackageChangeReceiver
import com.vivo.childrenmode.model.PreferenceModel
import com.vivo.childrenmode.ui.activity.MainActivity
import com.vivo.childrenmode.ui.activity.view.AppIcon
import com.vivo.childrenmode.ui.view.CellLayout
import com.vivo.childrenmode.ui.view.Workspace
import com.vivo.childrenmode.ui.view.dragndrop.DragController
import com.vivo.childrenmode.ui.view.folder.FolderIcon
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The fixed screen qualifiers give a known page size, and the drag target in the first test is
 * computed from that page's width and height.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class ChildDesktopTest {
    /**
     * A getter, so each use returns the application of the test that is running.
     */
    private val context get() = RuntimeEnvironment.getApplication()

    /**
     * Fakes an installed app by answering one ResolveInfo for two queries: the launcher query
     * across all packages and the same query limited to pkg. Either way of listing launcher
     * activities then finds it.
     */
    private fun installLauncherApp(pkg: String, label: String) {
        val info = ResolveInfo()
        info.nonLocalizedLabel = label
        info.activityInfo = ActivityInfo()
        info.activityInfo.packageName = pkg
        info.activityInfo.name = "$pkg.Main"
        info.activityInfo.applicationInfo = ApplicationInfo()
        info.activityInfo.applicationInfo.packageName = pkg
        // FLAG_SYSTEM marks the faked application as a system app.
        info.activityInfo.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM
        val pm = shadowOf(context.packageManager)
        pm.addResolveInfoForIntent(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info)
        pm.addResolveInfoForIntent(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), info)
    }

    /**
     * Idles the main looper in rounds with short real sleeps between them, so results that other
     * threads post get run, until done holds or ten seconds pass. It never fails on timeout; the
     * caller's assertions decide.
     */
    private fun idleUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // A last idle drains whatever was posted after the final check of done.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Depth-first search, each parent before its children. A matching ViewGroup is still searched,
     * so nested matches are returned as well. An empty group gives an empty list.
     */
    private fun <T : View> ViewGroup.find(cls: Class<T>): List<T> {
        val found = ArrayList<T>()
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (cls.isInstance(child)) found.add(cls.cast(child)!!)
            if (child is ViewGroup) found.addAll(child.find(cls))
        }
        return found
    }

    private fun tap(view: View) {
        val t = SystemClock.uptimeMillis()
        // Down and up at (5, 5) in the view's own coordinates, 50 ms apart. That is short enough
        // to count as a click rather than a long press.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5f, 5f, 0))
    }

    /** Long-presses [icon] and releases it at (x, y) of the window. */
    private fun drag(activity: MainActivity, icon: View, x: Float, y: Float) {
        // Every event goes to home_root, so the same view sees the whole gesture from press to
        // release.
        val dragLayer = activity.findViewById<ViewGroup>(R.id.home_root)
        val at = IntArray(2)
        // The press lands 10 px inside the icon's top-left corner, in window coordinates.
        icon.getLocationInWindow(at)
        val t = SystemClock.uptimeMillis()
        dragLayer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + 10f, at[1] + 10f, 0))
        // Advancing the looper a full second lets the long-press timeout fire, after which the
        // DragController must report a drag in progress.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(DragController.getInstance().isDragging())
        // The move and the up reuse the down time t, so all three events belong to one gesture.
        dragLayer.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_MOVE, x, y, 0))
        dragLayer.dispatchTouchEvent(MotionEvent.obtain(t, t + 1600, MotionEvent.ACTION_UP, x, y, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    /** The started app with its desktop shown: camera on the first page, calculator and clock in a folder. */
    private fun openDesktop(): MainActivity {
        // Accepting the licence first keeps its prompt from covering the home.
        PreferenceModel.getInstance().setLicenseAccept(true)
        // Registers the provider under its authority, so app rows can be read and written through
        // the content resolver.
        Robolectric.setupContentProvider(AppListProvider::class.java, ProviderContract.AUTHORITY)
        installLauncherApp("com.android.camera", "Camera")
        installLauncherApp("com.android.calculator2", "Calculator")
        installLauncherApp("com.android.deskclock", "Clock")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().visible().windowFocusChanged(true).get()
        activity.showDesktop()
        val root = activity.window.decorView as ViewGroup
        // Icons are added asynchronously, so this waits until at least one AppIcon is in the tree.
        idleUntil { root.find(AppIcon::class.java).isNotEmpty() }
        return activity
    }

    @Test
    fun desktopShowsTheAllowedAppsAndOpensOne() {
        val activity = openDesktop()
        val root = activity.window.decorView as ViewGroup
        // single() fails the test if there are no workspaces or more than one.
        val workspace = root.find(Workspace::class.java).single()
        assertTrue(workspace.getChildAt(0) is CellLayout)
        val camera = root.find(AppIcon::class.java).single { it.text.toString() == "Camera" }
        // Calculator and Clock are expected inside the one folder whose tile shows the
        // folder_tools label.
        assertEquals(context.getString(R.string.folder_tools), root.find(FolderIcon::class.java).single().text.toString())
        assertTrue(activity.findViewById<View>(R.id.back_tv).isShown)

        tap(camera)
        // The tap must launch the camera package; the shadow application records the started
        // intent instead of running it.
        assertEquals("com.android.camera", shadowOf(context).nextStartedActivity.component!!.packageName)

        // A long press lifts the icon; released over cell (1, 1) it lands there and the cell is saved.
        val page = workspace.getChildAt(0) as CellLayout
        val at = IntArray(2)
        page.getLocationInWindow(at)
        // Target is the middle of cell (1, 1), counted from zero. page.width / cellX is one cell's
        // width in integer pixels, and * 3 / 2f gives one and a half cells. For example, width
        // 1000 with 4 columns gives 250 * 3 / 2f = 375. The row is worked out the same way.
        drag(activity, camera, at[0] + page.width / MainModel.getInstance().cellLayoutCellX * 3 / 2f,
                at[1] + page.height / MainModel.getInstance().cellLayoutCellY * 3 / 2f)
        // The icon must now be the child at cell (1, 1).
        assertEquals(camera, page.getChildAt(1, 1))
        // The drop must also be persisted: the camera package's row must hold cellX 1 and cellY 1.
        context.contentResolver.query(ProviderContract.AppTable.getUri(), arrayOf("cellX", "cellY"),
                "pack_name = ?", arrayOf("com.android.camera"), null)!!.use {
            assertTrue(it.moveToFirst())
            assertEquals(1, it.getInt(0))
            assertEquals(1, it.getInt(1))
        }

        // The back label returns from the desktop to the HOME state, where the navigation bar
        // shows again.
        activity.findViewById<View>(R.id.back_tv).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(MainActivity.HomeState.HOME, activity.getHomeState())
        assertTrue(activity.findViewById<View>(R.id.mNavBar).isShown)
    }

    @Test
    fun folderOpensAndClosesAndARemovedAppLeaves() {
        val activity = openDesktop()
        val root = activity.window.decorView as ViewGroup
        // Kept so the test can check later that closing the folder leaves the same fragment in
        // place.
        val desktop = activity.desktopFragment!!
        // Camera dropped on the folder joins it.
        val tile = root.find(FolderIcon::class.java).single()
        val at = IntArray(2)
        tile.getLocationInWindow(at)
        // The icon is released 20 px inside the folder tile's corner, which puts Camera into the
        // folder.
        drag(activity, root.find(AppIcon::class.java).single { it.text.toString() == "Camera" }, at[0] + 20f, at[1] + 20f)
        desktop.endDrag()
        tap(tile)
        shadowOf(Looper.getMainLooper()).idle()
        val folder = desktop.openFolder!!
        assertTrue(folder.isShown)
        // Sorted, so the order of icons inside the folder does not matter.
        assertEquals(listOf("Calculator", "Camera", "Clock"), folder.find(AppIcon::class.java).map { it.text.toString() }.sorted())
        // Back closes only the open folder; the desktop fragment stays.
        activity.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(desktop.openFolder)
        assertTrue(activity.desktopFragment === desktop)

        // The package leaves the shadow package manager first, so a fresh listing no longer holds
        // it.
        shadowOf(context.packageManager).removePackage("com.android.camera")
        // The removal broadcast goes straight to a new receiver instance, so the test decides when
        // it arrives.
        PackageChangeReceiver(context).onReceive(context,
                Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.android.camera")))
        // The icon is removed asynchronously. idleUntil does not fail, so the assertion below
        // catches a timeout.
        idleUntil { root.find(AppIcon::class.java).none { it.text.toString() == "Camera" } }
        assertTrue(root.find(AppIcon::class.java).none { it.text.toString() == "Camera" })
    }
}
