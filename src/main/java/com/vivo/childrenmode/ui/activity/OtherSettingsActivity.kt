/*
 * Shows three setting switches, for notifications, game unlocking and growth reports, and passes
 * each user toggle to the settings presenter created in onCreate. On every resume, refreshSwitches
 * copies the stored settings back onto the switches. It raises the mRefreshing flag while doing
 * so, so those programmatic changes are not sent back to the presenter. The games row is shown
 * only when recommended games are available.
 */
package com.vivo.childrenmode.ui.activity

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.BbkMoveBoolButton
import com.vivo.childrenmode.R
import com.vivo.childrenmode.common.util.DeviceUtils
import com.vivo.childrenmode.contract.BasePresenter
import com.vivo.childrenmode.contract.SettingsContract
import com.vivo.childrenmode.manager.AccountManager
import com.vivo.childrenmode.manager.SettingsManager
import com.vivo.childrenmode.model.PreferenceModel
import com.vivo.childrenmode.common.report.settings.SettingsReportManager as ReportManager
import com.vivo.childrenmode.presenter.SettingsPresenterImpl
import com.vivo.childrenmode.ui.CmBbkMoveBoolButton

/**
 * 儿童模式其他设置界面
 */
class OtherSettingsActivity : BaseActivity<BasePresenter>(), SettingsContract.SettingsView {
    private val logTag = "CM.OtherSettingsActivity"
    private var mSettingsPresenter: SettingsContract.SettingsPresenter? = null
    /**
     * Assigned in initData; refreshSwitches reads all three switches, so it relies on initData
     * having run first.
     */
    lateinit var mNotificationBtn: CmBbkMoveBoolButton
    lateinit var mGamesBtn: CmBbkMoveBoolButton
    lateinit var mGrowthReportBtn: CmBbkMoveBoolButton
    /**
     * True only while refreshSwitches sets the switches; every change listener checks it and
     * ignores changes made during that time.
     */
    private var mRefreshing = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setPresenter(SettingsPresenterImpl(this))
    }

    fun setPresenter(presenter: SettingsContract.SettingsPresenter?) {
        mSettingsPresenter = presenter
    }

    override fun initData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_other_settings)
        setTitle(R.string.settings_othersettings)
        mNotificationBtn = findViewById(R.id.notification_setting_checkbtn)
        mNotificationBtn.setOnBBKCheckedChangeListener(BbkMoveBoolButton.OnCheckedChangeListener setOnBBKCheckedChangeListener@{ buttonView, isChecked ->
            if (mRefreshing) return@setOnBBKCheckedChangeListener
            mSettingsPresenter?.setNotificationEnabled(isChecked)
        })
        //游戏解锁功能开关
        mGamesBtn = findViewById(R.id.settings_games_unlock)
        mGamesBtn.setOnBBKCheckedChangeListener(BbkMoveBoolButton.OnCheckedChangeListener { _, isChecked ->
            if (!mRefreshing) mSettingsPresenter?.setGamesEnabled(isChecked)
        })
        val gameLayout = findViewById<ViewGroup>(R.id.settings_games_layout)
        // Hides the games row when the stored flag says the recommended game list is empty or the
        // device reports recommended games as unavailable; both must allow it for the row to show.
        if (PreferenceModel.getInstance().getBooleanValue("recommend_game_empty", false) || !DeviceUtils.isRecommendGameAvailable(applicationContext)) {
            gameLayout.visibility = View.GONE
        } else {
            gameLayout.visibility = View.VISIBLE
        }
        mGrowthReportBtn = findViewById(R.id.settings_growth_report_btn)
        mGrowthReportBtn.setOnBBKCheckedChangeListener(BbkMoveBoolButton.OnCheckedChangeListener setOnBBKCheckedChangeListener1@{ buttonView, isChecked ->
            if (mRefreshing) return@setOnBBKCheckedChangeListener1
            mSettingsPresenter?.setGrowthReportEnabled(isChecked)
            // A report is sent with the current account id only when the user turns the switch on,
            // never when switching it off or during a refresh.
            if (isChecked) {
                ReportManager.getInstance().report(AccountManager.getInstance()!!.getAccountId())
            }
        })
    }

    override fun onResume() {
        super.onResume()
        refreshSwitches()
    }

    fun refreshSwitches() {
        // The !! makes a missing settings object throw here, before the flag is raised.
        val settingsBean = SettingsManager.instance.getSettings()!!
        mRefreshing = true
        // The finally block clears the flag even if a setChecked call throws, so later user
        // toggles still reach the presenter.
        try {
            mNotificationBtn.setChecked(settingsBean.mNotificationOpen)
            mGamesBtn.setChecked(settingsBean.gameUnlockEnable)
            mGrowthReportBtn.setChecked(settingsBean.growthReportEnable)
        } finally {
            mRefreshing = false
        }
    }
}
