/*
 * Draws a folder tile's preview grid from the folder's current entries, which the setters only
 * store before calling invalidateSelf so the next draw picks them up. Each draw filters out hidden
 * entries again, skips the first startIndex of the rest and places up to columns times rows icons
 * row by row, asking FolderFactory for each icon. The alpha from setAlpha scales the background
 * and every icon, while the colour filter reaches only bitmap icons, through iconPaint.
 */
package com.vivo.childrenmode.ui.view.folder

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import com.vivo.childrenmode.R
import com.vivo.childrenmode.bean.FolderInfoBean
import com.vivo.childrenmode.bean.ItemInfoBean
import com.vivo.childrenmode.common.util.DeviceUtils
import com.vivo.childrenmode.ui.view.helper.FolderFactory

/**
 * A folder tile's picture: up to [columns] x [rows] small app icons, from the app at the start
 * index on (hidden entries, rank -1, left out), centred in the bounds, optionally on the folder's
 * rounded background.
 */
class FolderPreviewDrawable(
    private val context: Context,
    private var folderInfo: FolderInfoBean?,
    private val columns: Int,
    private val rows: Int,
    private val previewWidth: Int,
    private val previewHeight: Int
) : Drawable() {

    private var startIndex = 0
    private var showBackground = false
    /**
     * Alpha from setAlpha, 0 to 255, applied on top of each paint and icon at draw time.
     */
    private var drawAlpha = 255

    /** Room between two small icons. */
    private val gap = context.resources.getDimensionPixelSize(R.dimen.preview_icon_gap)
    private val bgColor = context.resources.getColor(R.color.folder_preview_bg, null)
    private val bgPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = bgColor }
    private val iconPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    private val iconRect = Rect()

    fun setFolderInfo(info: FolderInfoBean?) {
        folderInfo = info
        invalidateSelf()
    }

    fun setStartIndex(index: Int) {
        startIndex = index
        invalidateSelf()
    }

    fun setShowBackground(show: Boolean) {
        showBackground = show
        invalidateSelf()
    }

    /** Width of one small icon. */
    fun getPreviewIconWidth(): Int = previewWidth

    /** Height of one small icon. */
    fun getPreviewIconHeight(): Int = previewHeight

    /** Width of the grid of small icons. */
    fun getContentWidth(): Int = columns * previewWidth + (columns - 1) * gap

    /** Height of the grid of small icons. */
    fun getContentHeight(): Int = rows * previewHeight + (rows - 1) * gap

    override fun draw(canvas: Canvas) {
        val b = bounds
        if (showBackground) {
            // The colour's own alpha is scaled by drawAlpha: a background alpha of 200 at
            // drawAlpha 128 gives 200 * 128 / 255 = 100.
            bgPaint.alpha = Color.alpha(bgColor) * drawAlpha / 255
            val radius = b.width() * CORNER_RATIO
            canvas.drawRoundRect(RectF(b), radius, radius, bgPaint)
        }
        val apps = visibleApps()
        // Centres the grid in the bounds: with bounds 200 wide and three 48 px icons with 8 px
        // gaps the content is 160, so the grid starts 20 px in.
        val left = b.left + (b.width() - getContentWidth()) / 2
        val top = b.top + (b.height() - getContentHeight()) / 2
        val max = columns * rows
        var n = 0
        // startIndex counts only visible apps, because it indexes the filtered list.
        var i = startIndex
        while (i < apps.size && n < max) {
            var col = n % columns
            // In right-to-left layouts the columns are mirrored: with three columns the first icon
            // goes to column 2.
            if (DeviceUtils.IoUtils.isRtl()) {
                col = columns - 1 - col
            }
            // Fills row by row: with three columns, the fifth icon (n = 4) lands in row 1, column
            // 1.
            val row = n / columns
            val x = left + col * (previewWidth + gap)
            val y = top + row * (previewHeight + gap)
            iconRect.set(x, y, x + previewWidth, y + previewHeight)
            drawIcon(canvas, FolderFactory.createIcon(apps[i]), iconRect)
            n++
            i++
        }
    }

    private fun visibleApps(): List<ItemInfoBean> {
        val info = folderInfo ?: return emptyList()
        return info.folderAppInfos.filter { it.rank != -1 }
    }

    /** A shared icon is drawn without touching its bounds. */
    private fun drawIcon(canvas: Canvas, icon: Drawable?, rect: Rect) {
        if (icon == null) {
            return
        }
        // A bitmap is scaled into the rect with iconPaint, so the drawable's own bounds and alpha
        // stay as they are.
        if (icon is BitmapDrawable && icon.bitmap != null) {
            iconPaint.alpha = drawAlpha
            canvas.drawBitmap(icon.bitmap, null, rect, iconPaint)
        } else {
            // Any other drawable gets the rect and alpha only for this draw, and both are put back
            // afterwards.
            val old = icon.copyBounds()
            val oldAlpha = icon.alpha
            icon.bounds = rect
            icon.alpha = drawAlpha
            icon.draw(canvas)
            icon.alpha = oldAlpha
            icon.bounds = old
        }
    }

    override fun setAlpha(alpha: Int) {
        drawAlpha = alpha
        invalidateSelf()
    }

    override fun getAlpha(): Int = drawAlpha

    override fun setColorFilter(colorFilter: ColorFilter?) {
        iconPaint.colorFilter = colorFilter
        invalidateSelf()
    }

    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    /**
     * Returning -1 means the drawable has no size of its own and takes whatever bounds it is
     * given.
     */
    override fun getIntrinsicWidth(): Int = -1

    override fun getIntrinsicHeight(): Int = -1

    companion object {
        /** Corner radius as a share of the width. */
        private const val CORNER_RATIO = 0.22f
    }
}
