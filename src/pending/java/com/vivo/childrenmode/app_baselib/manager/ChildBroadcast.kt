/*
 * Ties a permission-protected broadcast receiver to a Lifecycle. Constructing it subscribes to the
 * lifecycle, ON_CREATE registers the receiver on the given context, and ON_DESTROY unregisters it.
 * Each matching broadcast fetches the app module service through the router and asks it to kill
 * children mode.
 */
package com.vivo.childrenmode.app_baselib.manager

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.vivo.childrenmode.app_baselib.interfacepackage.moduleservice.IAppModuleService
import com.vivo.childrenmode.util.LogUtil2 as AppLogger
import router.RouterHelper

class ChildBroadcast(private val context: Context, lifecycle: Lifecycle) : BroadcastReceiver(), LifecycleEventObserver {
    companion object {
        private const val TAG: String = "ChildBroadcast"
    }

    init {
        // Adding an observer replays the events up to the lifecycle's current state, so a
        // lifecycle already past CREATED still triggers registration.
        lifecycle.addObserver(this)
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_CREATE -> {
                // Exported, but only senders holding the permission can deliver the broadcast
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            // The flags overload exists only from API 33, so older releases fall
                            // through to the four-argument call with the same filter and
                            // permission.
                            context.registerReceiver(this, IntentFilter("com.vivo.familycare.KILL_CHILDRENMODE"),
                                "com.vivo.familycare.permissions.SEND_PERMISSION", null, Context.RECEIVER_EXPORTED
                            )
                        }else{
                            context.registerReceiver(this, IntentFilter("com.vivo.familycare.KILL_CHILDRENMODE"),
                                "com.vivo.familycare.permissions.SEND_PERMISSION", null
                            )
                        }
            }
            Lifecycle.Event.ON_DESTROY -> {
                // Pairs with the ON_CREATE registration; the context keeps a reference to this
                // receiver until this call.
                context.unregisterReceiver(this)
            }
            else -> {
            }
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        AppLogger.debug(TAG, "receive broadcast...")
        (RouterHelper.getProvider("/app/service") as IAppModuleService).killChildrenMode()
        AppLogger.debug(TAG, "receive broadcast kill childrenmode finished...")
    }
}
