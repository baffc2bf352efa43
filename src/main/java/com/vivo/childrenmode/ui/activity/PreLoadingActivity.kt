/*
 * Shows a preloading screen whose work is run by a presenter created in onCreate and started after
 * the layout is set. Both the back key and the home key lead to the presenter's onExit. The home
 * key is detected through a system-dialog broadcast receiver that is registered in onCreate and
 * unregistered in onDestroy, where the presenter is also released.
 */
package com.vivo.childrenmode.ui.activity

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import com.vivo.childrenmode.R
import com.vivo.childrenmode.common.util.DeviceUtils
import com.vivo.childrenmode.contract.PreLoadingContract
import com.vivo.childrenmode.presenter.PreLoadingPresenter
import com.vivo.childrenmode.util.LogUtil2

class PreLoadingActivity : Activity(), PreLoadingContract.View {
    private val logTag: String = "CM.PLActivity"
    private var presenter: PreLoadingContract.Presenter? = null
    private val homeKeyReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action: String? = intent.action
            LogUtil2.debug(logTag, " action: $action")
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS == action) {
                val reason: String? = intent.getStringExtra("reason")
                // A close-system-dialogs broadcast whose reason is "homekey" is handled as an
                // exit; any other reason is ignored.
                if ("homekey" == reason) {
                    presenter?.onExit()
                }
            }
        }
    }

    override fun setPresenter(presenter: Any?) {
        // The cast throws ClassCastException if the argument is not a
        // PreLoadingContract.Presenter.
        attachPresenter(presenter as PreLoadingContract.Presenter)
    }

    override fun onBackPressed() {
        // Replaces the default finish on back with the presenter's exit handling.
        presenter?.onExit()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DeviceUtils.setupActivity(this)
        presenter = PreLoadingPresenter(this)
        registerReceiver(homeKeyReceiver, IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
        setContentView(R.layout.pre_loading_layout)
        presenter!!.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        // This must match the registration in onCreate, because unregistering a receiver that is
        // not registered throws IllegalArgumentException.
        this.unregisterReceiver(homeKeyReceiver)
        presenter!!.release()
    }

    fun attachPresenter(presenter: PreLoadingContract.Presenter) {
        this.presenter = presenter
    }

    override fun startActivity(intent: Intent?) {
        super.startActivity(intent)
        // Every launch from this screen uses no enter animation and fades this screen out.
        overridePendingTransition(0, R.anim.fragment_fade_exit)
    }
}
