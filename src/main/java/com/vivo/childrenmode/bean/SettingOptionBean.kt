/*
 * Base for a setting option whose integer value only custom options may change. Assigning value
 * updates both mValue and the pending tobeCommitValue, while commitCustomValue applies a pending
 * value that was set on its own. Subclasses supply the display strings.
 */
package com.vivo.childrenmode.bean

import android.content.Context

abstract class SettingOptionBean(mValue: Int, isCustom: Boolean) {

    var isChecked: Boolean = false

    /**
     * 待提交的自定义数值
     */
    var tobeCommitValue: Int = 0

    /**
     * 选项的数值
     */
    protected var mValue: Int = mValue
    var value:Int
        get() {
            return mValue
        }
        set(mValue) {
            // Non-custom options ignore the assignment and keep their constructor value.
            if (isCustom) {
                this.mValue = mValue
                tobeCommitValue = this.mValue
            }
        }
    /**
     * 是否可以自定义数值
     */
    var isCustom:Boolean = isCustom
        protected set

    abstract fun getOptionValueStr(context: Context?): String?

    abstract fun getOptionNameStr(context: Context?): String?

    override fun toString(): String {
        return "mValue is $mValue checked is $isChecked mTobeCommitValue is $tobeCommitValue"
    }

    /**
     * 提交自定义数值
     */
    fun commitCustomValue() {
        // Uses the same custom-only guard as the value setter.
        if (isCustom) {
            mValue = tobeCommitValue
        }
    }

    companion object {
        /**
         * 时长：不限制
         */
        const val OPTION_NOLIMIT = Int.MAX_VALUE
    }
}
