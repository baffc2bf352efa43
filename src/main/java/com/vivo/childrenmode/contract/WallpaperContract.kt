package com.vivo.childrenmode.contract

/**
 * The wallpaper list: a chosen wallpaper opens its preview.
 */
interface WallpaperContract {
    interface View2 : BaseView<Presenter>

    interface Presenter : BasePresenter {
        fun selectWallpaper(position: Int)
    }

    interface Model : KidsModel
}
