package com.vivo.childrenmode.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.vivo.childrenmode.ChildrenModeAppLication
import com.vivo.childrenmode.R
import com.vivo.childrenmode.common.util.DeviceUtils
import com.vivo.childrenmode.bean.RoleBean
import com.vivo.childrenmode.contract.MainContract
import com.vivo.childrenmode.manager.UserInfoManager
import com.vivo.childrenmode.model.PreferenceModel
import com.vivo.childrenmode.pre.view.LicenseDeclareView
import com.vivo.childrenmode.presenter.MainPresenter
import com.vivo.childrenmode.ui.fragment.ChildDesktopFragment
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
        if (!PreferenceModel.getInstance().getLicenseAccept()) {
            showLicenseDeclare()
        } else {
            showRoleGuideIfNeeded()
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

    fun selectTab(index: Int) {
        LogUtil2.d(TAG, "selectTab $index")
        currentTab = index
        tabs.forEachIndexed { i, tab -> tab.isSelected = i == index }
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
        supportFragmentManager.beginTransaction()
                .replace(R.id.mMainContent, ChildDesktopFragment(), DESKTOP_TAG)
                .commitAllowingStateLoss()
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
        const val TAB_HOME = 0
        const val TAB_PURCHASED = 1
        const val TAB_MINE = 2

        @JvmField
        var mInstance: MainActivity? = null

        @JvmStatic
        fun getInstance(): MainActivity? = mInstance

    }
}
