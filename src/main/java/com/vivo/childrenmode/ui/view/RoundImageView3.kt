/*
 * Masks an image to a rounded shape whose corners follow x³ + y³ = r³, a curve squarer than a
 * circular arc. buildPath traces the outline, createMask fills it into an offscreen bitmap, and
 * draw() paints the image, keeps it only inside the mask, then fills what was cut away with white.
 * onSizeChanged rebuilds the path and mask for each new size, and draw() builds them on demand if
 * they are still missing.
 */
package com.vivo.childrenmode.ui.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.vivo.childrenmode.ChildrenModeAppLication
import com.vivo.childrenmode.R
import com.vivo.childrenmode.common.util.DeviceUtils
import kotlin.math.pow

open class RoundImageView3  @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AppCompatImageView(context, attrs, defStyleAttr)  {
    private var  radius:Float
    private val  flat:Boolean
    private val fillPaint:Paint
    private val maskPaint:Paint
    private lateinit var path:Path
    private lateinit var maskCanvas:Canvas
    private lateinit var maskBitmap:Bitmap
    companion object{
        private val defaultRadius = ChildrenModeAppLication.getInstance().resources.getDimensionPixelSize(R.dimen.round_image_radius)
    }
    init {
        val ta = context.obtainStyledAttributes(attrs, R.styleable.RoundView)
        radius = ta.getDimension(3, defaultRadius.toFloat())
        // The attribute radius is enlarged by 3 dp before use. For example, 12 px becomes 21 px at
        // 3 px per dp.
        radius += DeviceUtils.dp2pxInt(ChildrenModeAppLication.getInstance(), 3).toFloat()
        flat = ta.getBoolean(5, false)
        ta.recycle()

        fillPaint=Paint()
        fillPaint.style=Paint.Style.FILL
        fillPaint.isAntiAlias=true
        maskPaint=Paint()
        maskPaint.isAntiAlias=true
        maskPaint.xfermode= PorterDuffXfermode(PorterDuff.Mode.DST_IN)
    }
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        buildPath()
        createMask()
    }

    private fun createMask(){
        // A new Canvas is made on every call. A new bitmap is made only when the size is positive,
        // so otherwise any earlier bitmap stays in place.
        maskCanvas=Canvas()
        // createBitmap requires width and height above zero, so this returns early until the view
        // has a size.
        if(width<=0||height<=0) return
        maskBitmap=Bitmap.createBitmap(width,height,Bitmap.Config.ARGB_8888)
        maskCanvas.setBitmap(maskBitmap)
        // The filled path is opaque and the rest of the bitmap transparent, which is the contrast
        // the DST_IN paint depends on.
        maskCanvas.drawPath(path,fillPaint)
    }

    override fun draw(canvas: Canvas) {
        // draw can run before onSizeChanged has built anything, so the path and mask are created
        // here when absent.
        if(!this::path.isInitialized){
            buildPath()
        }
        if(!this::maskBitmap.isInitialized){
            createMask()
        }
        super.draw(canvas)
        // While the view still has no size there is no mask, and the image is drawn unmasked.
        if(!this::maskBitmap.isInitialized) return
        // DST_IN keeps already drawn pixels only where the mask is opaque, so the corners outside
        // the path are cleared.
        canvas.drawBitmap(maskBitmap,0f,0f,maskPaint)
        // DST_OVER paints white only beneath pixels that are not fully opaque, so the cleared
        // corners show white.
        canvas.drawColor(Color.WHITE,PorterDuff.Mode.DST_OVER)
    }

    // Outline with corners following x^3 + y^3 = radius^3; the top corners are square when flat.
    private fun buildPath(){
        // The walk starts where the bottom-right corner meets the bottom edge, climbs the right
        // side, crosses the top, descends the left side and closes along the bottom.
        path= Path()
        path.reset()
        path.moveTo(width-radius,height.toFloat())
        var x = 0f
        while( x <= radius){
            // With radius 21, y is about 21 at x = 0 and 0 at x = 21, so the arc runs from
            // (width-21, height) to (width, height-21). The 0.5 px step gives 43 points per
            // corner, and x never exceeds the radius, so the cube-root argument stays
            // non-negative.
            val y = (radius.toDouble().pow(3.0) - x.toDouble().pow(3.0)).pow(0.33333334f.toDouble())
            path.lineTo(width + x - radius, (y + height - radius).toFloat())
            x+=0.5f
        }
        if(!flat) {
            path.lineTo(width.toFloat(), radius)
            x = radius
            while(x >= 0f){
                val y = (radius.toDouble().pow(3.0) - x.toDouble().pow(3.0)).pow(0.33333334f.toDouble())
                // Mirrored vertically: x falls from radius to 0, moving from (width, radius) to
                // (width-radius, 0).
                path.lineTo(width + x - radius, (-y + radius).toFloat())
                x-=0.5f
            }
            path.lineTo(radius,0f)
            x = 0f
            while(x <= radius){
                val y = (radius.toDouble().pow(3.0) - x.toDouble().pow(3.0)).pow(0.33333334f.toDouble())
                path.lineTo(-x + radius, (-y + radius).toFloat())
                x+=0.5f
            }
        }else{
            path.lineTo(width.toFloat(),0f)
            path.lineTo(0f,0f)
        }
        // Left edge down to the start of the bottom-left corner. That arc ends at (radius,
        // height), and close() adds the bottom edge back to the start point.
        path.lineTo(0f,height-radius)
        x = radius
        while(x >= 0f){
            val y = (radius.toDouble().pow(3.0) - x.toDouble().pow(3.0)).pow(0.33333334f.toDouble())
            path.lineTo(-x + radius, (y + height - radius).toFloat())
            x-=0.5f
        }
        path.close()

    }

}
