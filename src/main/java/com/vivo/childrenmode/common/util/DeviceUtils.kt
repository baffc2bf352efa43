package com.vivo.childrenmode.common.util

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration

/**
 * Screen and device facts the screens ask for, and the window set-up they share.
 */
object DeviceUtils {

    /** A large screen (sw600dp and up) counts as a tablet. */
    @JvmStatic
    fun isTablet(context: Context): Boolean {
        return context.resources.configuration.smallestScreenWidthDp >= 600
    }

    /** Phones keep every screen upright; tablets follow the sensor. */
    @JvmStatic
    fun setupActivity(activity: Activity) {
        if (!isTablet(activity)) {
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    @JvmStatic
    fun isLandscape(context: Context): Boolean {
        return context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    }
}
