/*
 * Gives display strings for a mobile data limit option in megabytes, with special names for
 * unlimited and zero.
 */
package com.vivo.childrenmode.bean

import android.content.Context

import com.vivo.childrenmode.R
import com.vivo.childrenmode.common.util.DeviceUtils

class DataFlowSettingBean(value: Int, isCustom: Boolean) : SettingOptionBean(value, isCustom) {
    /**
     * Only a checked custom option shows its value, for example 500 formatted with the MB unit;
     * otherwise null.
     */
    override fun getOptionValueStr(context: Context?): String? {
        var res: String? = null
        if (isCustom && isChecked) {
            res = DeviceUtils.format(mValue, context!!.getString(R.string.unit_mb))
        }
        return res
    }

    /**
     * context must be non-null; a custom option keeps its custom label whatever its value.
     */
    override fun getOptionNameStr(context: Context?): String? {
        if (isCustom)
            return context!!.getString(R.string.option_custom)
        else if (mValue == Int.MAX_VALUE)
            return context!!.getString(R.string.no_limit)
        else if (mValue == 0) {
            return context!!.getString(R.string.no_data_network)
        }

        return DeviceUtils.format(mValue, context!!.getString(R.string.unit_mb))
    }
}
