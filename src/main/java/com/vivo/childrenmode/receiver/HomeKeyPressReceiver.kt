/*
 * Watches the system close-dialogs broadcast. When its reason extra is "homekey", it calls every
 * HomeKeyListener and then finishes the application's current activity. Listeners live in the
 * companion object, so all instances share them, and they stay in the list whether or not a
 * receiver is registered with the context.
 */
package com.vivo.childrenmode.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.vivo.childrenmode.ChildrenModeAppLication

class HomeKeyPressReceiver(private val mContext: Context) : BroadcastReceiver() {
    /**
     * Guards register and unregister so neither is done twice.
     */
    private var registered = false


    fun register() {
        if (registered) {
            return
        }
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
        mContext.registerReceiver(this, filter)
        registered = true
    }

    fun unregister() {
        if (!registered) {
            return
        }
        mContext.unregisterReceiver(this)
        registered = false
    }

    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        if (action == null || action != Intent.ACTION_CLOSE_SYSTEM_DIALOGS) {
            return
        }
        val reason = intent.getStringExtra("reason")
        // Listeners run before the current activity is finished; other reasons reach neither step.
        if ("homekey" == reason && listeners.size != 0) {
            for (onHomeKeyListener in listeners) {
                onHomeKeyListener.onHomeKeyPressed()
            }
        }

        val current = ChildrenModeAppLication.getInstance().currentActivity
        if ("homekey" == reason && current != null) {
            current!!.finish()
        }
    }

    interface HomeKeyListener {
        fun onHomeKeyPressed()
    }

    companion object {
        private val TAG = HomeKeyPressReceiver::class.java.simpleName

        private val listeners: MutableList<HomeKeyListener> = ArrayList()

        /**
         * No duplicate check: adding the same listener twice makes it fire twice per home press.
         */
        fun addListener(onHomeKeyListener: HomeKeyListener) {
            listeners.add(onHomeKeyListener)
        }

        fun removeListener(homeKeyListener: HomeKeyListener?) {
            listeners.remove(homeKeyListener)
        }
    }
}
