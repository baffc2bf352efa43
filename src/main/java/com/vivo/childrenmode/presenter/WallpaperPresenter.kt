/*
 * Turns a tap in the wallpaper list into the preview screen, passing it the tapped position under
 * the "position" extra; it keeps no state.
 */
package com.vivo.childrenmode.presenter

import android.content.Context
import android.content.Intent
import com.vivo.childrenmode.contract.WallpaperContract
import com.vivo.childrenmode.ui.activity.WallpaperPreviewActivity

/** Opens the preview of the wallpaper chosen in the list. */
class WallpaperPresenter(view: WallpaperContract.View2, private val context: Context) : WallpaperContract.Presenter {

    override fun selectWallpaper(position: Int) {
        context.startActivity(Intent(context, WallpaperPreviewActivity::class.java).putExtra("position", position))
    }
}
