/*
 * Listens for device-wide broadcasts on the application context and turns them into calls on the
 * app's activity tracker, the record manager and other managers. registerReceiver subscribes this
 * object to screen, shutdown, reboot, date, connectivity and two custom actions, and also
 * subscribes the nested RemindEventReceiver to screen events. The battery receiver is added only
 * after the user unlocks with the screen on, and it is removed again on screen off. Screen off
 * schedules a recording pause one second later, which a screen-on cancels. Shutdown and reboot
 * first notify registered DeviceStateListener objects, then reset stored state and clear app data.
 */
package com.vivo.childrenmode.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.BatteryManager
import android.os.Handler
import android.os.Looper
import com.vivo.childrenmode.ChildrenModeAppLication
import com.vivo.childrenmode.common.analytics.report.ReportManager
import com.vivo.childrenmode.common.util.DeviceUtils
import com.vivo.childrenmode.contract.AppTracker.ActivityTracker
import com.vivo.childrenmode.manager.RecordManager
import com.vivo.childrenmode.manager.RemindEventManager
import com.vivo.childrenmode.manager.ShutdownHandler
import com.vivo.childrenmode.model.PreferenceModel
import com.vivo.childrenmode.ui.activity.MainActivity
import com.vivo.childrenmode.ui.view.helper.getActivityManager
import com.vivo.childrenmode.util.DataCleaner
import com.vivo.childrenmode.util.LogUtil2
import com.vivo.childrenmode.util.ThreadUtils

class DeviceStateReceiver(context: Context) : BroadcastReceiver() {
    private var appContext: Context
    /**
     * Cached tracker; when a broadcast arrives and it is still null, it is fetched again from the
     * application.
     */
    private var presenter: ActivityTracker? = null
    /**
     * These flags make each register/unregister pair idempotent, since Android throws
     * IllegalArgumentException when a receiver that is not registered is unregistered.
     */
    private var isReceiverRegistered = false
    private var isScreenReceiverRegistered = false
    private var isLowBatteryRegistered = false
    private val mainHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * The same singleton is passed to postDelayed and removeCallbacks, so a screen-on removes
     * exactly the pause posted by the last screen-off.
     */
    private val delayedPauseTask = DelayedPauseRecordTask

    private val remindEventReceiver = RemindEventReceiver()
    private val batteryReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        // Starts at 0, which is not the charging status, so the first broadcast after registration
        // is always handled.
        private var lastStatus = 0
        override fun onReceive(context: Context, intent: Intent) {
            val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
            val status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1)
            // Only repeated charging broadcasts are dropped: charging followed by charging returns
            // early, while charging then full, or discharging twice in a row, is passed on.
            if (lastStatus == BatteryManager.BATTERY_STATUS_CHARGING && lastStatus == status) {
                return
            }
            lastStatus = status
            LogUtil2.d(TAG, "ACTION_BATTERY_CHANGED level=$level")
            if (presenter == null) {
                presenter = ChildrenModeAppLication.getInstance().activityTracker
            }
            if (presenter != null) {
                LogUtil2.d(TAG, "battery changed, handle it")
                // The flag is only ever set to true here; moves away from charging reach the
                // tracker only through onBatteryChanged.
                if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
                    presenter!!.isCharging = true
                }
                presenter!!.onBatteryChanged(level, status)
            } else {
                LogUtil2.d(TAG, "battery changed, but mAppLicationPresenter is null")
            }
        }
    }
    private val listeners: MutableList<DeviceStateListener> = ArrayList()

    init {
        // The application context ties the registrations to the app rather than to whatever
        // component passed the context.
        appContext = context.applicationContext
        presenter = ChildrenModeAppLication.getInstance().activityTracker
    }

    /**
     * Idempotent. It also registers the reminder receiver, which unregisterReceiver leaves in
     * place, so unregisterScreenReceiver has to be called separately.
     */
    fun registerReceiver() {
        if (isReceiverRegistered) {
            return
        }
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_SCREEN_ON)
        filter.addAction(Intent.ACTION_SCREEN_OFF)
        filter.addAction(Intent.ACTION_USER_PRESENT)
        filter.addAction(Intent.ACTION_SHUTDOWN)
        filter.addAction(Intent.ACTION_REBOOT)
        filter.addAction(Intent.ACTION_DATE_CHANGED)
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        filter.addAction(Intent.ACTION_DATE_CHANGED)
        filter.addAction("com.vivo.fingerprint.intent.action.AUTHORIZED_CHILDREN")
        filter.addAction("com.vivo.secure.childrenmode")
        // With no Handler given, onReceive runs on the main thread, the same looper mainHandler
        // posts to.
        appContext.registerReceiver(this, filter)
        isReceiverRegistered = true
        registerScreenReceiver()
    }

    private fun registerScreenReceiver() {
        if (isScreenReceiverRegistered) {
            return
        }
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_SCREEN_ON)
        filter.addAction(Intent.ACTION_SCREEN_OFF)
        filter.addAction(Intent.ACTION_USER_PRESENT)
        isScreenReceiverRegistered = true
        appContext.registerReceiver(remindEventReceiver, filter)
    }

    fun unregisterScreenReceiver() {
        if (!isScreenReceiverRegistered) {
            return
        }
        isScreenReceiverRegistered = false
        appContext.unregisterReceiver(remindEventReceiver)
    }

    fun unregisterReceiver() {
        if (!isReceiverRegistered) {
            return
        }
        appContext.unregisterReceiver(this)
        isReceiverRegistered = false
    }

    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        LogUtil2.d(TAG, "receive broadcast action is $action")
        if (presenter == null) {
            presenter = ChildrenModeAppLication.getInstance().activityTracker
        }
        if (Intent.ACTION_SCREEN_ON == action) {
            presenter!!.onScreenOn()
            // Cancels the pending pause, so turning the screen back on within a second of turning
            // it off leaves recording untouched.
            mainHandler.removeCallbacks(delayedPauseTask)
        } else if (Intent.ACTION_SCREEN_OFF == action) {
            presenter!!.onScreenOff()
            // The pause fires 1000 ms after screen off unless a screen-on removes it first.
            mainHandler.postDelayed(delayedPauseTask, 1000)
            // Battery updates stop while the screen is off; they are registered again on the next
            // user-present broadcast that arrives with the screen on.
            unregisterLowBatteryReceiver()
            presenter!!.onPostScreenOff()
            // Returns the desktop fragment to its workspace only when both the main activity and
            // its fragment exist.
            if (MainActivity.getInstance() != null && MainActivity.getInstance()!!.desktopFragment != null) {
                MainActivity.getInstance()!!.desktopFragment!!.backToWorkspace()
            }
        } else if (Intent.ACTION_USER_PRESENT == action) {
            LogUtil2.d(TAG, "ACTION_USER_PRESENT ScreenOn = " + DeviceUtils.isScreenOn(context))
            // User-present is acted on only while the screen is on; otherwise recording stays as
            // it is and no battery receiver is added.
            if (DeviceUtils.isScreenOn(context)) {
                presenter!!.onUserPresent()
                RecordManager.instance.resumeRecording()
                registerLowBatteryReceiver()
            }
        } else if (Intent.ACTION_SHUTDOWN == action) {
            // Listeners are told before stored state is reset and app data is cleared.
            notifyShutdownListeners()
            presenter!!.onScreenOff()
            // -1L resets the data-usage figure recorded before children mode.
            PreferenceModel.getInstance().setDataUsageBeforeCM(-1L)
            PreferenceModel.getInstance().setShutDownState(true)
            RecordManager.instance.pauseRecording()
            DataCleaner.clearAppData(appContext)
            ReportManager.getInstance().setForceReport(true)
            ShutdownHandler.instance!!.handleShutdown()
        } else if (Intent.ACTION_REBOOT == action) {
            notifyShutdownListeners()
            PreferenceModel.getInstance().setDataUsageBeforeCM(-1L)
            DataCleaner.clearAppData(appContext)
            ReportManager.getInstance().setForceReport(true)
        } else if (Intent.ACTION_DATE_CHANGED == action) {
            //make the record resume regardless of pause or not
            ThreadUtils.runOnBackground(ResumeRecordTask)
        } else if ("com.vivo.secure.childrenmode" == action) {
            presenter!!.onSecureChildrenMode()
        } else if ("com.vivo.fingerprint.intent.action.AUTHORIZED_CHILDREN" == action) {
            // The broadcast is ignored unless the tracker reports the user as authorized.
            if (!ChildrenModeAppLication.getInstance().activityTracker!!.isAuthorized) {
                return
            }
            val am = getActivityManager()
            // Asking for one task returns at most the top task.
            val runningTaskInfos = am!!.getRunningTasks(1)
            if (runningTaskInfos != null) {
                val info = runningTaskInfos[0]
                val topId = info.id
                val mainApp = MainActivity.getInstance()
                if (mainApp != null) {
                    val mainId = mainApp.taskId
                    LogUtil2.d(TAG, "mainId = $mainId topId = $topId")
                    // The main activity's task is moved forward only when another task is on top;
                    // for example, top id 12 and main id 7 lead to moveTaskToFront(7).
                    if (topId != mainId) {
                        am.moveTaskToFront(mainApp.taskId, 0)
                    }
                }
                val tracker = ChildrenModeAppLication.getInstance().activityTracker
                // onAuthorized is called whenever a task list came back, even if MainActivity has
                // no instance.
                tracker?.onAuthorized()
            }
        }
    }

    fun registerLowBatteryReceiver() {
        LogUtil2.d(TAG, "registerLowBatteryReciver mIsLowBatteryRegistered is $isLowBatteryRegistered")
        if (isLowBatteryRegistered) {
            return
        }
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_BATTERY_CHANGED)
        appContext.registerReceiver(batteryReceiver, filter)
        isLowBatteryRegistered = true
    }

    fun unregisterLowBatteryReceiver() {
        LogUtil2.d(TAG, "unregisterLowBatteryReciver mIsLowBatteryRegistered is $isLowBatteryRegistered")
        if (!isLowBatteryRegistered) {
            return
        }
        appContext.unregisterReceiver(batteryReceiver)
        isLowBatteryRegistered = false
    }

    /**
     * Duplicates are skipped, so each listener gets at most one onShutdown per broadcast.
     */
    fun addListener(listener: DeviceStateListener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    fun removeListener(listener: DeviceStateListener?) {
        // Passing null or a listener that was never added leaves the list unchanged.
        listeners.remove(listener)
    }

    private fun notifyShutdownListeners() {
        // Listeners are called in the order they were added.
        for (listener in listeners) {
            listener.onShutdown()
        }
    }

    /**
     * Posted to the main looper through mainHandler, one second after screen off.
     */
    internal object DelayedPauseRecordTask : Runnable {
        override fun run() {
            LogUtil2.d(TAG, "delayed pauseRecord")
            RecordManager.instance.pauseRecording()
        }
    }

    /**
     * Runs on a background thread. If recording is already on, it only calls startRecording;
     * otherwise it calls pause, start and resume, in that order.
     */
    internal object ResumeRecordTask : Runnable {
        override fun run() {
            if (RecordManager.instance.isRecording) {
                RecordManager.instance.startRecording()
            } else {
                RecordManager.instance.pauseRecording()
                RecordManager.instance.startRecording()
                RecordManager.instance.resumeRecording()
            }
        }
    }

    /**
     * For components that must act before the shutdown or reboot cleanup in onReceive.
     */
    interface DeviceStateListener {
        fun onShutdown()
    }

    /**
     * Forwards screen-on and user-present events to the remind event manager.
     */
    class RemindEventReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (action != null) {
                when (action) {
                    // Any other action falls through the when with no effect.
                    Intent.ACTION_SCREEN_ON, Intent.ACTION_USER_PRESENT -> {
                        RemindEventManager.instance!!.onScreenEvent()
                    }
                }
            }
        }
    }

    companion object {
        private const val TAG = "ChildrenMode.DeviceStateReceiver"
    }
}
