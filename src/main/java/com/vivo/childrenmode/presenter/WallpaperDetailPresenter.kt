package com.vivo.childrenmode.presenter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import com.vivo.childrenmode.contract.WallpaperDetailContract

/** The full-screen wallpaper's picture: a bitmap wallpaper's own bitmap, none for a drawn one. */
class WallpaperDetailPresenter(view: WallpaperDetailContract.View2, private val context: Context) :
    WallpaperDetailContract.Presenter {

    override fun getFullScreenBitmap(resId: Int): Bitmap? = (context.getDrawable(resId) as? BitmapDrawable)?.bitmap
}
