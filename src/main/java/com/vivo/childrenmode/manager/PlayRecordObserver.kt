package com.vivo.childrenmode.manager

import android.content.Context
import android.database.ContentObserver
import android.os.Handler

/** Tells [handler] (message 12: reload) when the play records change. */
class PlayRecordObserver(context: Context, private val handler: Handler) : ContentObserver(handler) {
    override fun onChange(selfChange: Boolean) {
        handler.sendEmptyMessage(MSG_RECORDS_CHANGED)
    }

    companion object {
        const val MSG_RECORDS_CHANGED = 12
    }
}
