package com.vivo.childrenmode.ui.view.helper

import android.app.WallpaperManager
import android.os.IBinder
import android.view.ViewGroup

/**
 * Moves the system wallpaper with the desktop's pages: at the leftmost scroll the wallpaper shows
 * its left edge, at the rightmost its right edge. Offsets go to the window manager only while the
 * desktop has a window and the helper is not locked.
 */
class LayoutHelper(private val pages: ViewGroup) {

    private val wallpaperManager = WallpaperManager.getInstance(pages.context)
    private var windowToken: IBinder? = null
    private var locked = false
    private var finalOffset = 0f

    fun setWindowToken(token: IBinder?) {
        windowToken = token
    }

    fun setLocked(locked: Boolean) {
        this.locked = locked
    }

    /** Works out the offset for the current scroll and applies it unless locked. */
    fun updateOffsets() {
        finalOffset = offsetFor(pages.scrollX, pages.width, pages.childCount)
        if (!locked) {
            apply()
        }
    }

    /** Applies the last worked-out offset now. */
    fun jumpToFinal() {
        apply()
    }

    private fun apply() {
        val token = windowToken ?: return
        val pageCount = pages.childCount
        wallpaperManager.setWallpaperOffsetSteps(if (pageCount > 1) 1f / (pageCount - 1) else 1f, 1f)
        wallpaperManager.setWallpaperOffsets(token, finalOffset, 0.5f)
    }

    companion object {
        /** The wallpaper's x offset (0..1) at [scrollX] over [pageCount] pages [pageWidth] wide. */
        @JvmStatic
        fun offsetFor(scrollX: Int, pageWidth: Int, pageCount: Int): Float {
            if (pageCount <= 1 || pageWidth <= 0) return 0.5f
            val range = (pageCount - 1) * pageWidth
            return (scrollX.toFloat() / range).coerceIn(0f, 1f)
        }
    }
}
