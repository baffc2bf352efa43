/*
 * One row of a settings option list. After inflation it caches its child views, and bind then
 * copies a SettingOptionBean's name, value and checked state into them. onFinishInflate must run
 * before bind or setDividerVisible, because both force-unwrap the cached views.
 */
package com.vivo.childrenmode.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.vivo.childrenmode.R
import com.vivo.childrenmode.bean.SettingOptionBean
import com.vivo.childrenmode.common.util.DeviceUtils

class SettingOptionItemView @JvmOverloads constructor(
    context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0
) :
    RelativeLayout(context, attrs, defStyleAttr, defStyleRes) {
    var mOptionNameTV: TextView? = null
    var mOptionValueTV: TextView? = null
    var mCheckedView: View? = null
    private var dividerView: View? = null

    //数据绑定
    var mData: SettingOptionBean? = null
    /**
     * A null bean throws on the first unwrap, after mData has already been set to null.
     */
    fun bind(bean: SettingOptionBean?) {
        mData = bean
        mOptionNameTV!!.text = mData!!.getOptionNameStr(context)
        mOptionValueTV!!.text = mData!!.getOptionValueStr(context)
        // On ROM version 9 or higher the check mark is a background drawable that swaps between
        // the selected and unselected images. On older ROMs the same view is simply shown or
        // hidden.
        if (DeviceUtils.getRomVersion() >= 9) {
            mCheckedView!!.background = resources.getDrawable(
                if (mData!!.isChecked) R.drawable.ic_radiobutton_selected else R.drawable.ic_no_selected
            )
        } else {
            mCheckedView!!.visibility = if (mData!!.isChecked) VISIBLE else GONE
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        mOptionNameTV = findViewById<View>(R.id.option_name) as TextView
        mOptionValueTV = findViewById<View>(R.id.option_value) as TextView
        mCheckedView = findViewById(R.id.option_check)
        dividerView = findViewById(R.id.list_divider)
    }

    fun setDividerVisible(seen: Boolean) {
        dividerView!!.visibility = if (seen) VISIBLE else GONE
    }
}
