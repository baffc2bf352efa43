package com.vivo.childrenmode.contract

/**
 * Eye protection: the eye-care display mode and the posture and light reminders.
 */
interface VisionProtectionContract {

    interface IView {
        fun setPresenter(presenter: IPresenter)
    }

    interface IPresenter {
        /** The screen was opened. */
        fun start()

        fun setEyeCareModeEnabled(enabled: Boolean)

        fun setGestureRemindEnabled(enabled: Boolean)

        fun setLightRemindEnabled(enabled: Boolean)
    }
}
