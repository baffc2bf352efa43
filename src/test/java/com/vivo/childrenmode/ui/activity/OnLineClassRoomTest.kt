/*
 * Checks the online classroom activity against a study app that the test registers itself. The app
 * is a launcher ResolveInfo in the shadow package manager plus a row in AppListProvider's
 * study-app table. One test loads the app list first and opens the classroom from its launcher
 * entry in the manifest. The other opens the classroom before any load and expects the grid to
 * fill later. Both use the rule's await for the single grid cell; the first then clicks the cell
 * and the manage button and reads the intents each one starts.
 */
package com.vivo.childrenmode.ui.activity

import android.content.ContentValues
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.ResolveInfo
import android.view.View
import android.widget.TextView
import com.vivo.childrenmode.R
import com.vivo.childrenmode.manager.AppListManager
import com.vivo.childrenmode.manager.AppListProvider
import com.vivo.childrenmode.manager.ProviderContract
import com.vivo.childrenmode.model.MainModel
import com.vivo.childrenmode.model.PreferenceModel
import com.vivo.childrenmode.net.ContentServerRule
import com.vivo.childrenmode.ui.activity.view.OnLineClassRoomGridView
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OnLineClassRoomTest {
    @get:Rule
    val server = ContentServerRule()
    private val context get() = RuntimeEnvironment.getApplication()

    private val pkg = "org.example.study.maths"
    private val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)

    /** An installed study app that the parent chose for the classroom (what OnlineAppListActivity stores). */
    private fun chooseStudyApp() {
        // The label, package and main activity name are all the test needs for the app to resolve
        // as a launcher entry.
        val info = ResolveInfo()
        info.nonLocalizedLabel = "Maths Class"
        info.activityInfo = ActivityInfo()
        info.activityInfo.packageName = pkg
        info.activityInfo.name = "$pkg.Main"
        info.activityInfo.applicationInfo = ApplicationInfo()
        info.activityInfo.applicationInfo.packageName = pkg
        // The same ResolveInfo answers the general launcher query and the one limited to this
        // package. Robolectric matches each intent as registered, so each form needs its own
        // entry.
        shadowOf(context.packageManager).addResolveInfoForIntent(launcher, info)
        shadowOf(context.packageManager).addResolveInfoForIntent(Intent(launcher).setPackage(pkg), info)
        // Robolectric's content resolver reaches only providers set up this way, so this comes
        // before the insert into the study-app table.
        Robolectric.setupContentProvider(AppListProvider::class.java, ProviderContract.AUTHORITY)
        PreferenceModel.getInstance().setOnLineClassRoomFirstIn(true)
        val chosen = ContentValues()
        chosen.put("pkg_name", pkg)
        chosen.put("deeplink", "childmodeop://application/open?pkg=$pkg")
        context.contentResolver.insert(ProviderContract.StudyAppTable.getUri(), chosen)
        // The cached list is cleared, so the awaits on the list or grid can pass only once a new
        // load has brought the study app in.
        MainModel.getInstance().appList = null
    }

    @Test
    fun theClassroomShowsTheChosenStudyAppAndOpensIt() {
        chooseStudyApp()
        AppListManager.getInstance().loadAppList()
        server.await { MainModel.getInstance().appList?.getAddible(pkg) != null }

        // The classroom starts from its own launcher entry.
        val entry = context.packageManager.queryIntentActivities(Intent(launcher).setPackage(context.packageName), 0)
            .single { it.activityInfo.name == OnLineClassRoomActivity::class.java.name }.activityInfo
        // The activity is found among this package's own launcher entries, so the test fails if
        // the manifest stops listing the classroom there.
        val classroom = Robolectric.buildActivity(OnLineClassRoomActivity::class.java,
            Intent(launcher).setClassName(context, entry.name)).setup().visible().get()
        val grid = classroom.findViewById<OnLineClassRoomGridView>(R.id.gview)
        server.await { grid.isShown && grid.childCount == 1 }
        assertEquals("Maths Class", grid.getChildAt(0).findViewById<TextView>(R.id.text).text.toString())
        // Clicking the only cell starts an activity in the chosen study app's package.
        grid.performItemClick(grid.getChildAt(0), 0, 0)
        assertEquals(pkg, shadowOf(context).nextStartedActivity.component!!.packageName)

        // App management is the parent's: the manage button goes through the parent check.
        classroom.findViewById<View>(R.id.online_classroom_manage_app_btn).performClick()
        // The manage button starts the lock-screen check rather than a management screen, and
        // carries request code 7.
        val check = shadowOf(context).nextStartedActivity
        assertEquals(VerifyLockScreenPwdActivity::class.java.name, check.component!!.className)
        assertEquals(7, check.getIntExtra("requestCode", -1))
    }

    @Test
    fun theClassroomOpenedBeforeTheAppListLoadsShowsTheAppOnceItLoads() {
        chooseStudyApp()
        // Nothing here calls loadAppList, and appList was cleared, so the grid can fill only from
        // a load that begins after the classroom opens.
        val classroom = Robolectric.buildActivity(OnLineClassRoomActivity::class.java).setup().visible().get()
        val grid = classroom.findViewById<OnLineClassRoomGridView>(R.id.gview)
        server.await { grid.isShown && grid.childCount == 1 }
        assertEquals("Maths Class", grid.getChildAt(0).findViewById<TextView>(R.id.text).text.toString())
    }
}
