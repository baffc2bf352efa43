package com.vivo.childrenmode.contract

import com.vivo.childrenmode.bean.SettingOptionBean
import com.vivo.childrenmode.bean.SettingsBean

/**
 * A limit screen (SetBaseActivity): a list of preset values and one custom value for one setting.
 */
interface SettingContract {

    interface Presenter : BasePresenter {
        /** Builds the options, the stored value checked, and shows them. */
        fun loadOptions()

        /** A preset is stored at once; the custom option asks for its value first. */
        fun onOptionClick(option: SettingOptionBean)

        fun getCustomOption(): SettingOptionBean

        /** Stores the custom value the dialog set into [option]'s tobeCommitValue. */
        fun commitOption(option: SettingOptionBean)
    }

    interface View2 : BaseView<Presenter> {
        fun showOptions(options: ArrayList<SettingOptionBean>)

        fun refreshOptions()

        fun showCustomDialog(customOption: SettingOptionBean)
    }

    interface Model {
        fun getSettings(): SettingsBean

        fun getSettingsValue(key: String): Int

        fun setSettingsValue(key: String, value: Int)

        fun setSettingsValue(key: String, value: String)
    }
}
