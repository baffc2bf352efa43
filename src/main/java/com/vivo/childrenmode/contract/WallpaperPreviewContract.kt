package com.vivo.childrenmode.contract

/**
 * One wallpaper's preview: applied to the phone and kept as the current one, or seen full screen.
 * Each call takes the wallpaper's drawable id.
 */
interface WallpaperPreviewContract {
    interface View2 : BaseView<Presenter>

    interface Presenter : BasePresenter {
        fun applyWallpaper(resId: Int)

        /** Keeps the wallpaper as the current one, which the wallpaper list checks. */
        fun saveWallpaper(resId: Int)

        fun previewWallpaper(resId: Int)
    }

    interface Model : KidsModel
}
