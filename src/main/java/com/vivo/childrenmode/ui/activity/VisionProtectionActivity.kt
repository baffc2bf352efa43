/*
 * Shows a vision-protection settings screen with switches for eye-care mode, gesture reminders and
 * light reminders. Each toggle is forwarded to the presenter. The eye-care row is shown and wired
 * only when DeviceUtils reports support. On every onResume, the switch states are re-read from
 * SettingsManager so that they match the stored settings.
 */
package com.vivo.childrenmode.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.BbkMoveBoolButton

import androidx.constraintlayout.widget.Group

import com.vivo.app.VivoBaseActivity
import com.vivo.childrenmode.R
import com.vivo.childrenmode.common.util.DeviceUtils
import com.vivo.childrenmode.contract.VisionProtectionContract
import com.vivo.childrenmode.manager.SettingsManager
import com.vivo.childrenmode.presenter.VisionProtectionPresenter
import com.vivo.childrenmode.ui.CmBbkMoveBoolButton
import com.vivo.common.BbkTitleView

class VisionProtectionActivity : VivoBaseActivity(), VisionProtectionContract.IView {
    private val tag:String = "VisionProtectionActivity"
    /**
     * Assigned in onCreate through setPresenter. The switch listeners read it only when a switch
     * is toggled, which happens after assignment.
     */
    private lateinit var presenter: VisionProtectionContract.IPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showTitleLeftButton()
        setTitleLeftButtonIcon(BbkTitleView.TITLE_BTN_BACK)
        setTitleLeftButtonClickListener(View.OnClickListener { finish() })
        initViews(savedInstanceState)
        setPresenter(VisionProtectionPresenter(this))
        // Started once the views and listeners exist.
        presenter.start()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the screen, not just the first, so the switches always reflect
        // the current stored values.
        syncSwitchStates()
    }

    override fun setPresenter(presenter: VisionProtectionContract.IPresenter) {
        this.presenter = presenter
    }

    fun initViews(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_vision_protecion)
        // Eye-care support decides both the group's visibility and whether its switch gets a
        // listener. syncSwitchStates checks the same condition before touching that switch.
        if (supportsEyeCare()) {
            findViewById<Group>(R.id.protect_eye_group).visibility = View.VISIBLE
            findViewById<Group>(R.id.protect_eye_group).requestLayout()
            findViewById<CmBbkMoveBoolButton>(R.id.eys_care_mode_checkBtn).setOnBBKCheckedChangeListener(object : BbkMoveBoolButton.OnCheckedChangeListener {
                override fun onCheckedChanged(bbkMoveBoolButton: BbkMoveBoolButton, isChecked: Boolean) {
                    presenter.setEyeCareModeEnabled(isChecked)
                }
            })
        } else {
            findViewById<Group>(R.id.protect_eye_group).visibility = View.GONE
            findViewById<Group>(R.id.protect_eye_group).requestLayout()
        }
        setTitle(R.string.vision_protection)

        findViewById<CmBbkMoveBoolButton>(R.id.gesture_remind_checkBtn).setOnBBKCheckedChangeListener(object : BbkMoveBoolButton.OnCheckedChangeListener {
            override fun onCheckedChanged(bbkMoveBoolButton: BbkMoveBoolButton, isChecked: Boolean) {
                presenter.setGestureRemindEnabled(isChecked)
            }
        })
        findViewById<CmBbkMoveBoolButton>(R.id.light_remind_checkBtn).setOnBBKCheckedChangeListener(object : BbkMoveBoolButton.OnCheckedChangeListener {
            override fun onCheckedChanged(bbkMoveBoolButton: BbkMoveBoolButton, isChecked: Boolean) {
                presenter.setLightRemindEnabled(isChecked)
            }
        })
    }

    fun supportsEyeCare(): Boolean {
        return DeviceUtils.isEyeCareModeSupported()
    }

    fun syncSwitchStates() {
        // The settings object is asserted non-null on each access below, so a null result throws.
        val settingsBean = SettingsManager.instance.getSettings()
        if (supportsEyeCare()) {
            findViewById<CmBbkMoveBoolButton>(R.id.eys_care_mode_checkBtn).setChecked(settingsBean!!.visionCareOpened)
        }
        findViewById<CmBbkMoveBoolButton>(R.id.gesture_remind_checkBtn).setChecked(settingsBean!!.mGestureRemindOpen)
        findViewById<CmBbkMoveBoolButton>(R.id.light_remind_checkBtn).setChecked(settingsBean!!.mLightRemindOpen)
    }
}
