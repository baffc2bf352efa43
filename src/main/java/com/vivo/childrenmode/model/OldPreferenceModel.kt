/*
 * Reads two integer settings from the app's private preferences file through one eagerly created
 * shared instance. It queries SharedPreferences on every access, so each read reflects the stored
 * value.
 */
package com.vivo.childrenmode.model

import android.content.Context
import android.content.SharedPreferences

import com.vivo.childrenmode.ChildrenModeAppLication

class OldPreferenceModel private constructor() {
    private val mSharedPreference: SharedPreferences =
        ChildrenModeAppLication.getInstance().getSharedPreferences(
            SHAREDPREFERENCE_FILE_NAME,
            Context.MODE_PRIVATE
        )

    /**
     * Falls back to 30 when the key was never written; useAbleDataFlow falls back to 0.
     */
    val useTimeLimit: Int
        get() {
            return mSharedPreference.getInt(USING_TIME_LIMIT_KEY, 30)
        }

    val useAbleDataFlow: Int
        get() {
            return mSharedPreference.getInt(USABLEDATAFLOW, 0)
        }

    companion object {
        @JvmStatic
        val instance: OldPreferenceModel = OldPreferenceModel()
        private const val SHAREDPREFERENCE_FILE_NAME = "child_mod_prefs"
        const val USING_TIME_LIMIT_KEY = "using_time_limit"
        const val USABLEDATAFLOW = "usable_data_flow"
    }
}
