/*
 * A list row for picking online apps, showing an icon, a name, a check box and an optional
 * divider. The child views are found in onFinishInflate, and every setter dereferences them with
 * !!, so the row must come from an inflated layout before bindInfo, setChecked and the other
 * setters are called. The checked flag is the Checkable state; bindInfo copies it from the app's
 * isOnlineAppSelected. Only setChecked also pushes it to the visible CheckBox.
 */
package com.vivo.childrenmode.ui.activity.view

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.View
import android.widget.CheckBox
import android.widget.Checkable
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.vivo.childrenmode.R
import com.vivo.childrenmode.bean.AppInfoBean
import com.vivo.childrenmode.contract.OnlineAppListContract
import com.vivo.childrenmode.util.LogUtil2

class OnlineAppListItemView @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0)
    : RelativeLayout(context, attrs, defStyleAttr, defStyleRes), Checkable {

    protected var mItemDivider: View? = null
    protected var mIconIv: ImageView? = null
    protected var mNameTv: TextView? = null
    protected var mCheckBox: CheckBox? = null
    var appInfo: AppInfoBean? = null
        protected set

    protected var mPresenter: OnlineAppListContract.Presenter? = null
    /**
     * Held apart from mCheckBox. bindInfo and toggle change only this field, so the box shows the
     * state only after setChecked.
     */
    private var checked = false

    init {
        init()
    }

    private fun init() {

    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // A missing id gives null, and the cast to a non-null TextView then throws, so the layout
        // must contain all three ids.
        mNameTv = findViewById<View>(R.id.app_name) as TextView
        mIconIv = findViewById<View>(R.id.app_icon) as ImageView
        mCheckBox = findViewById<View>(R.id.app_check) as CheckBox
        mItemDivider = findViewById(R.id.list_divider)
    }

    fun setDividerVisible(visible: Boolean) {
        mItemDivider!!.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun bindInfo(item: AppInfoBean) {
        appInfo = item
        mNameTv!!.text = item.appName
        // The icon is not set here; callers supply it through setIconBitmap.
        checked = item.isOnlineAppSelected
        LogUtil2.d("CM.OnlineAppListItemView", "bindInfo info is " + item.appName + " isChecked=" + checked)
    }

    fun setIconBitmap(bitmap: Bitmap?) {
        mIconIv!!.setImageBitmap(bitmap)
    }

    fun setPresenter(presenter: OnlineAppListContract.Presenter?) {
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
     * Unlike setChecked, this flips only the field and leaves the CheckBox as it was.
     */
    override fun toggle() {
        checked = !checked
    }
}
