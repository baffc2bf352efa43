/*
 * Draws the children mirrored left to right about the view's centre when the application's
 * configuration is right-to-left. The flag set through setNeedReverse can turn the mirroring off.
 */
package com.vivo.childrenmode.ui.view

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout

import com.vivo.childrenmode.ChildrenModeAppLication

class AnimationView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {
    /**
     * Starts true, so mirroring is on in right-to-left layouts unless a caller turns it off.
     */
    private var needReverse: Boolean = true

    override fun dispatchDraw(canvas: Canvas) {
        val resource = ChildrenModeAppLication.getInstance().resources
        val cfg = resource.configuration
        val isRtl = cfg.layoutDirection == View.LAYOUT_DIRECTION_RTL
        // Mirror the content horizontally in right-to-left layouts
        if (isRtl && needReverse) {
            // Pivoting on the centre keeps the content in bounds. With width 200 the pivot is 100,
            // so a child drawn at x=20 appears at x=180.
            canvas.scale(-1f, 1f, width / 2.toFloat(), height / 2.toFloat())
        }
        super.dispatchDraw(canvas)
    }

    /**
     * Does not invalidate, so the new value applies from the next draw pass.
     */
    fun setNeedReverse(needReverse: Boolean) {
        this.needReverse = needReverse
    }
}
