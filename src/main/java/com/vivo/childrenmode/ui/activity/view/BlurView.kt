/*
 * Builds a blurred, tinted background drawable from a bitmap. blurBitmap shrinks the source to a
 * fraction of the screen size and runs a stack blur on the small copy. It then wraps the result in
 * a BitmapDrawable and tints it with a colour resource. The view itself draws nothing; it is only
 * a holder for that helper and for the context whose resources it uses.
 */
package com.vivo.childrenmode.ui.activity.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import com.vivo.childrenmode.ChildrenModeAppLication
import com.vivo.childrenmode.R
import com.vivo.common.blur.BlurRenderView

class BlurView : View {
    /**
     * Only the one-argument constructor replaces this with the given context; inflation through
     * the two-argument constructor keeps the application instance.
     */
    private var resourceContext: Context = ChildrenModeAppLication.getInstance()

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context) : this(context, null) {
        resourceContext = context
    }

    fun blurBitmap(bgBitmap: Bitmap): Drawable {
        val res = ChildrenModeAppLication.getInstance().resources
        val screenWidth = res.displayMetrics.widthPixels
        val screenHeight = ChildrenModeAppLication.getInstance().resources.displayMetrics.heightPixels
        // The scaled size depends only on the screen, not on the source's aspect ratio: a
        // 1080x2340 screen gives a 124x269 bitmap (1080*0.115=124.2 and 2340*0.115=269.1,
        // truncated). Blurring the small copy keeps the work cheap.
        val bitmap = Bitmap.createScaledBitmap(bgBitmap,
                (screenWidth * 0.115f).toInt(), (screenHeight * 0.115f).toInt(), false)
        BlurRenderView.doStackBlur(bitmap, screenWidth, screenHeight, 25, 1.0f)
        val drawable = BitmapDrawable(resourceContext.resources, bitmap)
        val color = resourceContext.resources.getColor(R.color.search_bg_blur_style_color)
        // SRC_ATOP paints the colour only over the bitmap's existing pixels, keeping its alpha.
        drawable.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP)
        return drawable
    }
}
