package com.vivo.childrenmode.manager

import android.app.Activity

/**
 * The app's open screens, in the order they were created, so that one call can close them all.
 * The base activities add themselves when created and remove themselves when destroyed.
 */
class ActivityStackManager {
    private val activities = ArrayList<Activity>()

    /** The screen created last and not yet destroyed. */
    val topActivity: Activity?
        get() = activities.lastOrNull()

    fun addActivity(activity: Activity) {
        activities.add(activity)
    }

    fun removeActivity(activity: Activity) {
        activities.remove(activity)
    }

    /** Finishes every open screen, the last created first. */
    fun finishAllActivities() {
        for (activity in activities.reversed()) {
            activity.finish()
        }
        activities.clear()
    }
}
