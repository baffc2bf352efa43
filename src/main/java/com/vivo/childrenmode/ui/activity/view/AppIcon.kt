/*
 * Shows one app as a shortcut icon. bindInfo stores the app record, points the record's appIcon
 * back at this view, sets the title and syncs the notification badge. The badge is synced again on
 * every requestLayout, so a changed notificatonNum appears on the next layout request. The icon
 * image arrives separately through bindItemInfo.
 */
package com.vivo.childrenmode.ui.activity.view

import android.content.Context
import android.util.AttributeSet
import com.vivo.childrenmode.bean.AppInfoBean
import com.vivo.childrenmode.bean.ItemInfoBean
import com.vivo.childrenmode.contract.ModelCallback
import com.vivo.childrenmode.ui.view.icon.ShortcutIcon

class AppIcon @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ShortcutIcon(context, attrs) {
    private var appInfo: AppInfoBean? = null
    private var presenter: ModelCallback.Presenter? = null

    /**
     * Before bindInfo has run, appInfo is null and updateBadge does nothing, so early layout
     * requests leave the badge untouched.
     */
    override fun requestLayout() {
        super.requestLayout()
        updateBadge()
    }

    fun bindInfo(item: AppInfoBean?) {
        appInfo = item
        appInfo!!.appIcon = this
        setTitle(appInfo!!.appName)
        updateBadge()
    }

    private fun updateBadge() {
        if (appInfo != null) {
            // A count of zero hides the badge; any other value, negative ones included, is passed
            // to showNotificationNum.
            if (appInfo!!.notificatonNum == 0) {
                hideNotificationBadge()
            } else {
                showNotificationNum(appInfo!!.notificatonNum)
            }
        }
    }

    fun setPresenter(presenter: ModelCallback.Presenter) {
        this.presenter = presenter
    }

    override fun bindItemInfo(item: ItemInfoBean): Boolean {
        setIcon(item.iconBitmapDrawable)
        return true
    }

}
