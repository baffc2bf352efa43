package com.vivo.childrenmode.ui.view.helper

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.TypedValue
import com.vivo.childrenmode.ChildrenModeAppLication
import java.io.ByteArrayOutputStream

/**
 * Turns pictures into bytes for the database and back, and drawables into bitmaps.
 */
object BitmapDecoder {
    /** Text size of a notification number, in sp. */
    private const val BADGE_TEXT_SP = 11f

    /** Room around a notification number, in dp. */
    private const val BADGE_PADDING_DP = 4f

    private val BADGE_COLOR = Color.rgb(0xF2, 0x3B, 0x30)

    /** Bytes stored in the database (PNG or JPEG) as a bitmap; null for no or unreadable bytes. */
    @JvmStatic
    fun bytesToBitmap(bytes: ByteArray?): Bitmap? {
        if (bytes == null || bytes.isEmpty()) return null
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    }

    /** A bitmap as PNG bytes for the database; null for no bitmap. */
    @JvmStatic
    fun bitmapToBytes(bitmap: Bitmap?): ByteArray? {
        if (bitmap == null) return null
        val out = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
        return out.toByteArray()
    }

    /**
     * Draws a drawable into a bitmap of [size] x [size], or of its own size when [size] is not
     * given (its bounds when it has no size of its own).
     */
    @JvmStatic
    @JvmOverloads
    fun drawableToBitmap(drawable: Drawable, size: Int = 0): Bitmap {
        if (size <= 0 && drawable is BitmapDrawable && drawable.bitmap != null) {
            return drawable.bitmap
        }
        val w = when {
            size > 0 -> size
            drawable.intrinsicWidth > 0 -> drawable.intrinsicWidth
            else -> Math.max(1, drawable.bounds.width())
        }
        val h = when {
            size > 0 -> size
            drawable.intrinsicHeight > 0 -> drawable.intrinsicHeight
            else -> Math.max(1, drawable.bounds.height())
        }
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val oldBounds = drawable.copyBounds()
        drawable.setBounds(0, 0, w, h)
        drawable.draw(Canvas(bitmap))
        drawable.bounds = oldBounds
        return bitmap
    }

    /** A drawable as a BitmapDrawable (a BitmapDrawable is returned as it is). */
    @JvmStatic
    fun toDrawable(drawable: Drawable): Drawable {
        if (drawable is BitmapDrawable) return drawable
        return BitmapDrawable(app().resources, drawableToBitmap(drawable))
    }

    /** An installed app's icon (possibly adaptive) as a bitmap icon of the launcher's icon size. */
    @JvmStatic
    fun getIconDrawable(icon: Drawable): Drawable {
        val am = app().getSystemService(android.content.Context.ACTIVITY_SERVICE) as android.app.ActivityManager
        return BitmapDrawable(app().resources, drawableToBitmap(icon, am.launcherLargeIconSize))
    }

    /** A notification count drawn in white on a red round badge. */
    @JvmStatic
    fun decodeNumber(number: Int, res: Resources): Drawable {
        val text = number.toString()
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, BADGE_TEXT_SP, res.displayMetrics)
            textAlign = Paint.Align.CENTER
        }
        val padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, BADGE_PADDING_DP, res.displayMetrics)
        val textHeight = paint.fontMetrics.descent - paint.fontMetrics.ascent
        val height = Math.ceil((textHeight + padding).toDouble()).toInt()
        val width = Math.max(height, Math.ceil((paint.measureText(text) + 2 * padding).toDouble()).toInt())
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val bg = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = BADGE_COLOR }
        canvas.drawRoundRect(0f, 0f, width.toFloat(), height.toFloat(), height / 2f, height / 2f, bg)
        val baseline = height / 2f - (paint.fontMetrics.ascent + paint.fontMetrics.descent) / 2f
        canvas.drawText(text, width / 2f, baseline, paint)
        return BitmapDrawable(res, bitmap)
    }

    private fun app() = ChildrenModeAppLication.getInstance()
}
