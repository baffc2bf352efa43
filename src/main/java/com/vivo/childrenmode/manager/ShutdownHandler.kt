package com.vivo.childrenmode.manager

import com.vivo.childrenmode.ChildrenModeAppLication
import com.vivo.childrenmode.model.PreferenceModel
import com.vivo.childrenmode.presenter.ActivityTrackerImpl
import com.vivo.childrenmode.util.LogUtil2

/**
 * The last step when the phone shuts down in child mode (after the recording was written and the
 * reports sent): the exit is marked normal, and the app's receivers are let go, so that the screen
 * and battery events of the phone going down no longer lock it or open screens.
 */
class ShutdownHandler private constructor() {

    fun handleShutdown() {
        LogUtil2.d(TAG, "handleShutdown")
        PreferenceModel.getInstance().setExitNormal(true)
        (ChildrenModeAppLication.getInstance().activityTracker as? ActivityTrackerImpl)?.release()
    }

    companion object {
        private const val TAG = "ChildrenMode.ShutdownHandler"

        @JvmStatic
        val instance: ShutdownHandler by lazy { ShutdownHandler() }
    }
}
