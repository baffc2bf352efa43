/*
 * Tests MainActivity's home against ContentServerRule. setUp resets process-wide singletons that
 * earlier tests leave behind. Each test starts the activity, waits with server.await until the
 * served content shows, then checks tabs, banners, lists and the intents started from them.
 * Started activities are not run; they are taken from the shadow application's queue. Screens such
 * as the PIN check or the role guide are built by hand through over, so the home goes through
 * pause, stop, restart and resume as on a device. Deep links reach the home either as its starting
 * intent or through newIntent, and several tests check when their effect runs.
 */
package com.vivo.childrenmode.ui.fragment

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.vivo.childrenmode.R
import com.vivo.childrenmode.bean.OrderInfoBean
import com.vivo.childrenmode.common.deeplink.DeepLinkManager
import com.vivo.childrenmode.manager.AccountManager
import com.vivo.childrenmode.manager.SettingsManager
import com.vivo.childrenmode.manager.UserInfoManager
import com.vivo.childrenmode.model.PreferenceModel
import com.vivo.childrenmode.net.ContentNetClient
import com.vivo.childrenmode.net.ContentServerRule
import com.vivo.childrenmode.net.callback.ResponseCallback
import com.vivo.childrenmode.plugin.lockpattern.LockPatternUtilsProxy
import com.vivo.childrenmode.ui.activity.BannerWebActivity
import com.vivo.childrenmode.ui.activity.CreateRoleGuideActivity
import com.vivo.childrenmode.ui.activity.LoveChildActivity
import com.vivo.childrenmode.ui.activity.MainActivity
import com.vivo.childrenmode.ui.activity.NewSettingsActivity
import com.vivo.childrenmode.ui.activity.PlayHistoryActivity
import com.vivo.childrenmode.ui.activity.SetDataUsageLimitActivity
import com.vivo.childrenmode.ui.activity.VerifyLockScreenPwdActivity
import com.vivo.childrenmode.ui.activity.VideoMoreActivity
import com.vivo.childrenmode.ui.activity.VideoPlayActivity
import com.vivo.childrenmode.ui.view.RecommendVideoView
import java.io.File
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class KnowledgeFragmentTest {
    /**
     * The tests use the rule's await to wait on conditions, and its stop and start to take the
     * server down and bring it back.
     */
    @get:Rule
    val server = ContentServerRule()

    /**
     * Set by start or startHome; every test calls one of them before reading views.
     */
    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        // The parent allowed mobile data (the settings table is made on this first use).
        SettingsManager.instance.setDataMonitorEnabled(true)
        // Every flag set here keeps the home from showing a first-run prompt over the content.
        val preferences = PreferenceModel.getInstance()
        preferences.setLicenseAccept(true)
        preferences.setCreateRoleGuideShow(true)
        // Marks the age dialog as already shown; tests that need the dialog turn this back off
        // before starting.
        preferences.setBooleanValue(PreferenceModel.SELECT_AGE_DIALOG_DISPLAY, true)
        // The preferences outlive a test (PreferenceModel is a singleton): start in preschool.
        preferences.setIntValue(PreferenceModel.GROUP_ID, 3)
        // So does AccountManager's mark that the unpaid-order notice was shown (once a process).
        AccountManager.getInstance().setUnpaidShown(true)
        // So do the homes of earlier tests, whose screens would take a link, and a link left waiting.
        (DeepLinkManager::class.java.getDeclaredField("listeners").apply { isAccessible = true }
            .get(DeepLinkManager.instance) as MutableList<*>).clear()
        // Clearing the pending link keeps a link left by an earlier test from running in this one.
        DeepLinkManager.instance.pendingDeepLink = null
    }

    /**
     * Defaults to the launcher intent, so the home opens as if from the home screen; tests that
     * need a deep link pass one instead.
     */
    private fun start(intent: Intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)) {
        activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().visible().get()
    }

    /** A link into the home, as another app sends it. */
    private fun link(query: String) = Intent(Intent.ACTION_VIEW, Uri.parse("childmodeop://home?$query"))

    /**
     * Content counts as loaded once the recommendation view reports its data as shown.
     */
    private fun awaitContent() = server.await { view<RecommendVideoView>(R.id.mRecommendVideoView).isDataShown() }

    private val app get() = shadowOf(RuntimeEnvironment.getApplication())

    /**
     * nextStartedActivity removes the intent from the queue, so each call checks the next one and
     * null means nothing more was started.
     */
    private fun started(): Intent = app.nextStartedActivity

    /**
     * Generic over the view type, so callers name the type they expect; a missing id yields null.
     */
    private fun <T : View> view(id: Int): T = activity.findViewById(id)

    /**
     * Tab titles in order, so comparing lists checks both which categories are shown and their
     * order.
     */
    private fun tabs(): List<String> {
        val tabs = view<TabLayout>(R.id.mTabIndicator)
        return (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() }
    }

    /**
     * Collects the texts of shown TextViews depth-first in child order. isShown also checks
     * ancestors, so text under a hidden parent adds nothing.
     */
    private fun texts(view: View): List<String> = when {
        view is TextView && view.isShown -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun homeShowsBannersAndTheSeriesOfEachCategory() {
        start()
        // Also waits for the banner pager, which can appear after the list.
        server.await { view<RecommendVideoView>(R.id.mRecommendVideoView).isDataShown() && view<View>(R.id.mBannerPager).isShown }
        assertEquals(listOf("Songs", "Stories", "Learn"), tabs())
        // Three banners of the preschool group, each end padded with the other end's banner.
        assertEquals(5, view<ViewPager>(R.id.mBannerPager).adapter!!.count)
        // Texts of the page list, in tree order.
        val page = texts(view<RecyclerView>(R.id.page_recycleview))
        // The first category's header (it has more series than shown), its series with their tags.
        assertEquals(listOf("Nursery rhymes", "More", "New", "Twinkle Star", "Hot", "Little Fish Day"), page.take(6))
        val decor = activity.window.decorView
        // Renders the whole window to target/home.png so the home can be looked at. No assertion
        // is made on the image.
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        File("target/home.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }

        // "More" opens the category's list, a series its player.
        click(view<RecyclerView>(R.id.page_recycleview), "More")
        // The extra keys are read exactly as spelled here. The -1 default makes a missing extra
        // fail the comparison.
        assertEquals(listOf(VideoMoreActivity::class.java.name, 11), started().let { listOf(it.component!!.className, it.getIntExtra("categroy id", -1)) })
        click(view<RecyclerView>(R.id.page_recycleview), "Twinkle Star")
        // A series tile opens the player with the series id as an extra.
        assertEquals(listOf(VideoPlayActivity::class.java.name, 111), started().let { listOf(it.component!!.className, it.getIntExtra("seriesId", -1)) })
    }

    /** Clicks the deepest shown view that holds [text]. */
    private fun click(view: View, text: String): Boolean =
        view is ViewGroup && (0 until view.childCount).any { click(view.getChildAt(it), text) } ||
            text in texts(view) && view.performClick()

    @Test
    fun switchingTheAgeGroupChangesTheContent() {
        // With the flag off, the age dialog appears at start.
        PreferenceModel.getInstance().setBooleanValue(PreferenceModel.SELECT_AGE_DIALOG_DISPLAY, false)
        start()
        server.await { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        // The group is chosen by its label among the dialog's children.
        val groups = dialog.findViewById<ViewGroup>(R.id.mAgeGroupList)
        (0 until groups.childCount).map { groups.getChildAt(it) as TextView }.first { it.text == "Grade 1" }.performClick()
        // The switch is complete once the new group's tabs are in and the activities menu is
        // shown.
        server.await { tabs() == listOf("Learn", "Science", "English") && view<View>(R.id.mChildrenActivitiesMenu).isShown }
        // Four banner pages here against five for the preschool group shows that the banners were
        // reloaded.
        assertEquals(4, view<ViewPager>(R.id.mBannerPager).adapter!!.count)
        view<View>(R.id.mChildrenActivitiesMenu).performClick()
        val intent = started()
        assertEquals(LoveChildActivity::class.java.name, intent.component!!.className)
        // The id of the chosen group is passed on as the ageId extra.
        assertEquals(4, intent.getIntExtra("ageId", 0))
    }

    @Test
    fun eachMenuTileOpensItsScreen() {
        start()
        awaitContent()
        // Scan first goes through the PIN check, which carries its own request code.
        view<View>(R.id.mScanMenu).performClick()
        val scan = started()
        assertEquals(VerifyLockScreenPwdActivity::class.java.name, scan.component!!.className)
        assertEquals(3, scan.getIntExtra("requestCode", 0))
        view<View>(R.id.mGrowthReportMenuLinearLayout).performClick()
        // This screen's class is checked by name only.
        assertEquals("com.vivo.childrenmode.ui.activity.GrowthPastReportActivity", started().component!!.className)
        view<View>(R.id.mPlayRecordMenu).performClick()
        assertEquals(PlayHistoryActivity::class.java.name, started().component!!.className)
        view<View>(R.id.mChildDeskTopMenuRelativeLayout).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The desktop tile starts no activity. The home switches in place: the desktop fragment
        // resumes and the state becomes DESKTOP.
        assertTrue(activity.desktopFragment!!.isResumed)
        assertEquals(MainActivity.HomeState.DESKTOP, activity.getHomeState())
    }

    @Test
    fun theHomeComesBackFromTheOtherTabsAndTheDesktop() {
        start()
        awaitContent()
        val home = view<RecommendVideoView>(R.id.mRecommendVideoView)
        // Visits Mine, Home, Purchased and Home in turn.
        for (tab in listOf(R.id.mTabMine, R.id.mTabHome, R.id.mTabPurchased, R.id.mTabHome)) {
            view<View>(tab).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            // After each click, the recommendations must be shown with data exactly when Home is
            // selected, so content survives leaving the tab and coming back.
            assertEquals(tab == R.id.mTabHome, home.isShown && home.isDataShown())
        }
        view<View>(R.id.mChildDeskTopMenuRelativeLayout).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The desktop hides the home.
        assertFalse(home.isShown)
        view<View>(R.id.back_tv).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Back from the desktop shows the home again with its data and the same tabs.
        assertTrue(home.isShown && home.isDataShown())
        assertEquals(listOf("Songs", "Stories", "Learn"), tabs())
    }

    @Test
    fun anUnpaidOrderShowsTheNotice() {
        var placed = false
        // The order is placed before the home starts, so the server already holds an unpaid order
        // when the home asks. onError leaves placed false.
        ContentNetClient.post("order/create", mapOf("packageId" to 502), OrderInfoBean::class.java, object : ResponseCallback {
            override fun onResponse(responseBean: Any) {
                placed = true
            }

            override fun onError(errorCode: Int, message: String?) {}
        })
        server.await { placed }
        start()
        // The snackbar's text view may not exist yet, hence the safe call.
        server.await { activity.findViewById<TextView>(R.id.snackbar_text)?.isShown == true }
        assertTrue(activity.findViewById<TextView>(R.id.snackbar_text).text.startsWith("1 unpaid order"))
    }

    @Test
    fun withTheServerStoppedTheErrorViewShowsAndRetryRecovers() {
        // Stopped before start, so the home's first content request fails and the no-network
        // layout shows.
        server.server.stop()
        start()
        server.await { view<View>(R.id.mNoNetworkLayout).isShown }
        // The server comes back first; Refresh then has to load the content and hide the error
        // layout.
        server.start()
        view<View>(R.id.mNetworkRefresh).performClick()
        awaitContent()
        assertEquals(View.GONE, view<View>(R.id.mNoNetworkLayout).visibility)
        assertEquals(listOf("Songs", "Stories", "Learn"), tabs())
    }

    /** Types the parent's PIN into the check and returns what it opened next. */
    private fun enterPin(verify: VerifyLockScreenPwdActivity): Intent {
        // Each digit is typed by clicking the key view whose text is that digit, through click.
        val keys = verify.findViewById<ViewGroup>(R.id.verify_keys)
        for (c in "1234") click(keys, c.toString())
        shadowOf(Looper.getMainLooper()).idle()
        // What the check started once the PIN was accepted.
        return shadowOf(verify).nextStartedActivity
    }

    /** [screen] covers the home as Android does it (home paused and stopped), [use] runs in front, then it closes and the home resumes. */
    private fun <T : Activity> over(home: ActivityController<MainActivity>, type: Class<T>, screen: Intent, use: (T) -> Unit) {
        // The order mirrors a device. The home pauses, then the cover is created, resumed and
        // shown, then the home stops. Afterwards the cover finishes and pauses, the home restarts
        // and resumes, and only then does the cover stop and get destroyed. Changing this order
        // changes which home callbacks run while the cover is in front.
        home.pause()
        val cover = Robolectric.buildActivity(type, screen).setup().visible()
        home.stop()
        use(cover.get())
        cover.get().finish()
        cover.pause()
        home.restart().resume()
        cover.stop().destroy()
    }

    /**
     * Class name and request code are compared as one list, so a failure shows both.
     */
    private fun assertCheck(check: Intent, requestCode: Int) =
        assertEquals(listOf(VerifyLockScreenPwdActivity::class.java.name, requestCode), listOf(check.component!!.className, check.getIntExtra("requestCode", -1)))

    /**
     * The check for settings is expected with request code 0, and the PIN must lead on to
     * NewSettingsActivity.
     */
    private fun openSettingsThrough(home: ActivityController<MainActivity>, check: Intent) {
        assertCheck(check, 0)
        over(home, VerifyLockScreenPwdActivity::class.java, check) { assertEquals(NewSettingsActivity::class.java.name, enterPin(it).component!!.className) }
    }

    /**
     * A null intent gives the activity a default start intent.
     */
    private fun startHome(intent: Intent? = null): ActivityController<MainActivity> {
        val home = Robolectric.buildActivity(MainActivity::class.java, intent).setup().visible()
        activity = home.get()
        // Saves the PIN that enterPin types, so the check accepts it.
        LockPatternUtilsProxy(activity).saveLockCredential("1234", 3)
        return home
    }

    @Test
    fun aParentLinkToTheOpenHomeOpensTheCheckAndOneSentWhileItIsInFrontRunsWhenItCloses() {
        val home = startHome()
        awaitContent()
        // Handed to the resumed home, the link runs at once.
        home.newIntent(link("purpose=7"))
        // The first check is only read off the queue; it is never shown over the home.
        assertCheck(started(), 0)
        // As Android hands a link to the open home: paused, the new intent, resumed; one check opens.
        home.pause().newIntent(link("purpose=7")).resume()
        val check = started()
        assertCheck(check, 0)
        // Only one check was opened for the paused-and-resumed delivery.
        assertNull(app.nextStartedActivity)
        over(home, VerifyLockScreenPwdActivity::class.java, check) {
            // A link arriving while the check covers the home must start nothing while the home is
            // stopped.
            home.newIntent(link("purpose=7"))
            shadowOf(Looper.getMainLooper()).idle()
            assertNull(app.nextStartedActivity)
        }
        // When the check closes and the home resumes, the waiting link opens a new check, which
        // must lead to settings.
        openSettingsThrough(home, started())
    }

    @Test
    fun aFreshInstallOpenedByAParentLinkShowsTheConsentAndTheGuideBeforeTheCheck() {
        // A fresh install: licence not accepted, guide not shown, and the cached role cleared by
        // reflection.
        PreferenceModel.getInstance().setLicenseAccept(false)
        PreferenceModel.getInstance().setCreateRoleGuideShow(false)
        UserInfoManager::class.java.getDeclaredField("role").apply { isAccessible = true }.set(UserInfoManager.getInstance(), null)
        val home = startHome(link("purpose=7"))
        shadowOf(Looper.getMainLooper()).idle()
        // The link waits behind the consent screen: nothing starts before the licence is accepted.
        assertNull(app.nextStartedActivity)
        view<View>(R.id.mLicenseDeclareViewOk).performClick()
        // The home's tabs come in at once; the guide covers the home before the content arrives.
        activity.supportFragmentManager.executePendingTransactions()
        // The guide is the first screen started after consent; the link's check must not come
        // before it.
        val guide = started()
        assertEquals(CreateRoleGuideActivity::class.java.name, guide.component!!.className)
        // Skipping the guide closes it. Once the home resumes, the waiting link opens the check.
        over(home, CreateRoleGuideActivity::class.java, guide) { it.findViewById<View>(R.id.mSkipTv).performClick() }
        openSettingsThrough(home, started())
    }

    @Test
    fun onMobileDataTheParentsDataLimitLetsTheVideosLoad() {
        // Monitoring off and the user-set flag cleared, while the active network is mobile. The
        // home then asks for a data limit instead of loading videos.
        SettingsManager.instance.setDataMonitorEnabled(false)
        PreferenceModel.getInstance().setBooleanValue("has_set_data_flow_by_user", false)
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED))
        val home = startHome()
        // The data prompt shows and the videos stay unloaded until a limit is set.
        server.await { view<View>(R.id.mSetMobileDataLayout).isShown }
        assertFalse(view<RecommendVideoView>(R.id.mRecommendVideoView).isDataShown())
        view<View>(R.id.mCustomSetData).performClick()
        val check = started()
        assertCheck(check, 5)
        over(home, VerifyLockScreenPwdActivity::class.java, check) {
            // The check's next intent opens SetDataUsageLimitActivity, built here by hand.
            val limits = Robolectric.buildActivity(SetDataUsageLimitActivity::class.java, enterPin(it)).setup().visible().get()
            // Clicks the item at position 2 of the limit list before the screen closes.
            limits.findViewById<ListView>(R.id.set_base_listview).performItemClick(null, 2, 0)
            limits.finish()
        }
        // After the cover closes and the home resumes, the videos must load and the prompt must
        // go.
        awaitContent()
        assertFalse(view<View>(R.id.mSetMobileDataLayout).isShown)
    }

    @Test
    fun aSeriesLinkSelectsItsTab() {
        // The link's tab parameter selects page 1 of the pager, and the tab indicator must follow
        // it.
        start(link("type=1&tab=1"))
        server.await { view<ViewPager>(R.id.mViewPager).currentItem == 1 }
        assertEquals(1, view<TabLayout>(R.id.mTabIndicator).selectedTabPosition)
    }

    @Test
    fun aPageLinkOpensItsPage() {
        // The url is percent-encoded inside the link's query; the started intent must carry it
        // decoded as its data.
        start(link("purpose=6&url=https%3A%2F%2Fexample.org%2Fpage"))
        // peek leaves the intent in the queue for started() to take.
        server.await { app.peekNextStartedActivity() != null }
        val page = started()
        assertEquals("https://example.org/page", page.dataString)
        // The intent is resolved through the package manager to check that BannerWebActivity
        // handles it.
        assertEquals(BannerWebActivity::class.java.name, activity.packageManager.resolveActivity(page, 0)!!.activityInfo.name)
    }

    @Test
    fun aTipLinkWaitsForTheAgeThenShowsTheDesktopTilesTip() {
        // With the flag off, the age dialog opens at start, ahead of the tip.
        PreferenceModel.getInstance().setBooleanValue(PreferenceModel.SELECT_AGE_DIALOG_DISPLAY, false)
        start(link("purpose=4"))
        server.await { ShadowDialog.getLatestDialog()?.isShowing == true && view<View>(R.id.mBannerPager).isShown }
        // No tip while the age dialog is open.
        assertNull(app.latestPopupWindow)
        val groups = ShadowDialog.getLatestDialog().findViewById<ViewGroup>(R.id.mAgeGroupList)
        click(groups, "Preschool")
        // Choosing an age releases the waiting link, and its tip appears as a popup window.
        server.await { app.latestPopupWindow?.isShowing == true }
        assertEquals("Your apps are here", (app.latestPopupWindow.contentView as TextView).text)
    }

    @Test
    fun aLinkOfUnknownPurposeChangesNothing() {
        start(link("purpose=9"))
        server.await { view<RecommendVideoView>(R.id.mRecommendVideoView).isDataShown() && view<View>(R.id.mBannerPager).isShown }
        // An extra idle runs delayed work before checking that nothing started, no popup showed
        // and the first page stayed selected.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(app.nextStartedActivity)
        assertNull(app.latestPopupWindow)
        assertEquals(0, view<ViewPager>(R.id.mViewPager).currentItem)
    }
}
