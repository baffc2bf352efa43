package com.vivo.childrenmode.presenter

import android.content.Context
import com.vivo.childrenmode.bean.SettingOptionBean
import com.vivo.childrenmode.contract.SettingContract
import com.vivo.childrenmode.model.SettingsModel

/**
 * The limit screens' presenter: the preset values of one setting ([key]) and a custom one, the
 * stored value checked. A preset is stored when tapped; the custom option is stored when its
 * dialog is confirmed. A stored value that no preset has is the custom option's.
 */
abstract class SettingOptionPresenter(context: Context, protected val view: SettingContract.View2,
        private val key: String) : SettingContract.Presenter {
    protected val model = SettingsModel(context)
    private val options = ArrayList<SettingOptionBean>()
    private lateinit var customOption: SettingOptionBean

    /** The preset values, in list order. */
    protected abstract val presets: IntArray

    protected abstract fun createOption(value: Int, isCustom: Boolean): SettingOptionBean

    override fun loadOptions() {
        val current = model.getSettingsValue(key)
        options.clear()
        for (value in presets) {
            options.add(createOption(value, false))
        }
        // Without a custom value the option holds "no value" (Int.MAX_VALUE): its dialog starts empty.
        customOption = createOption(if (current in presets) Int.MAX_VALUE else current, true)
        options.add(customOption)
        options.first { it.value == current }.isChecked = true
        view.showOptions(options)
    }

    override fun onOptionClick(option: SettingOptionBean) {
        if (option.isCustom) {
            view.showCustomDialog(option)
        } else {
            save(option)
        }
    }

    override fun getCustomOption(): SettingOptionBean = customOption

    override fun commitOption(option: SettingOptionBean) {
        option.commitCustomValue()
        save(option)
    }

    protected open fun save(option: SettingOptionBean) {
        model.setSettingsValue(key, option.value)
        for (item in options) {
            item.isChecked = item === option
        }
        view.refreshOptions()
    }
}
