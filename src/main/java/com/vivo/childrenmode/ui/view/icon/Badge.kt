package com.vivo.childrenmode.ui.view.icon

import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.view.View

/**
 * A small drawable drawn over an icon view (the remove button, the notification count). Showing
 * and hiding can grow or shrink it; the host's onDraw calls [draw], and [drawFrame] paints it at
 * the current scale (0 hidden, 1 full size).
 *
 * @param host the view the badge is drawn on
 * @param visible whether the badge starts shown
 */
abstract class Badge(private val host: View, visible: Boolean) {

    /** Position of the badge inside the host, in pixels. */
    var offsetX = 0
    var offsetY = 0

    /** Height of the badge; 0 takes the drawable's own height. */
    var size = 0

    private var normalDrawable: Drawable? = null
    private var pressedDrawable: Drawable? = null
    private var visible = visible
    private var scale = if (visible) 1f else 0f
    private var animator: ValueAnimator? = null
    private val animDuration = 200L

    /**
     * [pressed] is shown while the host is pressed; null keeps [normal] then too.
     */
    fun setDrawables(normal: Drawable?, pressed: Drawable?) {
        normalDrawable = normal
        pressedDrawable = pressed
        host.invalidate()
    }

    /**
     * Shows or hides the badge; with [animate] it grows from or shrinks to nothing.
     */
    fun setVisible(visible: Boolean, animate: Boolean) {
        animator?.cancel()
        animator = null
        this.visible = visible
        val target = if (visible) 1f else 0f
        if (animate && scale != target) {
            val anim = ValueAnimator.ofFloat(scale, target)
            anim.duration = animDuration
            anim.addUpdateListener {
                scale = it.animatedValue as Float
                host.invalidate()
            }
            animator = anim
            anim.start()
        } else {
            scale = target
            host.invalidate()
        }
    }

    fun isVisible(): Boolean = visible

    /** The drawable for the host's current pressed state. */
    fun iconDrawable(): Drawable? {
        return if (host.isPressed && pressedDrawable != null) pressedDrawable else normalDrawable
    }

    fun badgeHeight(): Int {
        if (size > 0) {
            return size
        }
        return normalDrawable?.intrinsicHeight ?: 0
    }

    /** Draws the badge unless it is fully hidden. */
    fun draw(canvas: Canvas) {
        if (scale > 0f) {
            drawFrame(canvas, scale)
        }
    }

    protected abstract fun drawFrame(canvas: Canvas, scale: Float)
}
