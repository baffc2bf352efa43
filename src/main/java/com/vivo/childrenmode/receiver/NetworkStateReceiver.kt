/*
 * Reacts to connectivity broadcasts in three steps: it tells the activity tracker, passes the
 * current network status to each NetworkStateListener, and asks the connection manager to recheck.
 * The status is read once per broadcast, so every listener sees the same value. Listeners are held
 * in the companion object and shared across instances. The companion's unregister removes a
 * listener and has nothing to do with the instance unregister, which detaches the receiver from
 * the context.
 */
package com.vivo.childrenmode.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import com.vivo.childrenmode.ChildrenModeAppLication
import com.vivo.childrenmode.manager.ConnectionManager
import com.vivo.childrenmode.manager.InstallManager
import com.vivo.childrenmode.util.NetWorkUtils

class NetworkStateReceiver(private val mContext: Context) : BroadcastReceiver() {
    /**
     * Keeps register and unregister idempotent, since unregistering an unregistered receiver
     * throws.
     */
    private var registered = false

    fun register() {
        if (registered) {
            return
        }
        val filter = IntentFilter()
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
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
        if (ConnectivityManager.CONNECTIVITY_ACTION == action) {
            val activityTracker = ChildrenModeAppLication.getInstance().activityTracker
            if (activityTracker != null) {
                // The tracker is skipped when the application has none yet; the listeners and the
                // connection check still run.
                activityTracker.onNetworkChanged()
            }
            val status = NetWorkUtils.getNetworkStatus(context)
            for (listener in listeners) {
                listener.onNetworkChanged(status)
            }
            ConnectionManager.getInstance().checkConnection()
        }
        // Runs for every broadcast this receiver gets, outside the action check; since the filter
        // holds only the connectivity action, that means each network change.
        InstallManager.getInstance().refresh()
    }

    interface NetworkStateListener {
        fun onNetworkChanged(status: NetWorkUtils.NetworkStatus)
    }

    companion object {
        private val TAG = NetworkStateReceiver::class.java.simpleName
        private val listeners: MutableList<NetworkStateListener> = ArrayList()

        fun addListener(onNetChangedListener: NetworkStateListener) {
            listeners.add(onNetChangedListener)
        }

        /**
         * Same name as the instance method, but it only drops a listener from the shared list; a
         * null or unknown listener changes nothing.
         */
        fun unregister(listener: NetworkStateListener?) {
            if (listeners.contains(listener)) {
                listeners.remove(listener)
            }
        }
    }
}
