package com.vivo.childrenmode.common.util

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Paint
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.widget.TextView
import com.vivo.childrenmode.ChildrenModeAppLication

/**
 * Facts about the system the app runs on: OS version, sensors, status bar, mobile data.
 */
object SystemUtils {

    /**
     * The major version of the Android release the device runs, e.g. 9 for "9" and 8 for
     * "8.1.0"; 0 when the release name does not start with a number.
     */
    @JvmStatic
    fun getOsVersion(): Int {
        val digits = Build.VERSION.RELEASE.takeWhile { it.isDigit() }
        return if (digits.isEmpty()) 0 else digits.toInt()
    }

    /** The posture (gesture) reminder reads the accelerometer; without one it cannot work. */
    @JvmStatic
    fun isGestureRemindUnsupported(): Boolean {
        return !ChildrenModeAppLication.getInstance().packageManager
            .hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER)
    }

    /** Height in pixels of the system status bar, 0 if the system does not name one. */
    @JvmStatic
    fun getStatusBarHeight(activity: Activity): Int {
        val res = activity.resources
        val id = res.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) res.getDimensionPixelSize(id) else 0
    }

    /**
     * Whether the device can use mobile data at all: a SIM card is ready and airplane mode is off.
     */
    @JvmStatic
    fun isDataAllowed(context: Context): Boolean {
        val airplaneOn = Settings.Global.getInt(context.contentResolver, Settings.Global.AIRPLANE_MODE_ON, 0) != 0
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
        return !airplaneOn && tm != null && tm.simState == TelephonyManager.SIM_STATE_READY
    }

    /** Whether the user's mobile data switch is on. */
    @JvmStatic
    fun isMobileDataOn(context: Context): Boolean {
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
        return tm != null && tm.isDataEnabled
    }

    /**
     * Gives a secondary action button the look of a text link (underlined), so it stands apart
     * from the main button beside it.
     */
    @JvmStatic
    fun styleButton(button: TextView) {
        button.paintFlags = button.paintFlags or Paint.UNDERLINE_TEXT_FLAG
    }
}
