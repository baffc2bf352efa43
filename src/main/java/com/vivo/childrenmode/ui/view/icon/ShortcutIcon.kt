/*
 * Makes an app shortcut icon: it builds its picture from an AppInfoBean through FolderFactory and
 * adds tap and remove detection on top of ItemIcon's touch handling. A down and up within 840 ms
 * while the desktop is not dragging plays a click sound, calls presenter.onClick and reports the
 * app click. While dragging, a down and an up both inside removeBtnClickArea call
 * presenter.onRemove. A tapStartTime of -1 means no tap is pending.
 */
package com.vivo.childrenmode.ui.view.icon

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.SoundEffectConstants
import com.vivo.childrenmode.bean.AppInfoBean
import com.vivo.childrenmode.bean.ItemInfoBean
import com.vivo.childrenmode.common.analytics.report.ReportManager
import com.vivo.childrenmode.ui.activity.MainActivity
import com.vivo.childrenmode.ui.fragment.ChildDesktopFragment
import com.vivo.childrenmode.ui.view.helper.FolderFactory
import com.vivo.childrenmode.util.LogUtil2

open class ShortcutIcon @JvmOverloads constructor(context: Context,attrs : AttributeSet? = null,
                                                  ) : ItemIcon(context, attrs) {
    companion object {
        private const val TAG = "CM.ShortcutIcon"
    }
    private var removeBtnPressed = false
    private var tapStartTime = -1L
    /**
     * This is read once at construction from the MainActivity context.
     */
    private val desktopFragment: ChildDesktopFragment? = (context as MainActivity).desktopFragment

    /**
     * Because this always returns true, ACTION_DOWN takes the remove branch only while the desktop
     * is dragging.
     */
    override fun handleTouch(event: MotionEvent?): Boolean {
        return true
    }

    override fun bindItemInfo(item : ItemInfoBean): Boolean {
        if (item is AppInfoBean) {
            setIcon(FolderFactory.createIcon(item))
        }
        return true
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val flag = super.onTouchEvent(event)
        val action = event.actionMasked
        if (null == desktopFragment) {
            return flag
        }
        val rect = removeBtnClickArea
        val x = event.x.toInt()
        val y = event.y.toInt()
        LogUtil2.e(TAG, "removeBtnClickArea: $rect, x: $x, y: $y")
        when (action) {
            MotionEvent.ACTION_DOWN -> {
                removeBtnPressed = false
                if (handleTouch(event) && !desktopFragment.isDragging()) {
                    tapStartTime = System.currentTimeMillis()
                } else if (desktopFragment.isDragging() && rect.contains(x, y)) {
                    removeBtnPressed = true
                }
            }
            MotionEvent.ACTION_UP -> {
                val tapTime = System.currentTimeMillis()
                // For a down at t=1000, an up at 1800 (800 ms) is a click, but an up at 1900 (900
                // ms) is not.
                if (tapStartTime != -1L && !desktopFragment.isDragging() && tapTime - tapStartTime <= 840L) {
                    playSoundEffect(SoundEffectConstants.CLICK)
                    mPresenter!!.onClick()
                    ReportManager.getInstance()
                        .onAppClicked(getPresenter()!!.itemInfo as AppInfoBean)
                } else {
                    // During a drag, pressing and lifting inside the remove area removes the item.
                    if (removeBtnPressed && desktopFragment.isDragging() && rect.contains(x, y)) {
                        mPresenter!!.onRemove()
                        removeBtnPressed = false
                    }
                }
                tapStartTime = -1L
            }
            // Cancel clears only the tap; removeBtnPressed is reset at the next ACTION_DOWN.
            MotionEvent.ACTION_CANCEL -> tapStartTime = -1L
        }
        return flag
    }

    open fun getChildCount(): Int {
        return 0
    }
}
