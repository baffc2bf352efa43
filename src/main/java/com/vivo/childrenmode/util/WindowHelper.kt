package com.vivo.childrenmode.util

import android.app.Activity
import com.vivo.childrenmode.common.util.DeviceUtils

/**
 * Window setup for the child desktop.
 */
object WindowHelper {

    /**
     * The desktop draws the wallpaper edge to edge: the window lays out under transparent status
     * and navigation bars (the desktop keeps the navigation bar's height free itself).
     */
    @JvmStatic
    fun applyWindowFlags(activity: Activity) {
        DeviceUtils.setImmersive(activity)
    }
}
