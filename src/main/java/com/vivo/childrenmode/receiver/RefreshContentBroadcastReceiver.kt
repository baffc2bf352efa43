package com.vivo.childrenmode.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Local broadcasts that ask a screen to reload its content: "refresh_purchased_tag" (a series was
 * bought or its order changed) and "refresh_knowledge_content_from_data_setting" (the parent set
 * the mobile data use).
 */
class RefreshContentBroadcastReceiver(private val listener: RefreshListener) : BroadcastReceiver() {

    interface RefreshListener {
        fun onRefreshContent() {}

        fun refreshMobileDataContent() {}
    }

    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            "refresh_purchased_tag" -> listener.onRefreshContent()
            "refresh_knowledge_content_from_data_setting" -> listener.refreshMobileDataContent()
        }
    }
}
