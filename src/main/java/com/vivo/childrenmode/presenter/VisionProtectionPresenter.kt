package com.vivo.childrenmode.presenter

import com.vivo.childrenmode.ChildrenModeAppLication
import com.vivo.childrenmode.bean.SettingsBean
import com.vivo.childrenmode.contract.VisionProtectionContract
import com.vivo.childrenmode.manager.ChildModeSettings
import com.vivo.childrenmode.manager.SettingsManager
import com.vivo.childrenmode.model.PreferenceModel

/**
 * Stores the eye-protection switches in the settings table; the eye-care mode also goes to the
 * system, which runs it. Opening the screen clears the settings' "new" dot on its entry.
 */
class VisionProtectionPresenter(private val view: VisionProtectionContract.IView) : VisionProtectionContract.IPresenter {

    override fun start() {
        PreferenceModel.getInstance().setSettingsVisionCareFinished(true)
    }

    override fun setEyeCareModeEnabled(enabled: Boolean) {
        val value = if (enabled) SettingsBean.VISION_CARE_OPEN else SettingsBean.VISION_CARE_CLOSE
        SettingsManager.instance.setValue(SettingsBean.KEY_SETTINGS_VISION_CARE_SWITCH, value)
        ChildModeSettings.setVisionCare(ChildrenModeAppLication.getInstance(), value)
    }

    override fun setGestureRemindEnabled(enabled: Boolean) {
        SettingsManager.instance.setValue(SettingsBean.KEY_SETTINGS_GESTURE_REMIND_SWITCH,
            if (enabled) SettingsBean.GESTURE_OPEN else SettingsBean.GESTURE_CLOSE)
    }

    override fun setLightRemindEnabled(enabled: Boolean) {
        SettingsManager.instance.setValue(SettingsBean.KEY_SETTINGS_LIGHT_REMIND_SWITCH,
            if (enabled) SettingsBean.LIGHT_OPEN else SettingsBean.LIGHT_CLOSE)
    }
}
