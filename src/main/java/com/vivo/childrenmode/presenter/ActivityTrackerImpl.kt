package com.vivo.childrenmode.presenter

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.BatteryManager
import android.os.Bundle
import com.vivo.childrenmode.common.analytics.report.ReportManager
import com.vivo.childrenmode.contract.AppTracker
import com.vivo.childrenmode.manager.RecordManager
import com.vivo.childrenmode.manager.RemindEventManager
import com.vivo.childrenmode.model.PreferenceModel
import com.vivo.childrenmode.receiver.DeviceStateReceiver
import com.vivo.childrenmode.receiver.HomeKeyPressReceiver
import com.vivo.childrenmode.receiver.PackageChangeReceiver
import com.vivo.childrenmode.ui.activity.MainActivity
import com.vivo.childrenmode.util.LogUtil2
import com.vivo.childrenmode.util.NetWorkUtils

/**
 * The app's child-mode engine (ChildrenModeAppLication.activityTracker). Child mode is on while the
 * child's home (MainActivity) lives: the child's use is recorded then (RecordManager) and the limits
 * are enforced (RemindEventManager). It holds the app's receivers of the system events, the parent
 * check's lock state, and the screens of a parent's session (the settings and what they open, the
 * app store opened after the check): the child's use is not recorded during one, and its screens
 * close when the screen goes off.
 */
class ActivityTrackerImpl(private val app: Application) : AppTracker.ActivityTracker, Application.ActivityLifecycleCallbacks {
    private val deviceStateReceiver = DeviceStateReceiver(app)
    private val homeKeyPressReceiver = HomeKeyPressReceiver(app)
    private val packageChangeReceiver = PackageChangeReceiver(app)

    /** The child's home while it lives. */
    private var home: Activity? = null
    private var screenOn = true

    /** Every screen of the app alive now, oldest first. */
    private val screens = ArrayList<Activity>()

    /** The screens of the parent's session. */
    private val sessionScreens = ArrayList<Activity>()

    /** Screens created while this is on join the parent's session. */
    private var trackingEnabled = false

    override val isChildrenModeActive: Boolean
        get() = home != null

    /** The parent check is in front, so a fingerprint authorization now is the parent's. */
    override val isAuthorized: Boolean
        get() = RemindEventManager.instance.lockShown

    override var isCharging = false

    /** Registers the receivers and starts following the app's screens. */
    fun start() {
        app.registerActivityLifecycleCallbacks(this)
        deviceStateReceiver.registerReceiver()
        homeKeyPressReceiver.register()
        packageChangeReceiver.register()
    }

    /** Lets the receivers go and stops following the screens. */
    fun release() {
        app.unregisterActivityLifecycleCallbacks(this)
        deviceStateReceiver.unregisterReceiver()
        deviceStateReceiver.unregisterScreenReceiver()
        deviceStateReceiver.unregisterLowBatteryReceiver()
        homeKeyPressReceiver.unregister()
        packageChangeReceiver.unregister()
    }

    override fun getLaunchIntent(): Intent? = home?.intent

    /** The parent's session begins (the settings): the screens created from now on belong to it. */
    override fun startTracking() {
        trackingEnabled = true
        RecordManager.instance.pauseRecording()
    }

    override fun stopTracking() {
        trackingEnabled = false
        sessionScreens.clear()
        resumeRecordingIfDue()
    }

    override fun setTrackingEnabled(enabled: Boolean) {
        trackingEnabled = enabled
    }

    /** A parent's session begins with the screen registered next (the app store after the check). */
    override fun prepare() {
        RecordManager.instance.pauseRecording()
    }

    override fun register(activity: Activity) {
        if (!sessionScreens.contains(activity)) {
            sessionScreens.add(activity)
        }
    }

    override fun unregister(activity: Activity) {
        sessionScreens.remove(activity)
        resumeRecordingIfDue()
    }

    /** A child's screen that opens apps itself (the online classroom) came up: its use is recorded. */
    override fun onActivityCreated() {
        resumeRecordingIfDue()
    }

    /** The child left that screen: the time used is checked against the limits. */
    override fun onActivityFinished() {
        if (isChildrenModeActive) {
            RemindEventManager.instance.checkLimits()
        }
    }

    override fun clearStack() {
        for (activity in screens.reversed()) {
            if (activity !== home) {
                activity.finish()
            }
        }
    }

    override fun setForeground(foreground: Boolean) {
        RemindEventManager.instance.lockShown = foreground
    }

    override fun dismissLock() {
        RemindEventManager.instance.onLockDismissed()
    }

    override fun unlock(animate: Boolean) {
        dismissLock()
    }

    override fun setUnlockEnter(entered: Boolean) {
        RemindEventManager.instance.secretShown = entered
    }

    /** The secret answers proved the parent: the wrong password entries are forgiven. */
    override fun onSecretVerified() {
        PreferenceModel.getInstance().setErrorEnterCount(0)
        PreferenceModel.getInstance().setErrorEnterTime(0)
    }

    /** The secret screen is done with, so a lock still due may show again. */
    override fun afterSecretVerified() {
        RemindEventManager.instance.secretShown = false
    }

    override fun onAuthorized() {
        dismissLock()
    }

    /** Events held while offline go out when a network is back. */
    override fun onNetworkChanged() {
        if (NetWorkUtils.isNetworkConnected(app)) {
            ReportManager.getInstance().flush()
        }
    }

    override fun onBatteryChanged(level: Int, status: Int) {
        isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING
        if (isChildrenModeActive) {
            RemindEventManager.instance.onBatteryChanged(level, isCharging)
        }
    }

    override fun onScreenOn() {
        screenOn = true
    }

    override fun onScreenOff() {
        screenOn = false
    }

    /** The parent's session ends with the screen: its screens close. */
    override fun onPostScreenOff() {
        LogUtil2.d(TAG, "onPostScreenOff session screens=${sessionScreens.size}")
        trackingEnabled = false
        for (activity in ArrayList(sessionScreens)) {
            activity.finish()
        }
        sessionScreens.clear()
    }

    override fun onUserPresent() {
        screenOn = true
    }

    /** The system asks child mode to secure itself: only the child's home stays. */
    override fun onSecureChildrenMode() {
        clearStack()
    }

    private fun resumeRecordingIfDue() {
        if (home != null && screenOn && !trackingEnabled && sessionScreens.isEmpty()) {
            RecordManager.instance.resumeRecording()
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        screens.add(activity)
        if (trackingEnabled) {
            register(activity)
        }
        if (activity is MainActivity) {
            LogUtil2.d(TAG, "child mode on")
            home = activity
            deviceStateReceiver.registerLowBatteryReceiver()
            resumeRecordingIfDue()
        }
    }

    override fun onActivityDestroyed(activity: Activity) {
        screens.remove(activity)
        sessionScreens.remove(activity)
        if (activity === home) {
            LogUtil2.d(TAG, "child mode off")
            home = null
            RecordManager.instance.pauseRecording()
            deviceStateReceiver.unregisterLowBatteryReceiver()
        }
    }

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    companion object {
        private const val TAG = "ChildrenMode.ActivityTracker"
    }
}
