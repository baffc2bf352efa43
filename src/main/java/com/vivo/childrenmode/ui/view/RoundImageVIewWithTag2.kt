/*
 * Draws a tag over a rounded image. The parent class paints the image first, then this class fills
 * a triangle in the top-right corner in a colour chosen from the tag string and draws the tag text
 * on top of it. setVideoTag stores the text, picks the colour and calls invalidate. onDraw reads
 * both, and onMeasure caches the measured width that anchors the triangle to the right edge.
 */
package com.vivo.childrenmode.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import com.vivo.childrenmode.R

class RoundImageVIewWithTag2 @JvmOverloads constructor( mContext: Context, attrs: AttributeSet? = null,defStyleAttr: Int = 0) : RoundImageView3(mContext, attrs, defStyleAttr) {
    private val context: Context
    private var measuredWidth: Int = 0
    private var measuredHeight: Int = 0
    private var text: String = ""
    /**
     * lengthLong is the triangle's length along the top edge and lengthShort its length down the
     * right edge, both in pixels from dimension resources.
     */
    private var lengthLong: Int = 0
    private var lengthShort: Int = 0
    /**
     * offsetX shifts the text right from the triangle's left tip, and offsetY is the text
     * baseline's distance from the top edge.
     */
    private var offsetX: Int = 0
    private var offsetY: Int = 0
    private val backgroundPaint = Paint()
    private val tagPath = Path()
    private val textPaint = Paint()
    init {
        context = mContext
        lengthLong=mContext.resources.getDimensionPixelSize(R.dimen.video_tag_length1)
        lengthShort=mContext.resources.getDimensionPixelSize(R.dimen.video_tag_length2)
        offsetX=mContext.resources.getDimensionPixelSize(R.dimen.video_tag_offsetx)
        offsetY=mContext.resources.getDimensionPixelSize(R.dimen.video_tag_offsety)
        // Starts transparent, so a view that has never had setVideoTag called shows no visible
        // triangle.
        backgroundPaint.color=resources.getColor(R.color.transparent)
        textPaint.color=resources.getColor(R.color.white)
        textPaint.isAntiAlias=true
        textPaint.textSize=mContext.resources.getDimensionPixelSize(R.dimen.video_tag_textsize).toFloat()

    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Cached because onDraw positions everything from these values; they stay zero until the
        // first measure pass.
        measuredWidth=getMeasuredWidth()
        measuredHeight=getMeasuredHeight()
    }
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // triangle in the top-right corner behind the tag text
        tagPath.reset()
        // With width 300 and lengthLong 60, the corners are (240,0), (300,0) and
        // (300,lengthShort), a right triangle with its right angle at the view's top-right corner.
        tagPath.moveTo(measuredWidth.toFloat() - lengthLong,0f)
        tagPath.lineTo(measuredWidth.toFloat(),0f)
        tagPath.lineTo(measuredWidth.toFloat(),lengthShort.toFloat())
        tagPath.close()
        canvas.drawPath(tagPath, backgroundPaint)
        // The y argument is the text baseline, so the glyphs rise above offsetY rather than
        // hanging below it.
        canvas.drawText(text,measuredWidth-lengthLong+offsetX.toFloat(),offsetY.toFloat(),textPaint)
    }
    fun setVideoTag(tag: String){
        text = tag
        // An empty tag goes back to transparent. Each of three specific strings gets its own
        // colour resource, and any other text gets the default tag colour.
        when (tag) {
            "" -> backgroundPaint.color = resources.getColor(R.color.transparent)
            "新" -> backgroundPaint.color = resources.getColor(R.color.tag_background_new)
            "热" -> backgroundPaint.color = resources.getColor(R.color.tag_background_hot)
            "火" -> backgroundPaint.color = resources.getColor(R.color.tag_background_fire)
            else -> backgroundPaint.color = resources.getColor(R.color.tag_background_default)
        }
        // Requests a redraw so the new text and colour appear.
        invalidate()
    }
}
