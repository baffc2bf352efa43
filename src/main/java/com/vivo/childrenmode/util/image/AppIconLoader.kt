package com.vivo.childrenmode.util.image

import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.util.LruCache
import com.vivo.childrenmode.ChildrenModeAppLication
import com.vivo.childrenmode.bean.AppInfoBean
import com.vivo.childrenmode.ui.view.helper.BitmapDecoder

/**
 * Installed apps' icons as bitmaps of the launcher's icon size, kept in memory by package name
 * until [clear].
 */
object AppIconLoader {
    /** Icons kept at most; a desktop holds a few pages of apps. */
    private const val MAX_ICONS = 100

    private val cache = LruCache<String, Bitmap>(MAX_ICONS)

    /** The icon of the installed package [packageName]; null when it is not installed. */
    @JvmStatic
    fun getAppIcon(packageName: String): Bitmap? {
        cache.get(packageName)?.let { return it }
        val app = ChildrenModeAppLication.getInstance()
        val icon = try {
            app.packageManager.getApplicationIcon(packageName)
        } catch (e: PackageManager.NameNotFoundException) {
            return null
        }
        val size = (app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).launcherLargeIconSize
        val bitmap = BitmapDecoder.drawableToBitmap(icon, size)
        cache.put(packageName, bitmap)
        return bitmap
    }

    /**
     * The icon of the app list entry [app]: the icon stored with the entry if it has one, else
     * the installed app's icon; null when neither is there.
     */
    @JvmStatic
    fun getIconBitmap(app: AppInfoBean): Bitmap? {
        app.iconBitmapDrawable?.bitmap?.let { return it }
        return getAppIcon(app.packageName)
    }

    /** Forgets every kept icon (icons change when apps update). */
    @JvmStatic
    fun clear() {
        cache.evictAll()
    }
}
