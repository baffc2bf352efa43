/*
 * Dims a touched AlphaClickableSpan while it is held and fades it back on release, firing its
 * click only when press and release land on the same span. onTouchEvent finds the span under the
 * finger, records it, and starts either the press or the release ValueAnimator. pressedSpan,
 * pendingSpan and currentAlpha are shared by the touch handler and both animators, so a release
 * picks up from whatever alpha the press reached.
 */
package com.vivo.childrenmode.app_baselib.util

import android.animation.ValueAnimator
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.view.MotionEvent
import android.view.animation.PathInterpolator
import android.widget.TextView

class ClickableSpanMovementMethod : LinkMovementMethod() {
    private val animInterpolator by lazy { PathInterpolator(0.25f, 0.45f, 0.3f, 1.0f) }
    private var pressedSpan: AlphaClickableSpan? = null
    private var releaseAnimator: ValueAnimator? = null
    private var pressAnimator: ValueAnimator? = null
    /**
     * Holds the last alpha either animator wrote, so a release that interrupts a press starts from
     * the partly dimmed value instead of jumping.
     */
    private var currentAlpha = 0
    private val minAlpha = 77  // 30%

    private fun getPathInterpolator(): PathInterpolator {
        return animInterpolator
    }

    private fun getMaxAlpha(): Int {
        return 0xFF
    }

    private fun startPressAnimation(buffer: Spannable) {
        if (pressedSpan == null) return

        releaseAnimator?.takeIf { it.isRunning }?.cancel()
        // Fades from 255 down to minAlpha over 200 ms. The animator is only built here; the caller
        // starts it.
        pressAnimator = ValueAnimator.ofInt(getMaxAlpha(), minAlpha).apply {
            duration = 200
            interpolator = getPathInterpolator()
            addUpdateListener { animator ->
                val alpha = animator.animatedValue as Int
                currentAlpha = alpha
                pressedSpan?.setAlpha(alpha)
                // Sets the span again on its own range so the buffer reports a change and the new
                // alpha gets drawn.
                buffer.setSpan(pressedSpan,
                    buffer.getSpanStart(pressedSpan),
                    buffer.getSpanEnd(pressedSpan),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
    }
    //回弹
    private fun startReleaseAnimation(buffer: Spannable) {
        if (pressedSpan == null) return

        pressAnimator?.takeIf { it.isRunning }?.cancel()
        // Restores the span that was dimmed on ACTION_DOWN, even when ACTION_UP lands on a
        // different span.
        if (pressedSpan != pendingSpan) {
            pressedSpan = pendingSpan
        }

        releaseAnimator = ValueAnimator.ofInt(currentAlpha, getMaxAlpha()).apply {
            // Scales the 250 ms full fade by how far alpha still has to climb. From 77 this gives
            // (255-77)*250/178 = 250 ms, from 166 it gives 89*250/178 = 125 ms, and from 255 it
            // gives 0 ms.
            duration = ((getMaxAlpha() - currentAlpha) * 250 / (getMaxAlpha() - minAlpha)).toLong()
            interpolator = getPathInterpolator()
            addUpdateListener { animator ->
                val alpha = animator.animatedValue as Int
                currentAlpha = alpha
                pressedSpan?.setAlpha(alpha)
                 //检查 Span 是否仍然存在,确保 Span 存在才设置
                if (buffer.getSpanStart(pressedSpan) != -1 && buffer.getSpanEnd(pressedSpan) != -1) {
                    buffer.setSpan(pressedSpan,
                        buffer.getSpanStart(pressedSpan),
                        buffer.getSpanEnd(pressedSpan),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
        }
    }
    /**
     * Holds the span that was under the finger at ACTION_DOWN. A down outside every span clears
     * it, so a later up cannot click anything.
     */
    private var pendingSpan: AlphaClickableSpan? = null
    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_CANCEL -> {
                startReleaseAnimation(buffer)
                releaseAnimator?.start()
            }
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP -> {
                var x = event.x.toInt()
                var y = event.y.toInt()

                // Turns view coordinates into layout coordinates by removing padding and adding
                // scroll before the character offset is looked up.
                x -= widget.totalPaddingLeft
                y -= widget.totalPaddingTop

                x += widget.scrollX
                y += widget.scrollY

                val layout = widget.layout
                val line = layout.getLineForVertical(y)
                val off = layout.getOffsetForHorizontal(line, x.toFloat())

                val spans = buffer.getSpans(off, off, AlphaClickableSpan::class.java)
                if (spans.isNotEmpty()) {
                    pressedSpan = spans[0]
                    if (event.action == MotionEvent.ACTION_UP) {
                        // Clicks only when the up lands on the same span instance that was pressed
                        // at down.
                        if (pressedSpan == pendingSpan) {
                            pressedSpan?.onClick(widget)
                        }
                        startReleaseAnimation(buffer)
                        releaseAnimator?.start()
                    } else {
                        pendingSpan = spans[0]
                        startPressAnimation(buffer)
                        pressAnimator?.start()
                    }
                    // Consumes the touch when a span is hit. Touches that miss every span, and
                    // cancels, fall through to LinkMovementMethod.
                    return true
                } else {
                    startReleaseAnimation(buffer)
                    releaseAnimator?.start()
                    if (event.action == MotionEvent.ACTION_DOWN) {
                        pendingSpan = null
                    }
                }
            }
        }
        return super.onTouchEvent(widget, buffer, event)
    }
}
