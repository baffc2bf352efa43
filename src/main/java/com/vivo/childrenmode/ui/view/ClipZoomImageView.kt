/*
 * Displays an image inside a square clip area centred in the view and lets the user pan,
 * pinch-zoom and double-tap-zoom it. A single matrix holds the image's uniform scale and
 * translation. Touch, pinch, the double-tap animator and the first global layout all change that
 * matrix. After each change, checkBorderAndCenter shifts it so the image leaves no gap inside the
 * clip area, and then the matrix is written to imageMatrix. The first layout after a drawable is
 * set fixes the vertical padding, the initial scale and the zoom limits. getCroppedBitmap renders
 * the view and cuts out the circle inscribed in the clip square.
 */
package com.vivo.childrenmode.ui.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import com.vivo.childrenmode.R
import kotlin.math.max
import kotlin.math.sqrt

class ClipZoomImageView : ImageView, ScaleGestureDetector.OnScaleGestureListener, View.OnTouchListener,
    ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Set when a double-tap animation starts and cleared on its last frame, so taps during an
     * animation are ignored.
     */
    private var isDoubleTapZooming = false

    /**
     * These limits live in the companion, so values written by the latest initial layout apply to
     * every instance.
     */
    companion object {
        /**
         * The maximum zoom-in magnification.
         */
        private var MAX_SCALE = 4.0f

        /**
         * The magnification displayed by double-clicking the screen
         */
        private var MID_SCALE = 2.0f
    }


    /**
     * Stays 0, so isMovementBeyondSlop accepts any move, even one of zero distance.
     */
    private var touchSlop = 0

    /**
     * The position of the current touch point
     */
    private var lastCenterX = 0f
    /**
     * Together with lastCenterX, this holds the average of all pointers from the previous event,
     * used to compute the pan delta.
     */
    private var lastCenterY = 0f

    /**
     * Whether there is a pull/zoom
     */
    private var isDragging = false
    /**
     * A change in pointer count resets the stored centre, so adding or lifting a finger does not
     * make the image jump.
     */
    private var lastPointerCount = 0

    /**
     * The minimum zoom rate
     */
    private var minScale = 0f
    /**
     * Inset of the clip square from each side, and also its vertical centring offset; the square's
     * side is width - 2 × horizontalPadding.
     */
    private var horizontalPadding = 0
    /**
     * Computed in onGlobalLayout so that the clip square is centred vertically.
     */
    private var verticalPadding = 0
    /**
     * The scale chosen at the first layout; double-tap returns to it, and MID_SCALE and MAX_SCALE
     * are 2× and 4× of it.
     */
    private var initScale = 1.0f


    /**
     * Used to collect scaling factors.
     */
    private val matrixValues = FloatArray(9)

    /**
     * Zoom control core class
     */
    private val scaleMatrix = Matrix()

    /**
     * Double-tap gesture detector
     */
    private val gestureDetector: GestureDetector

    /**
     * The gesture detector for detecting zoom
     */
    private var scaleDetector: ScaleGestureDetector? = null

    /**
     * Whether the initial layout still has to be applied
     */
    private var isInitialLayoutPending = true
    /**
     * Radius of the crop circle; onScale uses its diameter for the minimum zoom.
     */
    private val radius: Int

    @JvmOverloads
    constructor(context: Context?, attrs: AttributeSet? = null) : super(context, attrs) {
        scaleType = ScaleType.MATRIX

        gestureDetector = GestureDetector(context,
            object : GestureDetector.SimpleOnGestureListener() {
                override fun onDoubleTap(e: MotionEvent): Boolean {
                    if (isDoubleTapZooming) {
                        return true
                    }
                    val x = e.x
                    val y = e.y

                    if (getScale() < MID_SCALE) {
                        // The 16 ms delay starts the animation one frame later; below MID_SCALE it
                        // zooms in about the tap point, otherwise it zooms back to initScale.
                        postDelayed(ScaleAnimator(MID_SCALE, x, y), 16)
                    } else {
                        postDelayed(ScaleAnimator(initScale, x, y), 16)
                    }
                    isDoubleTapZooming = true
                    return true
                }
            })
        scaleDetector = ScaleGestureDetector(context, this)
        setOnTouchListener(this)
        radius = resources.getDimensionPixelOffset(R.dimen.clip_image_radius)
    }

    override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
        return true
    }

    override fun onScale(detector: ScaleGestureDetector): Boolean {
        val d = drawable ?: return true
        val scale = getScale()
        var scaleFactor = detector.scaleFactor
        // The minimum scale is the larger of the two ratios, so the image still covers the
        // circle's diameter on both axes. For example, with radius 300 and a 1200×800 image the
        // ratios are 0.5 and 0.75, so the minimum is 0.75.
        var tempScale = radius * 2 / d.intrinsicWidth.toFloat()
        val tempScale2 = radius * 2 / d.intrinsicHeight.toFloat()
        minScale = if (tempScale > tempScale2) tempScale else tempScale2
        tempScale = minScale
        // Zooming is applied only when it moves toward an allowed range: in below MAX_SCALE, or
        // out above the minimum.
        if ((scale < MAX_SCALE && scaleFactor > 1.0f
                    || (scale > tempScale
                    ) && scaleFactor < 1.0f)
        ) {
            // The factor is clamped so that scale × factor stays within [minScale, MAX_SCALE]. For
            // example, at scale 1.0 a factor of 0.5 becomes 0.75.
            if (scaleFactor * scale < tempScale) {
                scaleFactor = tempScale / scale
            }
            if (scaleFactor * scale > MAX_SCALE) {
                scaleFactor = MAX_SCALE / scale
            }
            scaleMatrix.postScale(
                scaleFactor,
                scaleFactor,
                detector.focusX, detector.focusY
            )
            checkBorderAndCenter()
            imageMatrix = scaleMatrix
        }
        return true
    }

    override fun onScaleEnd(detector: ScaleGestureDetector) {
    }

    /**
     * 获得图片的上下左右坐标
     */
    private val matrixRectF: RectF
        get() {
            val rectF = RectF()
            val d: Drawable? = drawable
            if (null != d) {
                // Starts from the drawable's intrinsic bounds and maps them through the matrix to
                // get on-screen edges; with no drawable the rectangle stays empty.
                rectF[0f, 0f, d.intrinsicWidth.toFloat()] = d.intrinsicHeight.toFloat()
                scaleMatrix.mapRect(rectF)
            }
            return rectF
        }

    /**
     * Respond to touch events
     */
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        // A consumed double tap ends handling here, so the scale detector and the pan logic do not
        // see that event.
        if (gestureDetector.onTouchEvent(event)) {
            return true
        }
        scaleDetector!!.onTouchEvent(event)


        var x = 0f
        var y = 0f
        val pointerCount = event.pointerCount
        // Panning follows the average of all pointers, so a two-finger pinch also drags by the
        // movement of its midpoint.
        for (i in 0 until pointerCount) {
            x += event.getX(i)
            y += event.getY(i)
        }
        x /= pointerCount.toFloat()
        y /= pointerCount.toFloat()

        if (pointerCount != lastPointerCount) {
            isDragging = false
            lastCenterX = x
            lastCenterY = y
        }
        lastPointerCount = pointerCount
        when (event.action) {
            MotionEvent.ACTION_MOVE -> {
                var dx = x - lastCenterX
                var dy = y - lastCenterY
                if (!isDragging) {
                    isDragging = isMovementBeyondSlop(dx, dy)
                }
                if (isDragging && null != drawable) {
                    val rectF = matrixRectF
                    // If the width or height is not larger than the clip area, no translation along it
                    if (rectF.width() <= width - horizontalPadding * 2) {
                        dx = 0f
                    }
                    if (rectF.height() <= height - verticalPadding * 2) {
                        dy = 0f
                    }
                    scaleMatrix.postTranslate(dx, dy)
                    checkBorderAndCenter()
                    imageMatrix = scaleMatrix
                }
                lastCenterX = x
                lastCenterY = y
            }

            // Resetting the count makes the next touch re-seed the stored centre instead of
            // jumping from the last gesture.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> lastPointerCount = 0
            else -> {
            }
        }

        return true
    }

    /**
     * Gets the current zoom level of the zoom image.
     *
     * @return current zoom ratio
     */
    fun getScale(): Float {
        scaleMatrix.getValues(matrixValues)
        // Reads only the X scale; the matrix is only ever scaled uniformly, so it equals the Y
        // scale.
        return matrixValues[Matrix.MSCALE_X]
    }

    /**
     * zoom animation
     */
    private inner class ScaleAnimator(
        private val targetScale: Float,
        private val pivotX: Float,
        private val pivotY: Float
    ) : Runnable {
        /**
         * The direction is fixed when the animator is created: 7% up or down per frame.
         */
        private var currentStep: Float = if (getScale() < targetScale) {
            1.07f
        } else {
            0.93f
        }

        override fun run() {
            scaleMatrix.postScale(currentStep, currentStep, pivotX, pivotY)
            checkBorderAndCenter()
            imageMatrix = scaleMatrix
            val currentScale = getScale()
            // Steps repeat until the target is passed. For example, from 1.0 toward 2.0, the scale
            // reaches 1.967 after 10 steps and 2.105 after 11. The else branch then rescales by
            // 2.0 / 2.105 to land exactly on the target.
            if (currentStep > 1.0f && currentScale < targetScale
                || (currentStep < 1.0f
                        ) && targetScale < currentScale
            ) {
                postDelayed(this, 16)
            } else {
                val diffScale = targetScale / currentScale
                scaleMatrix.postScale(diffScale, diffScale, pivotX, pivotY)
                checkBorderAndCenter()
                imageMatrix = scaleMatrix
                isDoubleTapZooming = false
            }
        }

    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registering on attach and removing on detach keeps the listener only while the view is
        // in a window.
        viewTreeObserver.addOnGlobalLayoutListener(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        viewTreeObserver.removeGlobalOnLayoutListener(this)
    }

    /**
     * Call when all global layout is complete
     */
    override fun onGlobalLayout() {
        // Layouts before a drawable exists return early and leave the flag set, so the setup runs
        // on the first layout that has an image.
        if (isInitialLayoutPending) {

            val d = drawable
            if (null == d) {
                return
            }
            // For example, a 1080×1920 view with padding 240 has a 600 px clip side, so the
            // vertical padding is (1920 - 600) / 2 = 660.
            verticalPadding = (height - (width - horizontalPadding * 2)) / 2

            // Gets the width and height of the control and of the drawable
            val width = width
            val height = height

            val dWidth = d.intrinsicWidth
            val dHeight = d.intrinsicHeight

            var scale = 1.0f

            // An image narrower than the clip but taller is scaled to fit the clip width, and the
            // reverse case is scaled to fit the clip height. An image smaller on both axes takes
            // the larger ratio so it covers the clip. An image larger on both axes keeps scale 1.
            if (dWidth < width - horizontalPadding * 2 && dHeight > height - verticalPadding * 2) {
                scale = (width * 1.0f - horizontalPadding * 2) / dWidth
            }
            if (dHeight < height - verticalPadding * 2 && dWidth > width - horizontalPadding * 2) {
                scale = (height * 1.0f - verticalPadding * 2) / dHeight
            }
            if (dWidth < width - horizontalPadding * 2 && dHeight < height - verticalPadding * 2) {
                scale = max(
                    (width * 1.0f - horizontalPadding * 2) / dWidth,
                    (height * 1.0f - verticalPadding * 2) / dHeight
                )
            }
            initScale = scale
            MID_SCALE = initScale * 2
            MAX_SCALE = initScale * 4
            /*
             * The center of the picture moves to the center of the control
             */
            scaleMatrix.postTranslate(
                (width - dWidth) / 2.0f,
                (height - dHeight) / 2.0f
            )

            scaleMatrix.postScale(scale, scale, this.width / 2.0f, this.height / 2.0f)
            imageMatrix = scaleMatrix
            isInitialLayoutPending = false
        }
    }

    /**
     * Get the cropped circular picture
     */
    fun getCroppedBitmap(): Bitmap {
        // 获取当前图片
        val shot = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(shot)
        draw(canvas)
        // Half of the clip side; for a 600 px side this is a radius of 300 and a 600×600 output.
        val size = (width - horizontalPadding * 2) / 2
        // 从中心截取正方形图片
        val clipMap = Bitmap.createBitmap(
            shot, horizontalPadding,
            verticalPadding, width - horizontalPadding * 2, width - horizontalPadding * 2
        )
        // 创建同样大小的圆形bitmap
        val shader =
            BitmapShader(clipMap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        // The shader maps clipMap at the origin, so the circle drawn at (size, size) with radius
        // size is filled from the inscribed circle of the square; pixels outside it stay
        // transparent.
        val circleBitmap = Bitmap.createBitmap(size * 2, size * 2, Bitmap.Config.ARGB_8888)
        //创建bitmap图片
        canvas.setBitmap(circleBitmap)
        // 截取圆形bitmap
        val mPaint = Paint()
        mPaint.shader = shader
        canvas.drawCircle(size.toFloat(), size.toFloat(), size.toFloat(), mPaint)
        return circleBitmap
    }

    /**
     * Based on the width and height of the current picture and the clip area, no blank margin is allowed when the picture is moved and scaled,
     * so the position of the picture is corrected here.
     */
    private fun checkBorderAndCenter() {
        val rectF = matrixRectF
        var deltaX = 0f
        var deltaY = 0f
        val ctrl_w = width
        val ctrl_h = height
        // The 0.01 tolerance lets an image exactly as wide as the clip, after float scaling, still
        // be corrected. If a side is smaller than the clip, that axis is left alone.
        if (rectF.width() + 0.01 >= ctrl_w - horizontalPadding * 2) {
            // For example, with padding 240 and the image's left edge at 260, deltaX is -20, which
            // moves the edge back to the clip boundary.
            if (rectF.left > horizontalPadding) {
                deltaX = -rectF.left + horizontalPadding
            }
            if (rectF.right < ctrl_w - horizontalPadding) {
                deltaX = ctrl_w - horizontalPadding - rectF.right
            }
        }
        if (rectF.height() + 0.01 >= ctrl_h - verticalPadding * 2) {
            if (rectF.top > verticalPadding) {
                deltaY = -rectF.top + verticalPadding
            }

            if (rectF.bottom < ctrl_h - verticalPadding) {
                deltaY = ctrl_h - verticalPadding - rectF.bottom
            }
        }

        scaleMatrix.postTranslate(deltaX, deltaY)
    }

    /**
     * Determine whether the move distance is large enough to start dragging
     */
    private fun isMovementBeyondSlop(dx: Float, dy: Float): Boolean {
        // Uses the straight-line distance of the move.
        return sqrt((dx * dx).toDouble() + dy * dy) >= touchSlop
    }

    /**
     * Must be set before the first layout with a drawable, because onGlobalLayout derives the
     * vertical padding and initial scale from it.
     */
    fun setHorizontalPadding(mHorizontalPadding: Int) {
        horizontalPadding = mHorizontalPadding
    }
}
