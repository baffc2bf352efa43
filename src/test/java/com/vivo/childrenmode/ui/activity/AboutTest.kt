package com.vivo.childrenmode.ui.activity

import android.Manifest
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import com.sun.net.httpserver.HttpServer
import com.vivo.childrenmode.R
import com.vivo.childrenmode.model.PreferenceModel
import com.vivo.childrenmode.ui.view.DialogView
import com.vivo.childrenmode.ui.view.VivoUpgradeDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWindowManagerImpl
import java.net.InetSocketAddress

/**
 * About and the app's upgrade, as the parent settings open it (after the parent check): the upgrade
 * server is a small HTTP server on a free port that the upgrade stand-in is pointed at.
 */
@RunWith(RobolectricTestRunner::class)
class AboutTest {
    private val context = RuntimeEnvironment.getApplication()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    @Before
    fun setUp() {
        PreferenceModel.getInstance().setConnectTips(true)
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
    }

    @After
    fun tearDown() {
        server.stop(0)
    }

    /** The server lists version [code]; its apk is 4 KB. */
    private fun serve(code: Int, force: Boolean = false) {
        val base = "http://127.0.0.1:${server.address.port}/upgrade"
        val apk = ByteArray(4096)
        reply("/upgrade/check", ("{\"packageName\":\"com.vivo.childrenmode\",\"newVerCode\":$code,\"newVerName\":\"$code.0.0\"," +
                "\"updateContent\":\"Fixes\",\"apkSize\":${apk.size},\"apkUrl\":\"$base/app.apk\",\"forceUpgrade\":$force}").toByteArray())
        reply("/upgrade/app.apk", apk)
        server.start()
        PreferenceModel.getInstance().setStringValue("upgrade_server_url", "$base/check")
    }

    private fun reply(path: String, body: ByteArray) = server.createContext(path) {
        it.sendResponseHeaders(200, body.size.toLong())
        it.responseBody.use { out -> out.write(body) }
    }

    private fun <T> waitFor(get: () -> T?): T {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            get()?.let { return it }
            Thread.sleep(50)
        }
        throw AssertionError("timed out")
    }

    private fun startAbout() = Robolectric.buildActivity(AboutKidsModeActivity::class.java).setup().get()

    @Test
    fun aboutShowsVersionOpensLicenceAndInstallsNewerVersion() {
        serve(2)
        val about = startAbout()
        assertEquals("Version 1.0.0", about.findViewById<TextView>(R.id.mCurrentVersion).text.toString())
        about.findViewById<View>(R.id.mTermOfService).performClick()
        val licence = shadowOf(about).nextStartedActivity
        assertEquals(CMLicenseActivity::class.java.name, licence.component!!.className)
        assertEquals("1", licence.getStringExtra("license_from"))

        val dialog = waitFor { (ShadowDialog.getLatestDialog() as? VivoUpgradeDialog)?.takeIf { it.isShowing } }
        assertEquals("Version: 2.0.0", dialog.findViewById<TextView>(R.id.upgrade_version).text.toString())
        shadowOf(context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val ok = dialog.findViewById<Button>(R.id.upgrade_ok)
        ok.performClick()
        waitFor { dialog.state.takeIf { it == VivoUpgradeDialog.DialogState.DOWNLOADED } }
        ok.performClick()
        assertEquals(1, context.packageManager.packageInstaller.allSessions.size)
    }

    @Test
    fun sameVersionIsTheNewest() {
        serve(1)
        startAbout()
        assertEquals("This is the newest version", waitFor { ShadowToast.getTextOfLatestToast() })
    }

    @Test
    fun forcedUpgradeCanOnlyBeTakenOrLeaveTheApp() {
        serve(3, force = true)
        val about = startAbout()
        val intent = waitFor { shadowOf(about).nextStartedActivity }
        assertEquals(UpgradeDialogActivity::class.java.name, intent.component!!.className)
        val prompt = Robolectric.buildActivity(UpgradeDialogActivity::class.java, intent).setup().get()
        val wm = prompt.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val view = Shadow.extract<ShadowWindowManagerImpl>(wm).views.filterIsInstance<DialogView>().single()
        assertEquals(DialogView.DialogState.FORCE, view.currentState)
        assertEquals("Exit", view.findViewById<Button>(R.id.upgrade_cancel).text.toString())
        view.findViewById<View>(R.id.upgrade_cancel).performClick()
        assertTrue(prompt.isFinishing && about.isFinishing)
    }
}
