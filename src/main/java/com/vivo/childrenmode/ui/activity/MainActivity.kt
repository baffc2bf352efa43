package com.vivo.childrenmode.ui.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.vivo.childrenmode.ChildrenModeAppLication
import com.vivo.childrenmode.R
import com.vivo.childrenmode.common.deeplink.DeepLinkManager
import com.vivo.childrenmode.common.deeplink.info.DeepLinkInfo
import com.vivo.childrenmode.common.deeplink.info.SeriesDeepLinkInfo
import com.vivo.childrenmode.common.util.DeviceUtils
import com.vivo.childrenmode.bean.RoleBean
import com.vivo.childrenmode.contract.MainContract
import com.vivo.childrenmode.manager.UserInfoManager
import com.vivo.childrenmode.model.PreferenceModel
import com.vivo.childrenmode.pre.view.LicenseDeclareView
import com.vivo.childrenmode.presenter.MainPresenter
import com.vivo.childrenmode.ui.fragment.ChildDesktopFragment
import com.vivo.childrenmode.ui.fragment.KnowledgeFragment
import com.vivo.childrenmode.util.LogUtil2

/**
 * The child's home screen: the tabs (home, purchased, mine) over one content frame, and the
 * navigation bar that switches them. Until the licence is accepted the consent view covers the
 * screen and the tabs are hidden.
 */
class MainActivity : FragmentActivity(), View.OnClickListener {
    private lateinit var tabs: Array<TextView>
    private var currentTab = TAB_HOME

    /** The child desktop's fragment while the desktop is shown (it sets itself here); null before. */
    var desktopFragment: ChildDesktopFragment? = null

    /** Where the child is: the tabs, or the desktop of the allowed apps. */
    enum class HomeState { HOME, DESKTOP }

    private var homeState = HomeState.HOME

    private val guideLocation = IntArray(2)
    private val headMoreSize = IntArray(2)

    /** The entries that go through the parent (leaving the desktop, the account, the child's profile). */
    var mainPresenter: MainContract.Presenter? = null
        private set

    /** The licence consent while it is shown (first run, not yet accepted); null otherwise. */
    private var licenseDeclareView: LicenseDeclareView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mInstance = this
        DeviceUtils.setupActivity(this)
        setContentView(R.layout.activity_main)
        tabs = arrayOf(findViewById(R.id.mTabHome), findViewById(R.id.mTabPurchased), findViewById(R.id.mTabMine))
        tabs.forEach { it.setOnClickListener(this) }
        selectTab(savedInstanceState?.getInt(KEY_TAB, TAB_HOME) ?: TAB_HOME)
        ChildrenModeAppLication.getInstance().getActivityStackManager().addActivity(this)
        mainPresenter = MainPresenter(this)
        takeDeepLink(intent)
        if (!PreferenceModel.getInstance().getLicenseAccept()) {
            showLicenseDeclare()
        } else {
            showRoleGuideIfNeeded()
        }
    }

    /** The home is open and another app or the phone's settings sent a link: the ready screens may run it now. */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        takeDeepLink(intent)
        DeepLinkManager.instance.notifyReady()
    }

    /** The home is in front again (a screen over it closed): a link that waited may run now. */
    override fun onResume() {
        super.onResume()
        DeepLinkManager.instance.notifyReady()
    }

    /**
     * Hands the link the home was opened with to the screens, which run it when they are ready:
     * childmodeop://home?purpose=<purpose>[&url=<page>], or childmodeop://home?type=1&tab=<index>
     * for a tab of series.
     */
    private fun takeDeepLink(intent: Intent) {
        val link = intent.data ?: return
        val page = link.getQueryParameter("url")?.let { Uri.parse(it) }
        DeepLinkManager.instance.pendingDeepLink = if (link.getQueryParameter("type") == "1") {
            SeriesDeepLinkInfo(page, link.getQueryParameter("tab")?.toIntOrNull() ?: -1)
        } else {
            DeepLinkInfo(link.getQueryParameter("purpose")?.toIntOrNull() ?: 0, 0, page)
        }
    }

    /** After the consent: the child's profile guide, until it was completed or skipped once, while there is no profile. */
    private fun showRoleGuideIfNeeded() {
        if (!PreferenceModel.getInstance().getCreateRoleGuideShow()
                && UserInfoManager.getInstance().createRoleDone != RoleBean.CREATE_ROLE_DONE) {
            startActivity(Intent(this, CreateRoleGuideActivity::class.java))
        }
    }

    /** Lays the consent over the content and hides the tabs until the user answers it. */
    private fun showLicenseDeclare() {
        LogUtil2.d(TAG, "showLicenseDeclare")
        setNavBarVisibility(View.GONE)
        val view = LicenseDeclareView(this)
        findViewById<FrameLayout>(android.R.id.content).addView(view, FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        licenseDeclareView = view
    }

    /** The consent was accepted (LicenseDeclareView stored it): takes the consent away and shows the tabs. */
    fun onLicenseAgreed() {
        LogUtil2.d(TAG, "onLicenseAgreed")
        licenseDeclareView?.let {
            it.release()
            findViewById<FrameLayout>(android.R.id.content).removeView(it)
        }
        licenseDeclareView = null
        setNavBarVisibility(View.VISIBLE)
        selectTab(currentTab)
        showRoleGuideIfNeeded()
    }

    override fun onClick(v: View) {
        selectTab(tabs.indexOf(v))
    }

    /** Shows the tab's fragment (once the licence is accepted); the other tabs' fragments stay alive, hidden. */
    fun selectTab(index: Int) {
        LogUtil2.d(TAG, "selectTab $index")
        currentTab = index
        tabs.forEachIndexed { i, tab -> tab.isSelected = i == index }
        if (PreferenceModel.getInstance().getLicenseAccept()) {
            when (index) {
                TAB_MINE -> showFragment(MINE_TAG) { com.vivo.childrenmode.ui.fragment.MineFragment() }
                TAB_PURCHASED -> showFragment(PURCHASED_TAG) { com.vivo.childrenmode.ui.fragment.PurchasedFragment() }
                else -> showFragment(HOME_TAG) { KnowledgeFragment() }
            }
        }
    }

    /** Shows the fragment of [tag] in the content frame, adding it the first time, and hides the others there. */
    private fun showFragment(tag: String, create: () -> Fragment) {
        val transaction = supportFragmentManager.beginTransaction()
        supportFragmentManager.fragments.filter { it.id == R.id.mMainContent && it.tag != tag }.forEach { transaction.hide(it) }
        val fragment = supportFragmentManager.findFragmentByTag(tag)
        if (fragment == null) transaction.add(R.id.mMainContent, create(), tag) else transaction.show(fragment)
        transaction.commitAllowingStateLoss()
    }

    /** Where the home's guide points (the desktop tile on screen), filled in by the home tab. */
    fun getGuideLocation(): IntArray = guideLocation

    /** The size of what the guide points at ([1]: the desktop tile's width). */
    fun getHeadMoreSize(): IntArray = headMoreSize

    /** No guide is laid over the home in this version. */
    fun isGuideShowing(): Boolean = false

    /** The guide over the home: the menu tiles' tips. */
    fun showMainGuide() {
        (supportFragmentManager.findFragmentByTag(HOME_TAG) as? KnowledgeFragment)?.setupMenuTips()
    }

    /** The check for a newer version the app starts by itself. */
    fun checkUpgrade() {
        mainPresenter?.checkUpgrade(this, false, true)
    }

    /** The storage permission prompt while it is over the home; the home asks for none. */
    fun showStoragePermissionDialog(): View? = null

    /** The system navigation bar takes the colour of the tabs' bar. */
    fun updateNavigationBarColor() {
        window.navigationBarColor = getColor(R.color.nav_bar_bg)
    }

    fun getHomeState(): HomeState = homeState

    fun setHomeState(state: HomeState) {
        LogUtil2.d(TAG, "setHomeState $state")
        homeState = state
    }

    /** Puts the child desktop over the tabs; the fragment hides the navigation bar when it resumes. */
    fun showDesktop() {
        if (homeState == HomeState.DESKTOP) {
            return
        }
        showFragment(DESKTOP_TAG) { ChildDesktopFragment() }
    }

    /** Takes the desktop away and shows the tabs again at the tab they were left on. */
    fun exitDesktop() {
        val fragment = supportFragmentManager.findFragmentByTag(DESKTOP_TAG)
        if (fragment != null) {
            supportFragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss()
        }
        desktopFragment = null
        setHomeState(HomeState.HOME)
        setNavBarVisibility(View.VISIBLE)
        selectTab(currentTab)
    }

    override fun onBackPressed() {
        if (homeState == HomeState.DESKTOP && desktopFragment != null) {
            desktopFragment!!.goHome()
            return
        }
        super.onBackPressed()
    }

    fun getPurchasedFragmentInstance(): com.vivo.childrenmode.ui.fragment.PurchasedFragment? =
            supportFragmentManager.findFragmentByTag(PURCHASED_TAG) as? com.vivo.childrenmode.ui.fragment.PurchasedFragment

    /** A series was bought: the purchased tab loads its lists again. */
    fun refreshPurchasedList() {
        getPurchasedFragmentInstance()?.refresh()
    }

    fun setNavBarVisibility(visibility: Int) {
        findViewById<View>(R.id.mNavBar).visibility = visibility
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(KEY_TAB, currentTab)
    }

    override fun onDestroy() {
        super.onDestroy()
        mainPresenter?.onDestroy()
        licenseDeclareView?.release()
        ChildrenModeAppLication.getInstance().getActivityStackManager().removeActivity(this)
        if (mInstance === this) {
            mInstance = null
        }
    }

    companion object {
        private const val TAG = "MainActivity"
        private const val KEY_TAB = "main_tab"
        private const val DESKTOP_TAG = "child_desktop"
        private const val HOME_TAG = "home"
        const val TAB_HOME = 0
        const val TAB_PURCHASED = 1
        const val TAB_MINE = 2
        private const val MINE_TAG = "mine"
        private const val PURCHASED_TAG = "purchased"

        @JvmField
        var mInstance: MainActivity? = null

        @JvmStatic
        fun getInstance(): MainActivity? = mInstance

    }
}
