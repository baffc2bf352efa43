/*
 * Battery threshold option: a custom option shows its percentage value only while checked, and its
 * name comes from a string resource; Int.MAX_VALUE is named as no limit, and any other value is
 * shown as a percentage. The context is dereferenced with !! only in the two resource branches.
 */
package com.vivo.childrenmode.bean

import android.content.Context
import com.vivo.childrenmode.R
import com.vivo.childrenmode.common.util.DeviceUtils

class BatterySettingBean(value: Int, isCustom: Boolean) : SettingOptionBean(value, isCustom) {

    override fun getOptionValueStr(context: Context?): String? {
        return if (isCustom && isChecked) {
            DeviceUtils.IoUtils.formatValue(mValue, "%")
        } else null
    }

    override fun getOptionNameStr(context: Context?): String? {
        return if (isCustom) {
            context!!.getString(R.string.option_custom)
        } else if (mValue == Int.MAX_VALUE) {
            context!!.getString(R.string.no_limit)
        } else {
            DeviceUtils.IoUtils.formatValue(mValue, "%")
        }
    }
}
