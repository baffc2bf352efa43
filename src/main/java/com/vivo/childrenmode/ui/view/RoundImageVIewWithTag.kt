/*
 * Adds a coloured triangular tag in the top-right corner of the parent's image, with a short text
 * label drawn over it. setVideoTag stores the label, picks the triangle colour from it and
 * invalidates. onDraw then draws the parent first and the tag on top, placed by the width cached
 * in onMeasure.
 */
package com.vivo.childrenmode.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import com.vivo.childrenmode.R

class RoundImageVIewWithTag @JvmOverloads constructor(private val viewContext: Context, attrs: AttributeSet? = null, i: Int = 0) :
    RoundImageView2(viewContext, attrs, i) {

    /**
     * Empty by default, which, together with the transparent paint set in init, shows no tag.
     */
    private var videoTag: String = ""
    /**
     * Cached from onMeasure and 0 until the first measure pass.
     */
    private var measuredWidth: Int = 0
    private var measuredHeight: Int = 0
    private var tagLength: Int = viewContext.resources.getDimensionPixelSize(R.dimen.video_tag_length1)
    private var tagHeight: Int = viewContext.resources.getDimensionPixelSize(R.dimen.video_tag_length2)
    private var tagOffsetX: Int = viewContext.resources.getDimensionPixelSize(R.dimen.video_tag_offsetx)
    private var tagOffsetY: Int = viewContext.resources.getDimensionPixelSize(R.dimen.video_tag_offsety)
    private val tagBackgroundPaint = Paint()
    private val tagTextPaint = Paint()
    private val tagPath = Path()

    init {
        tagBackgroundPaint.color = resources.getColor(R.color.transparent)
        tagTextPaint.color = resources.getColor(R.color.white)
        tagTextPaint.isAntiAlias = true
        tagTextPaint.textSize = viewContext.resources.getDimensionPixelSize(R.dimen.video_tag_textsize).toFloat()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        measuredWidth = getMeasuredWidth()
        measuredHeight = getMeasuredHeight()
    }

    /**
     * The triangle's corners are (w - tagLength, 0), (w, 0) and (w, tagHeight); for example, width
     * 300, length 60 and height 40 give (240, 0), (300, 0) and (300, 40).
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        tagPath.reset()
        tagPath.moveTo(measuredWidth.toFloat() - tagLength, 0f)
        tagPath.lineTo(measuredWidth.toFloat(), 0f)
        tagPath.lineTo(measuredWidth.toFloat(), tagHeight.toFloat())
        tagPath.close()
        canvas.drawPath(tagPath, tagBackgroundPaint)
        // The label starts tagOffsetX past the triangle's left point, and tagOffsetY is its
        // baseline measured from the top.
        canvas.drawText(videoTag, (measuredWidth - tagLength)+ tagOffsetX.toFloat(),tagOffsetY.toFloat() , tagTextPaint)
    }

    fun setVideoTag(tag: String) {
        videoTag = tag
        // The three listed labels each get their own colour, the empty label gets transparent, and
        // any other string gets the default colour.
        when(tag){
            "热"->tagBackgroundPaint.color = resources.getColor(R.color.tag_background_hot)
            "新"->tagBackgroundPaint.color = resources.getColor(R.color.tag_background_new)
            "火"->tagBackgroundPaint.color = resources.getColor(R.color.tag_background_fire)
            ""->tagBackgroundPaint.color = resources.getColor(R.color.transparent)
            else->tagBackgroundPaint.color = resources.getColor(R.color.tag_background_default)
        }
        invalidate()
    }
}
