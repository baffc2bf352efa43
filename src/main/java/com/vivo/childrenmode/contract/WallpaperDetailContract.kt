package com.vivo.childrenmode.contract

import android.graphics.Bitmap

/**
 * A wallpaper full screen, under the desktop.
 */
interface WallpaperDetailContract {
    interface View2 : BaseView<Presenter>

    interface Presenter : BasePresenter {
        /** The wallpaper's own picture when [resId] is a bitmap; null for a drawn one. */
        fun getFullScreenBitmap(resId: Int): Bitmap?
    }

    interface Model : KidsModel
}
