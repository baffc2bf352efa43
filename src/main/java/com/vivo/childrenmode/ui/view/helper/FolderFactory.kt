package com.vivo.childrenmode.ui.view.helper

import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import com.vivo.childrenmode.ChildrenModeAppLication
import com.vivo.childrenmode.bean.ItemInfoBean
import com.vivo.childrenmode.util.LogUtil2

/**
 * Makes the pictures of desktop and folder items.
 */
object FolderFactory {
    private const val TAG = "CM.FolderFactory"

    /**
     * The item's icon: the one stored with it, else the installed app's icon at launcher icon
     * size; null when the app is not installed.
     */
    @JvmStatic
    fun createIcon(item: ItemInfoBean): Drawable? {
        val stored = item.iconBitmapDrawable
        if (stored != null) {
            return stored
        }
        val pm = ChildrenModeAppLication.getInstance().packageManager
        return try {
            val className = item.className
            val icon = if (!className.isNullOrEmpty()) {
                pm.getActivityIcon(item.getComponentName())
            } else {
                pm.getApplicationIcon(item.packageName)
            }
            BitmapDecoder.getIconDrawable(icon)
        } catch (e: PackageManager.NameNotFoundException) {
            LogUtil2.w(TAG, "no icon for " + item.packageName)
            null
        }
    }
}
