package com.vivo.childrenmode.common.collect.time

import android.os.SystemClock
import com.vivo.childrenmode.net.ContentNetClient
import com.vivo.childrenmode.net.callback.ResponseCallback

/**
 * The content server's clock (path "time", its epoch milliseconds), kept as an offset from the
 * device's elapsed time once sync() has been answered.
 */
object TimeSync {
    @Volatile
    private var offset = 0L

    fun sync() {
        ContentNetClient.get("time", emptyMap(), Long::class.javaObjectType, object : ResponseCallback {
            override fun onResponse(responseBean: Any) {
                offset = (responseBean as Long) - SystemClock.elapsedRealtime()
            }

            override fun onError(errorCode: Int, message: String?) {
            }
        })
    }

    /** The server's time now, or 0 while it was never synced. */
    @JvmStatic
    fun getSyncedTime(): Long = if (offset == 0L) 0L else offset + SystemClock.elapsedRealtime()
}
