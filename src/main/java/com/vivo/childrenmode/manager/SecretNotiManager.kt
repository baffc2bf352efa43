package com.vivo.childrenmode.manager

import android.app.NotificationManager
import android.content.Context
import com.vivo.childrenmode.ChildrenModeAppLication

/**
 * The notice of a secret message, which opens the parent check: the parent reads the message only
 * after the check, and the notice goes once the check passed.
 */
class SecretNotiManager private constructor(private val context: Context) {

    fun clearSecretNoti() {
        (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(NOTI_TAG, NOTI_ID)
    }

    companion object {
        /** The notification the secret-message notice is posted as. */
        const val NOTI_TAG = "secret_noti"
        const val NOTI_ID = 1

        private var sInstance: SecretNotiManager? = null

        @JvmStatic
        @Synchronized
        fun getInstance(): SecretNotiManager? {
            if (sInstance == null) {
                sInstance = SecretNotiManager(ChildrenModeAppLication.getInstance())
            }
            return sInstance
        }
    }
}
