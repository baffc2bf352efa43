/*
 * Supplies the display strings for one time-limit option in settings, using mValue, isCustom and
 * isChecked inherited from SettingOptionBean and formatting through TimeUtils.
 */
package com.vivo.childrenmode.bean

import android.content.Context
import com.vivo.childrenmode.R
import com.vivo.childrenmode.util.TimeUtils

/**
 *Description: 时间设置bean
 */

class TimeSettingBean(value: Int, isCustom: Boolean): SettingOptionBean(value, isCustom) {

    override fun getOptionValueStr(context: Context?): String? {
        // Only a checked custom option shows its chosen time; every other case returns null.
        // Context must be non-null here.
        return if (isCustom && isChecked) {
            TimeUtils.formatTime(context!!, mValue)
        } else {
            null
        }
    }

    override fun getOptionNameStr(context: Context?): String? {
        return if (isCustom) {
            context!!.getString(R.string.option_custom)
        } else {
            // Int.MAX_VALUE marks the unlimited option.
            if (mValue == Int.MAX_VALUE) {
                context!!.getString(R.string.no_limit)
            } else {
                TimeUtils.formatTime(context!!, mValue)
            }
        }
    }
}
