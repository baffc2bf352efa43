package com.vivo.childrenmode.manager

import android.content.Context
import android.graphics.PixelFormat
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.vivo.childrenmode.ChildrenModeAppLication
import com.vivo.childrenmode.R
import com.vivo.childrenmode.model.MainModel
import com.vivo.childrenmode.ui.view.NotificationView

/**
 * The notice of a text message that arrives in child mode (ui.view.NotificationView, over the
 * screen for a few seconds). A message from a number not among the child's contacts is secret
 * while the parent's stranger check is on: its notice opens the parent check, not the messages,
 * and goes once the check passed.
 */
class SecretNotiManager private constructor() {
    private val context: Context
        get() = ChildrenModeAppLication.getInstance()
    private var notiView: NotificationView? = null

    fun showNoti(address: String?, body: String?) {
        val secret = SettingsManager.instance.getSettings()!!.mStrangerNumberVerifyEnable && !isContact(address)
        // The notice reads the allowed apps (is the messages app among them?).
        if (MainModel.getInstance().appList == null) {
            AppListManager.getInstance().loadAppList()
        }
        notiView?.hide()
        val view = LayoutInflater.from(context).inflate(R.layout.notification_view, null) as NotificationView
        view.setSecretNoti(secret)
        view.bindNotification(address, body, body)
        if (secret) {
            view.findViewById<View>(R.id.message_area).visibility = View.GONE
        }
        val lp = WindowManager.LayoutParams(view.notiWidth, ViewGroup.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            PixelFormat.TRANSLUCENT)
        lp.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
        (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).addView(view, lp)
        view.startTimer()
        notiView = view
    }

    fun clearSecretNoti() {
        if (notiView?.isSecretNoti() == true) {
            notiView!!.hide()
        }
        notiView = null
    }

    private fun isContact(address: String?): Boolean {
        if (address.isNullOrEmpty()) {
            return false
        }
        context.contentResolver.query(ProviderContract.ContactsTable.getUri(), arrayOf("_id"), "phone=?",
            arrayOf(address), null)?.use { return it.count > 0 }
        return false
    }

    companion object {
        private var sInstance: SecretNotiManager? = null

        @JvmStatic
        @Synchronized
        fun getInstance(): SecretNotiManager? {
            if (sInstance == null) {
                sInstance = SecretNotiManager()
            }
            return sInstance
        }
    }
}
