package com.vivo.childrenmode.manager

import android.content.Context
import android.provider.Settings

/**
 * The system-wide child-mode values, kept in Settings.System so that the system and other apps
 * can read them: whether child mode is on, the vision-care switch and the wrong-password count.
 */
object ChildModeSettings {
    private const val CHILD_MODE_STATE = "children_mode_state"
    private const val VISION_CARE = "children_mode_vision_care"
    private const val WRONG_CONFIRM_NUM = "children_mode_wrong_confirm_num"

    /** "true" while child mode is on, "false" (or null if never set) otherwise. */
    @JvmStatic
    fun getChildModeState(context: Context): String? {
        return Settings.System.getString(context.contentResolver, CHILD_MODE_STATE)
    }

    @JvmStatic
    fun enableSystemFlag(context: Context) {
        Settings.System.putString(context.contentResolver, CHILD_MODE_STATE, "true")
    }

    @JvmStatic
    fun disableSystemFlag(context: Context) {
        Settings.System.putString(context.contentResolver, CHILD_MODE_STATE, "false")
    }

    /** "1" turns vision care on, "0" off. */
    @JvmStatic
    fun setVisionCare(context: Context, value: String) {
        Settings.System.putString(context.contentResolver, VISION_CARE, value)
    }

    @JvmStatic
    fun setWrongConfirmNum(context: Context, num: Int) {
        Settings.System.putInt(context.contentResolver, WRONG_CONFIRM_NUM, num)
    }
}
