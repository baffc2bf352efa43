/*
 * A checkable list row that shows an app's name, icon, daily available time and a check box. The
 * child views are found in onFinishInflate, so bindInfo and the setters need inflation to have
 * happened first, or the `!!` accesses throw. bindInfo copies the bean's selection into the
 * checked flag and shows the time row only for selected apps. If the limit is not editable, it
 * also blocks touches on that row. The Checkable methods and bindInfo share the checked flag.
 */
package com.vivo.childrenmode.ui.view

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.Checkable
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.vivo.childrenmode.R
import com.vivo.childrenmode.bean.AppInfoBean
import com.vivo.childrenmode.contract.ListContract
import com.vivo.childrenmode.util.LogUtil2

open class AppListItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0) : RelativeLayout(context, attrs, defStyleAttr, defStyleRes), Checkable {
    protected var nameView: TextView? = null
    protected var iconView: ImageView? = null
    protected var dividerView: View? = null
    protected var limitTimeView: TextView? = null
    /**
     * Callers can read it, but only this class and its subclasses can assign it.
     */
    var appInfo: AppInfoBean? = null
        protected set
    protected var mArrow: ImageView? = null
    /**
     * bindInfo and toggle change this flag without touching the check box. Only setChecked pushes
     * it to mCheckBox.
     */
    private var checked: Boolean = false
    protected var mCheckBox: CheckBox? = null
    protected var mPresenter: ListContract.AppListPresenter? = null
    private var timeLayout: View? = null

    // Consumes every touch so the time layout cannot be interacted with
    private class TouchBlocker : View.OnTouchListener {
        /**
         * It keeps no state, so every row can share this one listener.
         */
        companion object {
            val instance = TouchBlocker()
        }

        override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
            return true
        }
    }

    init {
        init()
    }

    private fun init() {
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        nameView = findViewById<TextView>(R.id.app_name)
        iconView = findViewById<ImageView>(R.id.app_icon)
        limitTimeView = findViewById<TextView>(R.id.app_limit_time)
        mCheckBox = findViewById<CheckBox>(R.id.app_check)
        mArrow = findViewById<ImageView>(R.id.arrow)
        timeLayout = findViewById<View>(R.id.time_layout)
        dividerView = findViewById<View>(R.id.list_divider)
    }

    fun setDividerVisible(visible: Boolean) {
        dividerView!!.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun bindInfo(info: AppInfoBean) {
        this.appInfo = info

        nameView!!.text = appInfo!!.appName
        // The check box is not updated here, so until setChecked is called it can show a different
        // state from isChecked.
        checked = info.isSelected
        LogUtil2.d(TAG, "bindInfo info is " + info.appName + " isChecked=" + checked)
        if (info.isSelected) {
            limitTimeView!!.text = info.getAvailableDurationDailyStr(context)
            // Setting the listener to null in the editable case removes any blocker left over from
            // an earlier bind of this row.
            if (appInfo!!.mIsLimitTimeEditable) {
                mArrow!!.visibility = View.VISIBLE
                timeLayout!!.setOnTouchListener(null)
            } else {
                // INVISIBLE keeps the arrow's space, so the time text keeps the same position
                // whether or not editing is allowed.
                mArrow!!.visibility = View.INVISIBLE
                timeLayout!!.setOnTouchListener(TouchBlocker.instance)
            }

            timeLayout!!.visibility = View.VISIBLE
        } else {
            timeLayout!!.visibility = View.GONE
        }

        // The tag is set even when the time row is hidden, so code that reads the time layout's
        // tag gets the bean bound last.
        timeLayout!!.tag = appInfo
    }

    fun setIconBitmap(bitmap: Bitmap?) {
        iconView!!.setImageBitmap(bitmap)
    }

    fun setPresenter(presenter: ListContract.AppListPresenter?) {
        this.mPresenter = presenter
    }

    override fun setChecked(checked: Boolean) {
        this.checked = checked
        mCheckBox!!.isChecked = this.checked
    }

    override fun isChecked(): Boolean {
        return checked
    }

    /**
     * Flips only the flag. The check box keeps its old state.
     */
    override fun toggle() {
        checked = !checked
    }

    companion object {
        private const val TAG = "CM.AppListItemView"
    }
}
