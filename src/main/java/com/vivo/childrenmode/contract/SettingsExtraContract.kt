package com.vivo.childrenmode.contract

/**
 * The switches of the parent settings screen that are not limits: keyguard and face unlock.
 */
interface SettingsExtraContract {

    interface Model {
        fun setKeyguardDisable(disable: Boolean)

        fun setFaceUnlockEnable(enable: Boolean)
    }
}
