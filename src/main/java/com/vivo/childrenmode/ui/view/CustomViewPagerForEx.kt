/*
 * ViewPager with stock intercept and touch behaviour, except that any exception either one throws
 * is logged and answered with false instead of propagating.
 */
package com.vivo.childrenmode.ui.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager
import com.vivo.childrenmode.util.LogUtil2

class CustomViewPagerForEx @JvmOverloads constructor(val mContext: Context, attrs: AttributeSet? = null) : ViewPager(mContext, attrs) {

    companion object {}

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        var intercept = false
        try {
            // On an exception intercept stays false, so the gesture remains with the children.
            intercept = super.onInterceptTouchEvent(ev)
        } catch (e: Exception) {
            LogUtil2.error("CustomViewPagerForEx", "dispatchTouchEvent e $e")
        }
        return intercept
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        var result = false
        try {
            // A failed touch reports the event as unconsumed.
            result = super.onTouchEvent(event)
        } catch (e: Exception) {
            LogUtil2.error("CustomViewPagerForEx", "onTouchEvent e $e")
        }
        return result
    }

}
