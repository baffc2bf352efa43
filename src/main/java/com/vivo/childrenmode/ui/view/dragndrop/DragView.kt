/*
 * A view that draws a bitmap being dragged inside the fragment's DragLayer, positioned by
 * translation so the touch point stays under the finger. The constructor scales it to initialScale
 * and sizes it from the bitmap. show() attaches it and posts a 150 ms scale-up to full size.
 * setDragOffset moves it, animateTo hands a settle animation to DragLayer, and removeFromLayer
 * detaches it. If the view is detached while scaling up and cancel() was not called, the
 * DragController drag is cancelled. onDraw uses a single Paint that also carries the animated
 * color filter from setColor, the view alpha and an optional cross-fade bitmap.
 */
package com.vivo.childrenmode.ui.view.dragndrop

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.FloatArrayEvaluator
import android.animation.ValueAnimator
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.graphics.Point
import android.graphics.Rect
import android.view.View

import com.vivo.childrenmode.R
import com.vivo.childrenmode.ui.fragment.ChildDesktopFragment
import com.vivo.childrenmode.ui.view.DragLayer
import com.vivo.childrenmode.ui.view.helper.AnimatorHelper
import com.vivo.childrenmode.util.ColorMatrixUtils

class DragView(
    desktopFragment: ChildDesktopFragment,
    bitmap: Bitmap,
    private val touchOffsetX: Int,
    private val touchOffsetY: Int,
    initialScale: Float,
) : View(desktopFragment.requireContext()) {

    /**
     * Taken from the fragment in init. show, animateTo and removeFromLayer force-unwrap it.
     */
    private val dragLayer: DragLayer?

    var dragVisualizeOffset: Point? = null

    /**
     * Bounds of Drag region in drawable area.
     */
    var dragRegion: Rect?

    private val dragBitmap: Bitmap

    /**
     * Y coordinate of the DragView.
     */

    private var targetY = 0

    /**
     * X coordinate of the DragView.
     */

    private var targetX = 0

    /**
     *  Paint used to draw the bitmap.
     */
    var mPaint: Paint? = null

    /**
     * Initial scale applied to View.
     */
    val initialScale: Float


    /**
     * Pixel size read from R.dimen.blur_size_medium_outline in init.
     */
    val blurSizeOutline: Int
    val mDragController: DragController

    /**
     * Becomes true on the first onDraw and is never reset. It is reported by isDrawn().
     */
    private var drawn = false

    // This is the bitmap to cross fade against.
    private var crossFadeBitmap: Bitmap? = null
    /**
     * Range 0..1. In onDraw, a value of 0.25 draws the main bitmap at alpha 191 and the cross-fade
     * bitmap at 63.
     */
    var mCrossFadeProgress = 0f
    var mAnim: ValueAnimator? = null

    /**
     * Set only by cancel(). It stops the scale-up end listener from cancelling the DragController.
     */
    private var cancelled = false
    /**
     * Added to the translation in updateTranslation together with the touch offsets.
     */
    private var shiftX = 0
    private var shiftY = 0

    /**
     * Reused buffer holding the top-left target that animateTo passes to DragLayer.
     */
    private val location = IntArray(2)
    var intrinsicIconScaleFactor = 1.0f


    /**
     * Color matrix currently applied. The FloatArrayEvaluator writes into this array on every
     * frame, and the update listener reads it.
     */
    var mCurrentFilter: FloatArray? = null

    private var filterAnimator: ValueAnimator? = null

    /**
     * On each frame the scale is initialScale + v*(1-initialScale). With initialScale 0.8 and v
     * 0.5 this gives 0.9. When the shared scale is not 1, alpha goes from 1 at v=0 to that scale
     * at v=1.
     */
    init {
        dragLayer = desktopFragment.dragLayer
        mDragController = DragController.getInstance()
        setScaleX(initialScale)
        setScaleY(initialScale)
        mAnim = AnimatorHelper.createAnimator(0.0f, 1.0f)
        mAnim!!.apply {
            duration = 150
            addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                override fun onAnimationUpdate(animation: ValueAnimator) {
                    val motionValue = animation.animatedValue as Float
                    setScaleX(initialScale + motionValue * (1 - initialScale))
                    setScaleY(initialScale + motionValue * (1 - initialScale))

                    if (DragView.scale != 1f) {
                        setAlpha(motionValue * DragView.scale + (1f - motionValue))
                    }

                    // Stops the scale-up if the view was detached before it finished.
                    if (getParent() == null) {
                        animation.cancel()
                    }
                }
            })
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // onAnimationEnd also runs after a cancel. Only cancel() on this view sets the
                    // flag, so only stopping after detach cancels the drag controller; finishing
                    // normally leaves the drag running.
                    if (!cancelled && getParent() == null) {
                        mDragController.cancel()
                    }
                }
            })
        }
        // dragBitmap spans the whole source bitmap and fixes the measured size and layout params
        // size.
        dragBitmap = Bitmap.createBitmap(
            bitmap, 0 /* left */, 0 /* top */,
            bitmap.width,
            bitmap.height
        )

        this.dragRegion = Rect(0 /* left */, 0 /* top */,
            bitmap.width,
            bitmap.height)
        // onMeasure ignores the specs, so this gives the view its bitmap size before it is laid
        // out.
        val sWH = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        measure(sWH, sWH)

        // Created here, so the force-unwraps in onDraw and setAlpha rely on init having run.
        mPaint = Paint(Paint.FILTER_BITMAP_FLAG)
        this.initialScale = initialScale

        blurSizeOutline =
            getResources().getDimensionPixelSize(R.dimen.blur_size_medium_outline)

        setElevation(
            getResources()
            .getDimension(R.dimen.drag_elevation))
    }

    fun getDragRegionLeft(): Int {
        return dragRegion!!.left
    }

    fun getDragRegionTop(): Int {
        return dragRegion!!.top
    }

    fun getDragRegionWidth(): Int {
        return dragRegion!!.width()
    }

    fun getDragRegionHeight(): Int {
        return dragRegion!!.height()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(dragBitmap.width, dragBitmap.height)
    }

    /**
     * The cross-fade bitmap is scaled to dragBitmap's size. For example, a 200px-wide bitmap over
     * a 100px dragBitmap uses scaleX 0.5. save/restoreToCount keeps that scale from leaking into
     * later drawing.
     */
    override fun onDraw(canvas: Canvas) {
        drawn = true
        val crossFade = mCrossFadeProgress > 0 && crossFadeBitmap != null
        if (crossFade) {
            val alpha = (255 * (1 - mCrossFadeProgress)).toInt()
            mPaint!!.setAlpha(alpha)
        }
        canvas.drawBitmap(dragBitmap, 0f, 0f, mPaint)
        if (crossFade) {
            mPaint!!.setAlpha((255 * mCrossFadeProgress).toInt())
            val sx = canvas.save()
            val scaleX = dragBitmap.width / crossFadeBitmap!!.width.toFloat()
            val scaleY = dragBitmap.height / crossFadeBitmap!!.height.toFloat()
            canvas.scale(scaleX, scaleY)
            canvas.drawBitmap(crossFadeBitmap!!, 0f, 0f, mPaint)
            canvas.restoreToCount(sx)
        }
    }

    fun setCrossFadeBitmap(crossFadeBitmap: Bitmap?) {
        this.crossFadeBitmap = crossFadeBitmap
    }

    /**
     * Animate a [ColorMatrixColorFilter] that desaturates and tints the drawn bitmap; 0 removes it.
     */
    fun setColor(color: Int) {
        // A nonzero color desaturates and then scales by the color. Zero with no earlier filter
        // clears it at once. Zero after a filter animates back to the identity matrix.
        if (mPaint == null) mPaint = Paint(Paint.FILTER_BITMAP_FLAG)
        if (color != 0) {
            val filter = ColorMatrix()
            filter.setSaturation(0f)
            val mul = ColorMatrix()
            ColorMatrixUtils.setColorScaleOnMatrix(color, mul)
            filter.postConcat(mul)
            applyColorFilter(filter.getArray());
        } else if(mCurrentFilter == null) {
            // No filter was applied before, so just clear the color filter and invalidate.
            mPaint!!.setColorFilter(null)
            this.invalidate()
        } else {
            applyColorFilter(ColorMatrix().getArray())
        }
    }

    /**
     * Starts from the matrix currently shown, or identity on the first call. The old animator is
     * cancelled so it no longer sets the filter. The new one writes into a fresh copy over 120 ms.
     */
    private fun applyColorFilter(finalFilter: FloatArray) {
        val initialFilter =
            mCurrentFilter ?: ColorMatrix( /* identity */).getArray()
        mCurrentFilter = initialFilter.copyOf()
        if (filterAnimator != null) {
            filterAnimator!!.cancel()
        }
        filterAnimator =
            ValueAnimator.ofObject(FloatArrayEvaluator(mCurrentFilter), initialFilter, finalFilter)

        filterAnimator?.let {
            it.duration = 120
            it.addUpdateListener(object: ValueAnimator.AnimatorUpdateListener {
                override fun onAnimationUpdate(animator: ValueAnimator) {
                    mPaint!!.setColorFilter(ColorMatrixColorFilter(mCurrentFilter!!))
                    this@DragView.invalidate()
                }
            } )
            it.start()
        }
    }


    fun isDrawn(): Boolean {
        return drawn
    }

    /**
     * Mirrors the view alpha into the paint as 255*alpha and redraws.
     */
    override fun setAlpha(alpha: Float) {
        super.setAlpha(alpha)
        mPaint!!.setAlpha((255 * alpha).toInt())
        invalidate()
    }

    /**
     * Create [DragLayer.LayoutParams] and add DragView to DragLayer.
     *
     * @param dragX the initial x location of the view
     * @param dragY the initial y location of the view
     */
    fun show(dragX: Int, dragY: Int) {
        // Attaches first, then gives custom-position params sized to the bitmap. The scale-up is
        // posted, so it starts after attachment and its getParent() check sees the view attached.
        dragLayer!!.addView(this)
        val lp = DragLayer.LayoutParams(0, 0)
        lp.width = dragBitmap.width
        lp.height = dragBitmap.height
        lp.customPosition = true
        setLayoutParams(lp)

        setDragOffset(dragX, dragY)
        post {
            mAnim!!.start()
        }
    }

    /**
     * The flag is set before cancelling so the end listener does not cancel the drag controller.
     */
    fun cancel() {
        cancelled = true
        mAnim?.let {
            if (it.isRunning) it.cancel()
        }
    }

    fun setDragOffset(x: Int, y: Int) {
        targetX = x
        targetY = y
        updateTranslation()
    }

    /**
     * The target is the top-left corner for a touch at (toX,toY). toX 300 with touchOffsetX 40
     * gives 260. Scale returns to initialScale at alpha 1.
     */
    fun animateTo(toX: Int, toY: Int, onCompleteRunnable: Runnable?, duration: Int) {
        location[0] = toX - touchOffsetX
        location[1] = toY - touchOffsetY
        val toViewAlpha = 1f
        val from = this
        val toScale = initialScale
        dragLayer!!.animateToPosition(from, location, toViewAlpha, toScale,
            toScale, 0, onCompleteRunnable, duration)
    }

    /**
     * targetX 300, touchOffsetX 40 and shiftX 0 give translationX 260, which keeps the grab point
     * under the finger.
     */
    private fun updateTranslation() {
        translationX = (targetX - touchOffsetX).toFloat() + shiftX
        translationY = (targetY - touchOffsetY).toFloat() + shiftY
    }

    /**
     * Remove from the DragLayer
     */
    fun removeFromLayer() {
        // Removes only while attached, so repeated calls do nothing.
        if (getParent() != null) dragLayer!!.removeView(this)
    }


    /**
     * sharedScale is private and starts at 1.0. The scale-up animator reads it through scale.
     */
    companion object{
        private var sharedScale = 1.0f

        val scale: Float
            get() = sharedScale
    }
}
