package com.vivo.childrenmode.contract

import com.vivo.childrenmode.bean.AppInfoBean
import com.vivo.childrenmode.bean.SettingOptionBean

/**
 * One app's daily time (SetAppTimeLimitActivity): preset values and a custom one.
 */
interface AppTimeLimitContract {

    interface Presenter : BasePresenter {
        /** Shows the options of the app [pkgName], its daily time checked. */
        fun loadAppTimeLimit(pkgName: String)

        fun onOptionSelected(option: SettingOptionBean)

        fun getCustomOption(): SettingOptionBean

        /** Stores the custom value the dialog set into [option]'s tobeCommitValue. */
        fun commitOption(option: SettingOptionBean)
    }

    interface View2 : BaseView<Presenter> {
        fun showOptions(options: ArrayList<SettingOptionBean>, info: AppInfoBean)

        fun notifyOptionsChanged()

        fun showCustomDialog(customOption: SettingOptionBean)
    }

    interface Model {
        fun getAppInfo(pkgName: String?): AppInfoBean

        fun setAppTimeLimit(info: AppInfoBean)
    }
}
