package com.vivo.childrenmode

import android.app.Activity
import android.app.Application
import com.vivo.childrenmode.contract.AppTracker
import com.vivo.childrenmode.manager.ActivityStackManager
import com.vivo.childrenmode.presenter.ActivityTrackerImpl

/**
 * The process's application. It is created first and reached from anywhere through getInstance().
 */
class ChildrenModeAppLication : Application() {

    /** The app-wide side of child mode, created at start. */
    var activityTracker: AppTracker.ActivityTracker? = null

    private val activityStackManager = ActivityStackManager()

    /** The screen created last and not yet destroyed. */
    val currentActivity: Activity?
        get() = activityStackManager.topActivity

    override fun onCreate() {
        super.onCreate()
        sInstance = this
        activityTracker = ActivityTrackerImpl(this).also { it.start() }
    }

    /** The app's open screens. */
    fun getActivityStackManager(): ActivityStackManager = activityStackManager

    companion object {
        private lateinit var sInstance: ChildrenModeAppLication

        @JvmStatic
        fun getInstance(): ChildrenModeAppLication = sInstance
    }
}
