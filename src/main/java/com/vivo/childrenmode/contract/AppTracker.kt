package com.vivo.childrenmode.contract

import android.app.Activity
import android.content.Intent

/**
 * The app-wide side of child mode, reached through ChildrenModeAppLication.getInstance().activityTracker.
 */
interface AppTracker {

    /**
     * Follows child mode across screens and device events: screen and battery state, the lock and
     * its unlock by password or secret answers, the usage tracking, and the screens that open and
     * close while child mode runs.
     */
    interface ActivityTracker {
        /** Whether child mode is on. */
        val isChildrenModeActive: Boolean

        /** Whether the parent authorized leaving child mode (by fingerprint). */
        val isAuthorized: Boolean

        var isCharging: Boolean

        /** The intent that started child mode, or null. */
        fun getLaunchIntent(): Intent?

        fun startTracking()

        fun stopTracking()

        fun setTrackingEnabled(enabled: Boolean)

        fun prepare()

        fun register(activity: Activity)

        fun unregister(activity: Activity)

        fun onActivityCreated()

        fun onActivityFinished()

        /** Closes the screens child mode opened over the home screen. */
        fun clearStack()

        /** Whether the lock screen is in front. */
        fun setForeground(foreground: Boolean)

        fun dismissLock()

        fun unlock(animate: Boolean)

        /** Whether the secret-answer screen is open. */
        fun setUnlockEnter(entered: Boolean)

        fun onSecretVerified()

        fun afterSecretVerified()

        fun onAuthorized()

        fun onNetworkChanged()

        fun onBatteryChanged(level: Int, status: Int)

        fun onScreenOn()

        fun onScreenOff()

        fun onPostScreenOff()

        fun onUserPresent()

        fun onSecureChildrenMode()
    }
}
