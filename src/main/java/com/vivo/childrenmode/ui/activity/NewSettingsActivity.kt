/*
 * Builds the parental settings screen: a ListView whose header and footer hold the main entries
 * and switches, with three summary rows between them for time, data network and low battery
 * limits. The presenter does the settings work: each click and switch change goes to it, and it
 * pushes state back through updateSettings and the upgrade progress callbacks. onCreate sets the
 * Global flag children_mode_in_setting to 1 and onDestroy sets it back to 0. onResume refreshes
 * the kid fingerprint row, the new-function dot and the upgrade dot on every return, and can open
 * role creation if a login is still waiting.
 */
package com.vivo.childrenmode.ui.activity

import android.widget.setHoldingModeEnabled
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.BbkMoveBoolButton
import android.widget.ImageView
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.vivo.childrenmode.ChildrenModeAppLication
import com.vivo.childrenmode.R
import com.vivo.childrenmode.bean.SettingsBean
import com.vivo.childrenmode.common.report.tracker.ExposureTracker
import com.vivo.childrenmode.common.report.settings.SettingsReportManager
import com.vivo.childrenmode.common.util.DeviceUtils
import com.vivo.childrenmode.contract.SettingsContract
import com.vivo.childrenmode.manager.AccountManager
import com.vivo.childrenmode.manager.FaceUnlockManager
import com.vivo.childrenmode.manager.ModeManager
import com.vivo.childrenmode.manager.UserInfoManager
import com.vivo.childrenmode.model.PreferenceModel
import com.vivo.childrenmode.net.AppActionHelper
import com.vivo.childrenmode.common.report.settings.SettingsReportManager as ReportManager
import com.vivo.childrenmode.plugin.CmFingerprintManager
import com.vivo.childrenmode.presenter.SettingsPresenter
import com.vivo.childrenmode.ui.CmBbkMoveBoolButton
import com.vivo.childrenmode.ui.view.VivoUpgradeDialog
import com.vivo.childrenmode.ui.view.helper.InputMethodUtils
import com.vivo.childrenmode.util.LogUtil2
import com.vivo.childrenmode.util.image.AppIconLoader
import com.vivo.common.BbkTitleView

/**
 * Serves as the settings view for SettingsPresenter, handles clicks for the header, footer and
 * title views, and receives role results as the account login listener.
 */
class NewSettingsActivity : BaseActivity<SettingsContract.Presenter>(), View.OnClickListener,
    SettingsContract.View, AccountManager.LoginListener {
    /**
     * Lazily created by findViewCached; maps a view id to the view first found for it.
     */
    private var mViewCache: MutableMap<Int, View>? = null
    /**
     * Only set to true in onPause; nothing in this class sets it back to false.
     */
    private var mIsPaused = false
    private var mIsContentShowing = false
    /**
     * Set when a role result with code 2 arrives while a role already exists.
     */
    private var mPendingCreateRole = false
    /**
     * True only when the device has fingerprint hardware, runs Android P or later and DeviceUtils
     * reports kids finger as merged; decides whether the kid fingerprint row is shown.
     */
    private var mIsSupportKidFinger = false
    /**
     * Drives the title right button; set in onCreate and updated again by onRoleResult.
     */
    private var mHasRole = false
    private var mWindowManager: WindowManager? = null
    /**
     * Labels for the three middle list rows, in the order time, data network, low battery; mValues
     * must follow the same order.
     */
    private val mTitles: MutableList<String> = ArrayList()
    /**
     * Summary strings matching mTitles index for index, rebuilt by updateSettings.
     */
    private val mValues: MutableList<String> = ArrayList()
    private var mListView: ListView? = null
    private var mAdapter: SettingsAdapter? = null
    private lateinit var headView: View
    private lateinit var footerView: View
    private lateinit var mContentView: View
    private var mTvName: TextView? = null
    private var mTvAge: TextView? = null
    // 屏幕时间
    lateinit var mSettingAppUsageLayout: View
    // 应用管理
    lateinit var mSettingAppManageLayout: View
    // 护眼模式
    lateinit var mEyeProtectionLayout: View
    /**
     * Red dot on the eye protection entry, shown until PreferenceModel reports the vision care
     * flow as finished.
     */
    var mNewFunctionDot: View? = null
    // 推荐应用
    private lateinit var mRecommendLayout: View
    // 更多
    private lateinit var mMoreLayout: RelativeLayout
    lateinit var mDisableKeyguardBtn: CmBbkMoveBoolButton

    lateinit var mFaceUnlockBtn: CmBbkMoveBoolButton
    private lateinit var mSafeLaunch: CmBbkMoveBoolButton
    /**
     * Read once when the activity object is built, not on each resume.
     */
    private val mConfigId: Int = AppActionHelper.getConfigId()
    private lateinit var mUpgradeLayout: View

    /**
     * The presenter and mHasRole are set before super.onCreate; updateTitleRightButton in initData
     * reads mHasRole, so the role must already be known when it runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        presenter = SettingsPresenter(this, this)
        val tracker = ChildrenModeAppLication.getInstance().activityTracker
        if (tracker != null) {
            tracker.startTracking()
        }
        mHasRole = AccountManager.getInstance()!!.hasRole()
        super.onCreate(savedInstanceState)
        setTitleLeftButtonIcon(BbkTitleView.TITLE_BTN_BACK)
        // 标记已进入设置界面
        Settings.Global.putInt(
            this.contentResolver,
            "children_mode_in_setting",
            1
        )
        // Only when hasInstance() reports no instance does this go through getInstance() and set
        // isEnabled to false.
        if (!ModeManager.hasInstance()) {
            ModeManager.getInstance()!!.isEnabled = false
        }
        ReportManager.getInstance().setLoggedIn(mHasRole)
        // The upgrade dialog must exist before onUserLeaveHint can check whether it is showing.
        initUpgradeDialog()
        reportPasswordSetting()
    }

    /**
     * Reports role state as "1" when createRoleDone equals 1 and "2" otherwise, and the password
     * state as "1" or "0". The launching intent must carry an e_type string extra, because the !!
     * throws when it is missing.
     */
    private fun reportPasswordSetting() {
        val roleFlag =
            if (UserInfoManager.getInstance().createRoleDone == 1) "1" else "2"
        val passwordSetFlag = if (DeviceUtils.isPasswordSet()) "1" else "0"

        SettingsReportManager.getInstance()
            .reportPasswordSetting(roleFlag, intent.getStringExtra("e_type")!!, passwordSetFlag)
    }

    /**
     * Creates the upgrade dialog once per activity; touching outside it does not close it, so the
     * user must use the OK or cancel listener.
     */
    private fun initUpgradeDialog() {
        mDialog = VivoUpgradeDialog(this, R.style.UpgradeDialog)
        mDialog.setCanceledOnTouchOutside(false)
        mDialog.setOkClickListener(getUpgradeClickListener())
        mDialog.setCancelClickListener(getCancelClickListener())
    }

    /**
     * Builds the entire list: the three summary rows, then the header and footer with their
     * entries and switches, device-dependent visibility, and click and touch listeners.
     */
    override fun initData(savedInstanceState: Bundle?) {
        setContentView((R.layout.activity_new_settings))
        setTitle(R.string.parents_settings)

        updateTitleRightButton()

        mTitles.add(getString(R.string.using_time_label))
        mTitles.add(getString(R.string.data_network))
        mTitles.add(getString(R.string.low_battery_limit_title))

        // Inflated without a parent and attached later through addHeaderView and addFooterView, so
        // their views are found through these references.
        headView = LayoutInflater.from(this).inflate(R.layout.settings_header, null)
        footerView = LayoutInflater.from(this).inflate(R.layout.settings_footer, null)
        mListView = findViewById<View>(R.id.lv_list) as ListView
        mListView!!.setHoldingModeEnabled(false)
        mAdapter = SettingsAdapter()
        mListView!!.adapter = mAdapter
        // The header takes list position 0, so positions 1 to 3 map to mTitles indices 0 to 2;
        // position 4 is the footer and falls into the empty else branch.
        mListView!!.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
                when (position) {
                    1 -> presenter!!.openUsageTime()
                    2 -> presenter!!.openDataNetwork()
                    3 -> presenter!!.openLowBatteryLimit()
                    else -> {
                    }
                }
            }
        }

        mMoreLayout = footerView.findViewById<View>(R.id.rl_more) as RelativeLayout
        // 更多
        if (DeviceUtils.isMoreEnabled()) {
            mMoreLayout.visibility = View.VISIBLE
        } else {
            mMoreLayout.visibility = View.GONE
        }

        // 屏幕时间
        mSettingAppUsageLayout = headView.findViewById<View>(R.id.settings_usage)

        // 应用管理
        mSettingAppManageLayout = headView.findViewById<View>(R.id.settings_apps)

        // 护眼模式
        mEyeProtectionLayout = headView.findViewById<View>(R.id.eye_protection_layout)
        mNewFunctionDot = mEyeProtectionLayout.findViewById<View>(R.id.new_function_dot)

        mTvName = headView.findViewById<TextView>(R.id.tv_name)
        mTvAge = headView.findViewById<TextView>(R.id.tv_age)

        // 推荐应用
        mRecommendLayout = footerView.findViewById<View>(R.id.recommend_layout)
        // On a phone the recommend row follows isMoreEnabled and the More row gets its click
        // listener; on a pad the recommend row is hidden and More is given no click listener.
        if (!DeviceUtils.isPad()) {
            if (DeviceUtils.isMoreEnabled()) {
                mRecommendLayout.visibility = View.VISIBLE
            } else {
                mRecommendLayout.visibility = View.GONE
            }
            mMoreLayout.setOnClickListener(this)
        } else {
            // 平板不显示推荐应用
            mRecommendLayout.visibility = View.GONE
        }

        // The header is added before the footer, which keeps the header at position 0 as the item
        // click mapping expects.
        mListView!!.addHeaderView(headView)
        mListView!!.addFooterView(footerView)
        mListView!!.setFooterDividersEnabled(false)

        mDisableKeyguardBtn =
            headView.findViewById<View>(R.id.settings_disable_keguard_checkbtn) as CmBbkMoveBoolButton
        // Every toggle goes straight to the presenter; the switch is set back to the stored value
        // through updateSettings.
        mDisableKeyguardBtn.setOnBBKCheckedChangeListener(object : BbkMoveBoolButton.OnCheckedChangeListener {
            override fun onCheckedChanged(button: BbkMoveBoolButton, isChecked: Boolean) {
                presenter!!.setKeyguardDisabled(isChecked)
            }
        })

        mFaceUnlockBtn =
            footerView.findViewById<View>(R.id.settings_face_unlock) as CmBbkMoveBoolButton
        mFaceUnlockBtn.setOnBBKCheckedChangeListener(object : BbkMoveBoolButton.OnCheckedChangeListener {
            override fun onCheckedChanged(button: BbkMoveBoolButton?, isChecked: Boolean) {
                presenter!!.setFaceUnlock(isChecked)
            }
        })

        findViewById<View>(R.id.settings_othersettings_layout).setOnClickListener(this)
        findViewById<View>(R.id.settings_feedback_layout).setOnClickListener(this)

        // The safe launch switch exists only when a device password is set; otherwise mSafeLaunch
        // stays uninitialized and the row keeps its layout visibility.
        if (DeviceUtils.isPasswordSet()) {
            val safeLaunchLayout: View = findViewById(R.id.safe_launch_layout)
            safeLaunchLayout.visibility = View.VISIBLE
            mSafeLaunch = findViewById(R.id.safe_launch_btn)

            // A missing Global value counts as "true", so the switch starts checked when nothing
            // has been stored yet.
            val safeLaunchState: String = Settings.Global.getString(
                contentResolver,
                "cm_safe_launch_switch"
            ) ?: "true"

            mSafeLaunch.setChecked(safeLaunchState.toBoolean())
            mSafeLaunch.setOnBBKCheckedChangeListener(object : BbkMoveBoolButton.OnCheckedChangeListener {
                override fun onCheckedChanged(button: BbkMoveBoolButton?, isChecked: Boolean) {
                    // Turning the switch on is saved at once. Turning it off first shows a confirm
                    // dialog: the negative button saves "false" and reports "1", while the
                    // positive button turns the switch back on and reports "2".
                    if (!isChecked) {
                        val mDialog =
                            AlertDialog.Builder(this@NewSettingsActivity, R.style.DialogStyle)
                        mDialog.setTitle(R.string.safe_launch_dialog_title)
                            .setMessage(R.string.safe_launch_dialog_content)
                            .setNegativeButton(R.string.safe_launch_dialog_negative_btn,
                                object : DialogInterface.OnClickListener {
                                    override fun onClick(di: DialogInterface?, i: Int) {
                                        Settings.Global.putString(
                                            contentResolver,
                                            "cm_safe_launch_switch",
                                            isChecked.toString()
                                        )
                                        // The value written above is isChecked from the outer
                                        // callback, which is always false on this path.
                                        SettingsReportManager.getInstance().reportSafeLaunch("1")
                                    }
                                })
                            .setPositiveButton(R.string.safe_launch_dialog_positive_btn,
                                object : DialogInterface.OnClickListener {
                                    override fun onClick(dialogInterface: DialogInterface, i: Int) {
                                        mSafeLaunch.setChecked(!isChecked)
                                        dialogInterface.dismiss()
                                        SettingsReportManager.getInstance().reportSafeLaunch("2")
                                    }
                                })
                        mDialog.create().show()
                        // Reports that the dialog was shown, apart from the later report of which
                        // button was chosen.
                        SettingsReportManager.getInstance().reportSafeLaunchDialog()
                    } else {
                        Settings.Global.putString(
                            contentResolver,
                            "cm_safe_launch_switch",
                            isChecked.toString()
                        )
                    }
                }
            })
        }

        footerView.findViewById<View>(R.id.settings_wallpaper).setOnClickListener(this)

        mSettingAppUsageLayout.setOnClickListener(this)
        mSettingAppManageLayout.setOnClickListener(this)
        mEyeProtectionLayout.setOnClickListener(this)
        footerView.findViewById<View>(R.id.settings_add_kidfinger_layout).setOnClickListener(this)
        // On press the row dims to 0.3 alpha, and on release or cancel it returns to 1.0. The
        // listeners return false, so the row's own click handling still runs.
        if (DeviceUtils.getSdkVersion() >= 9) {
            // The layout is looked up again from the same header view and id, so it is the view
            // already held.
            mSettingAppUsageLayout = headView.findViewById<View>(R.id.settings_usage)
            mSettingAppUsageLayout.setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(view1: View?, event: MotionEvent): Boolean {
                    when (event.action) {
                        MotionEvent.ACTION_DOWN -> {
                            mSettingAppUsageLayout.alpha = 0.3f
                        }
                        MotionEvent.ACTION_UP -> {
                            mSettingAppUsageLayout.alpha = 1.0f
                        }
                        MotionEvent.ACTION_CANCEL -> {
                            mSettingAppUsageLayout.alpha = 1.0f
                        }
                        else -> {
                        }
                    }
                    return false
                }
            })

            mSettingAppManageLayout.setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(view1: View?, event: MotionEvent): Boolean {
                    when (event.action) {
                        MotionEvent.ACTION_DOWN -> {
                            mSettingAppManageLayout.alpha = 0.3f
                        }
                        MotionEvent.ACTION_UP -> {
                            mSettingAppManageLayout.alpha = 1.0f
                        }
                        MotionEvent.ACTION_CANCEL -> {
                            mSettingAppManageLayout.alpha = 1.0f
                        }
                        else -> {
                        }
                    }
                    return false
                }
            })
        }

        // 面部识别功能开放
        if (DeviceUtils.isFaceSupported(applicationContext) && DeviceUtils.isFaceEnabled()) {
            // The row is still shown but disabled and drawn at 0.4 alpha when face unlock is
            // unsupported or has no enrolled face; the switch then cannot be changed from here.
            if (!(FaceUnlockManager.getInstance().isSupported(this)
                        && FaceUnlockManager.getInstance().isEnrolled(this))
            ) {
                val faceUnlockLayout: View = footerView.findViewById(R.id.settings_face_unlock_layout)
                faceUnlockLayout.isClickable = false
                mFaceUnlockBtn.isEnabled = false
                val faceUnlockLayout2 = findViewById<View>(R.id.settings_face_unlock_layout) as RelativeLayout
                faceUnlockLayout2.alpha = 0.4f
            }
        } else {
            footerView.findViewById<View>(R.id.settings_face_unlock_layout).visibility =
                View.GONE
            footerView.findViewById<View>(R.id.face_unlock_under_line).visibility = View.GONE
            footerView.findViewById<View>(R.id.face_unlock_desc).visibility = View.GONE
        }

        // InputMethodUtils.getPackageManager() must return a manager here; the !! throws on null.
        val extensions: PackageManager = InputMethodUtils.getPackageManager()!!
        mIsSupportKidFinger = extensions.hasSystemFeature("android.hardware.fingerprint")
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                && DeviceUtils.isKidsFingerMerged()
        LogUtil2.d(
            "ChildrenMode.NewSettingsActivity",
            "mIsSupportKidFinger = " + mIsSupportKidFinger
                    + "  kidsfingermerged = " + DeviceUtils.isKidsFingerMerged()
        )
        if (!mIsSupportKidFinger) {
            footerView.findViewById<View>(R.id.settings_add_kidfinger_layout).visibility =
                View.GONE
            footerView.findViewById<View>(R.id.add_kidfinger_desc).visibility = View.GONE
            footerView.findViewById<View>(R.id.view_kidfinger).visibility = View.GONE
        } else {
            // Exposure is reported only when the row is actually visible.
            ExposureTracker.getInstance().reportKidFingerExposure()
        }

        footerView.findViewById<View>(R.id.mAboutKidsMode).setOnClickListener(this)

        mUpgradeLayout = footerView.findViewById(R.id.mCheckUpgrade)
        mUpgradeLayout.setOnClickListener(this)

        // 滑动到顶部
        val title: TextView? = titleCenterView
        if (title != null && mListView != null) {
            // Tapping the centered title jumps the list to its first item, but only while the
            // list's scrollY is 0.
            title.setOnClickListener(object : View.OnClickListener {

                override fun onClick(v: View?) {
                    if (mListView!!.scrollY == 0) {
                        mListView!!.smoothScrollBy(0, 0)
                        mListView!!.setSelection(0)
                    }
                }
            })
        }
    }

    /**
     * The right title button is shown when a role exists or when DeviceUtils enables it anyway; it
     * is called from initData and again after each role result.
     */
    fun updateTitleRightButton() {
        if (mHasRole || DeviceUtils.isTitleRightEnabled()) {
            showTitleRightButton()
        } else {
            hideTitleRightButton()
        }
    }

    override fun onResume() {
        super.onResume()
        // Asks the presenter for fresh settings; the switches and summary rows change only when
        // updateSettings is called back.
        presenter!!.refreshSettings()
        val manager: CmFingerprintManager = CmFingerprintManager.getInstance(this)
        val number: Int = manager.getEnrolledFingerprints(
            DeviceUtils.getUserId(applicationContext),
            2
        )
        // When any kid fingerprint is enrolled, the row reads kids_finger and shows an on or off
        // state taken from the System setting fingerprint_unlock_children_mode, where only "1"
        // means on. With no enrolled print on a supported device, the state is hidden and the row
        // offers to add one.
        if (number > 0) {
            val textView: TextView = findViewById<View>(R.id.add_kidfinger_setting) as TextView
            textView.text = getString(R.string.kids_finger)
            val string: String? = Settings.System.getString(
                contentResolver,
                "fingerprint_unlock_children_mode"
            )
            val mKidsFingerOpen: Boolean = "1" == string
            LogUtil2.d(
                "ChildrenMode.NewSettingsActivity",
                "mKidsFingerOpen = $mKidsFingerOpen"
            )
            val textView2: View = findViewById(R.id.switch_state)
            textView2.visibility = View.VISIBLE
            if (mKidsFingerOpen) {
                val stateView: TextView = footerView.findViewById(R.id.switch_state)
                stateView.text = getString(R.string.finger_switch_on)
            } else {
                val stateView: TextView = footerView.findViewById(R.id.switch_state)
                stateView.text = getString(R.string.finger_switch_off)
            }
        } else if (mIsSupportKidFinger) {
            footerView.findViewById<View>(R.id.switch_state).visibility = View.GONE
            val textView: TextView = footerView.findViewById(R.id.add_kidfinger_setting)
            textView.text = getString(R.string.add_kids_finger)
        }
        // 查看是否还有登录的任务 待执行
        if (!mHasRole && AccountManager.getInstance()!!.getLoginState() == 2) {
            startCreateRoleActivity()
            AccountManager.getInstance()!!.setLoginState(0)
        }
        if (!PreferenceModel.getInstance().getSettingsVisionCareFinished()) {
            setNewFunctionDotVisible(true)
        } else {
            setNewFunctionDotVisible(false)
        }
        // The dot shows when the stored updated version is above the installed one; for example 12
        // against 11 shows it, and 11 against 11 hides it.
        if (PreferenceModel.getInstance().getUpdatedVersion() > DeviceUtils.getAppVersion(this)) {
            (findViewCached(R.id.mUpgradeTipsDot)).setVisibility(View.VISIBLE)
        } else {
            (findViewCached(R.id.mUpgradeTipsDot)).setVisibility(View.GONE)
        }
    }

    override fun onPause() {
        super.onPause()
        mIsPaused = true
    }

    /**
     * The same version check as onResume runs again whenever connectivity changes.
     */
    override fun onConnectionChanged(isConnected: Boolean) {
        super.onConnectionChanged(isConnected)
        val view: View = findViewCached(R.id.mUpgradeTipsDot)
        view.visibility =
            if (PreferenceModel.getInstance().getUpdatedVersion() > DeviceUtils.getAppVersion(this)) View.VISIBLE else View.GONE
    }

    /**
     * Leaving by home or a similar action is passed to the presenter and closes the upgrade
     * dialog, except while isBackgroundDownload reports a download running in the background.
     */
    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        if (!isBackgroundDownload()) {
            presenter!!.onUserLeave()
            if (mDialog.isShowing) {
                mDialog.dismiss()
            }
        }
    }


    /**
     * Sets both switches, then rebuilds mValues in the same order as mTitles (time, data, battery)
     * so each summary lands on its own row. notifyDataSetChanged is what makes the list redraw
     * them.
     */
    override fun updateSettings(settigs: SettingsBean) {
        mDisableKeyguardBtn.setChecked(settigs.mKeyGuardDisabled)
        mFaceUnlockBtn.setChecked(settigs.faceUnlockEnable)

        if (!mValues.isEmpty()) {
            mValues.clear()
        }
        mValues.add(settigs.getAvailableTimeLimitStr(applicationContext).toString())
        mValues.add(settigs.getDataLimitStr(applicationContext).toString())
        mValues.add(settigs.getLowBatteryLimitStr(applicationContext).toString())
        mAdapter!!.notifyDataSetChanged()
    }

    /**
     * Clears the pending login state, registers as login listener, resets the in-setting flag to
     * 0, then turns tracking off and stops it before clearing cached app icons.
     */
    override fun onDestroy() {
        super.onDestroy()
        AccountManager.getInstance()!!.setLoginState(0)
        AccountManager.getInstance()!!.setLoginListener(this)
        // 标记已离开设置界面
        Settings.Global.putInt(
            this.contentResolver,
            "children_mode_in_setting",
            0
        )
        val tracker = ChildrenModeAppLication.getInstance().activityTracker
        if (tracker != null) {
            tracker.setTrackingEnabled(false)
        }
        val appTracker = ChildrenModeAppLication.getInstance().activityTracker
        if (appTracker != null) {
            appTracker.stopTracking()
        }
        AppIconLoader.clear()

    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
    }

    /**
     * Swaps the upgrade arrow for a spinner; dismissCheckUpgradeProgress reverses the swap.
     */
    override fun showCheckUpgradeProgress() {
        val arrow: ImageView = findViewCached(R.id.mUpgradeArrow) as ImageView
        arrow.visibility = View.GONE
        val progress: ProgressBar = findViewCached(R.id.mUpgradeProgressBar) as ProgressBar
        progress.visibility = View.VISIBLE
    }

    /**
     * Also re-enables the upgrade row, so it does not have to wait for the one-second timer set in
     * onClick.
     */
    override fun dismissCheckUpgradeProgress() {
        mUpgradeLayout.isEnabled = true
        mUpgradeLayout.isClickable = true
        val arrow: ImageView = findViewCached(R.id.mUpgradeArrow) as ImageView
        arrow.visibility = View.VISIBLE
        val progress: ProgressBar = findViewCached(R.id.mUpgradeProgressBar) as ProgressBar
        progress.visibility = View.GONE
    }

    /**
     * Also clears mIsContentShowing, so the next back press leaves the screen normally.
     */
    private fun removeContentOverlay() {
        mWindowManager!!.removeView(mContentView)
        mIsContentShowing = false
    }

    fun setNewFunctionDotVisible(visible: Boolean) {
        mNewFunctionDot!!.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun showNetworkSettingsDialog() {
        super.showNetworkSettingsDialog()
    }

    override fun onPasswordChanged(password: String) {

    }

    /**
     * While the content overlay is showing, back removes only the overlay and the activity stays
     * open.
     */
    override fun onBackPressed() {
        if (mIsContentShowing) {
            removeContentOverlay();
            return
        } else {
            super.onBackPressed()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        LogUtil2.d("ChildrenMode.NewSettingsActivity", "onConfigurationChanged$newConfig")
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Sends each header or footer entry to its presenter call or activity; ids with no matching
     * branch do nothing.
     */
    override fun onClick(view: View) {
        when (view.id) {
             // 屏幕时间
            R.id.settings_usage-> {
                presenter!!.openUsageSettings()
                SettingsReportManager.getInstance().reportSettingsUsage()
            }
            // 应用管理
             R.id.settings_apps-> presenter!!.openAppManage()
            // 护眼模式
             R.id.eye_protection_layout-> presenter!!.openEyeProtection()
            // 增加指纹
             R.id.settings_add_kidfinger_layout-> {
                presenter!!
                    .addKidFinger(this)
                // Uses the platform's activity_open animations, looked up by name in the android
                // package, for the move to the fingerprint screen.
                overridePendingTransition(
                    this.resources.getIdentifier(
                        "activity_open_enter",
                        "anim",
                        "android"
                    ),
                    this.resources.getIdentifier("activity_open_exit", "anim", "android")
                )
                ExposureTracker.getInstance().reportKidFingerClick()
            }
            // 壁纸
             R.id.settings_wallpaper-> {
                presenter!!.openWallpaper()
                SettingsReportManager.getInstance().reportWallpaper()
            }
            // 系统及其他设置
             R.id.settings_othersettings_layout-> presenter!!.openOtherSettings()
            // 更多
             R.id.rl_more-> presenter!!.openMore()
            // 反馈
             R.id.settings_feedback_layout-> presenter!!.openFeedback()
            // 关于儿童模式
             R.id.mAboutKidsMode-> startActivity(Intent(this, AboutKidsModeActivity::class.java))
            // 版本升级
             R.id.version_upgrade-> startActivity(Intent(this, AboutKidsModeActivity::class.java))
            // 检查更新
             R.id.mCheckUpgrade-> {
                // The row is disabled for 1000 ms so repeated taps do not start several checks;
                // the posted task turns it back on even if the check has not ended.
                presenter?.checkUpgrade(this, false, false)
                mUpgradeLayout.isEnabled = false
                mUpgradeLayout.isClickable = false
                mainHandler.postDelayed(
                    { mUpgradeLayout.isEnabled = true;mUpgradeLayout.isClickable = true },
                    1000
                )
            }
        }
    }

    private fun startCreateRoleActivity() {
        startActivity(Intent(this, CreateEditRoleActivity::class.java))
    }

    /**
     * Inner adapter for the three middle rows; getView reads mValues[position], so mValues must
     * hold at least as many entries as mTitles whenever the list draws.
     */
    private inner class SettingsAdapter : BaseAdapter() {
        override fun getCount(): Int {
            return mTitles.size
        }

        override fun getItem(i: Int): Any {
            return mTitles[i]
        }

        override fun getItemId(i: Int): Long {
            return i.toLong()
        }

        override fun getView(
            position: Int,
            view: View?,
            parent: ViewGroup
        ): View {
            // Reuses a recycled row when one is given and inflates item_new_settings only when
            // none is available.
            var convertView: View? = view
            val inflater: LayoutInflater = LayoutInflater.from(this@NewSettingsActivity)
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_new_settings, null)
            }
            val title: TextView = convertView!!.findViewById(R.id.tv_title)
            val value: TextView = convertView.findViewById(R.id.tv_value)
            title.text = mTitles[position]
            value.text = mValues[position]
            return convertView
        }

    }

    /**
     * Stores the new role state and updates the title button. For result code 2 it opens role
     * creation when no role exists, or sets mPendingCreateRole when one does, then registers again
     * as login listener.
     */
    override fun onRoleResult(hasRole: Boolean, resultCode: Int) {
        mHasRole = hasRole
        updateTitleRightButton()
        // 关联孩子有返回
        if (2 == resultCode) {
            if (!hasRole) {
                // 跳到新建界面
                startCreateRoleActivity()
            } else {
                // 等待返回
                mPendingCreateRole = true
            }
        }
        AccountManager.getInstance()!!.setLoginListener(this)
    }

    /**
     * The first lookup for an id goes through findViewById and is stored; later calls return the
     * stored view. A lookup that finds nothing stores null, so it is tried again next time, and
     * the final !! throws.
     */
    override fun findViewCached(id: Int): View {
        if (mViewCache == null) {
            mViewCache = HashMap()
        }

        var view: View? = mViewCache!![id]
        if (view == null) {
            view = findViewById(id)
            mViewCache!![id] = view
        }
        return view!!
    }

    companion object
}
