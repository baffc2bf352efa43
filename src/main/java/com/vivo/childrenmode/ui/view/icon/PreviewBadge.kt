package com.vivo.childrenmode.ui.view.icon

import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.view.View

/**
 * One page preview drawn over a folder icon. [show] fades or slides it in and out over
 * [setDuration]; [drawBadge] gets the progress as deltaAlpha (0 hidden, 1 fully shown).
 *
 * @param host the view the preview is drawn on
 * @param shown whether the preview starts shown
 */
open class PreviewBadge(private val host: View, shown: Boolean) {

    private var badgeName = ""
    private var badgeDrawable: Drawable? = null
    private var pressedDrawable: Drawable? = null
    private var badgeOffsetX = 0
    private var badgeOffsetY = 0
    private var duration = 200L
    private var shown = shown
    private var progress = if (shown) 1f else 0f
    private var animator: ValueAnimator? = null

    fun setBadgeName(name: String) {
        badgeName = name
    }

    fun getBadgeName(): String = badgeName

    fun setBadgeDrawable(drawable: Drawable?, pressed: Drawable?) {
        badgeDrawable = drawable
        pressedDrawable = pressed
        host.invalidate()
    }

    /** The drawable for the host's current pressed state. */
    fun getBadgeDrawable(): Drawable? {
        return if (host.isPressed && pressedDrawable != null) pressedDrawable else badgeDrawable
    }

    fun getOffsetX(): Int = badgeOffsetX

    fun setOffsetX(offsetX: Int) {
        badgeOffsetX = offsetX
    }

    fun getOffsetY(): Int = badgeOffsetY

    fun setOffsetY(offsetY: Int) {
        badgeOffsetY = offsetY
    }

    fun setDuration(duration: Long) {
        this.duration = duration
    }

    /** Shows or hides the preview, animated over the duration or at once. */
    fun show(show: Boolean, animated: Boolean) {
        animator?.cancel()
        animator = null
        shown = show
        val target = if (show) 1f else 0f
        if (animated && progress != target) {
            val anim = ValueAnimator.ofFloat(progress, target)
            anim.duration = duration
            anim.addUpdateListener {
                progress = it.animatedValue as Float
                host.invalidate()
            }
            animator = anim
            anim.start()
        } else {
            progress = target
            host.invalidate()
        }
    }

    fun isShown(): Boolean = shown

    /** Draws the preview unless it is fully hidden. */
    fun draw(canvas: Canvas) {
        if (progress > 0f) {
            drawBadge(canvas, progress)
        }
    }

    /**
     * Paints the preview at its offset with the alpha of the show progress.
     */
    protected open fun drawBadge(canvas: Canvas, deltaAlpha: Float) {
        val drawable = getBadgeDrawable() ?: return
        canvas.save()
        canvas.translate(badgeOffsetX.toFloat(), badgeOffsetY.toFloat())
        val oldAlpha = drawable.alpha
        drawable.alpha = (255 * deltaAlpha).toInt()
        drawable.draw(canvas)
        drawable.alpha = oldAlpha
        canvas.restore()
    }
}
