package com.vivo.childrenmode.util

import android.app.KeyguardManager
import android.content.Context

/**
 * The device's own lock screen password.
 */
object KeyguardPwdUtil {

    /** True when no lock screen PIN, pattern or password is set on the device. */
    @JvmStatic
    fun isKeyguardPwdDisabled(context: Context): Boolean {
        val km = context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
        return !km.isDeviceSecure
    }
}
