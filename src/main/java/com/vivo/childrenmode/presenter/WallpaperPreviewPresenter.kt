package com.vivo.childrenmode.presenter

import android.app.WallpaperManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import com.vivo.childrenmode.common.util.DeviceUtils
import com.vivo.childrenmode.contract.WallpaperPreviewContract
import com.vivo.childrenmode.model.PreferenceModel
import com.vivo.childrenmode.ui.activity.WallpaperFullScreenActivity
import com.vivo.childrenmode.util.LogUtil2
import java.io.IOException

/**
 * Applies a wallpaper to the phone (drawn at the screen's size), keeps its position as the
 * current one (PreferenceModel's wallpaper24, which the list checks), or opens it full screen.
 */
class WallpaperPreviewPresenter(view: WallpaperPreviewContract.View2, private val context: Context) :
    WallpaperPreviewContract.Presenter {

    override fun applyWallpaper(resId: Int) {
        val metrics = context.resources.displayMetrics
        val bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888)
        val drawable = context.getDrawable(resId)!!
        drawable.setBounds(0, 0, bitmap.width, bitmap.height)
        drawable.draw(Canvas(bitmap))
        try {
            WallpaperManager.getInstance(context).setBitmap(bitmap)
        } catch (e: IOException) {
            LogUtil2.e(TAG, "applyWallpaper failed", e)
        }
    }

    override fun saveWallpaper(resId: Int) {
        val position = (0 until WALLPAPER_COUNT).firstOrNull { DeviceUtils.getWallpaperRes(it) == resId } ?: return
        PreferenceModel.getInstance().setWallpaper(position)
    }

    override fun previewWallpaper(resId: Int) {
        context.startActivity(Intent(context, WallpaperFullScreenActivity::class.java).putExtra("resId", resId))
    }

    companion object {
        private const val TAG = "CM.WallpaperPreview"

        /** The wallpapers the list offers (positions 0 to 6). */
        private const val WALLPAPER_COUNT = 7
    }
}
