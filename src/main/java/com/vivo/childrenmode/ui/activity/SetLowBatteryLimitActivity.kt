/*
 * Sets the low battery threshold, in percent, on the shared settings list. Its custom dialog
 * prefills the current value and enables confirm only for a non-empty, non-zero entry.
 */
package com.vivo.childrenmode.ui.activity

import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.vivo.childrenmode.R
import com.vivo.childrenmode.bean.SettingOptionBean
import com.vivo.childrenmode.common.util.DeviceUtils
import com.vivo.childrenmode.presenter.SetLowBatteryLimitPresenter
import com.vivo.childrenmode.util.LogUtil2

class SetLowBatteryLimitActivity : SetBaseActivity<SetLowBatteryLimitPresenter>() {

    // view
    private var valueInput: EditText? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before super.onCreate because the base class calls loadOptions on it there.
        presenter = SetLowBatteryLimitPresenter(this, this)
        super.onCreate(savedInstanceState)
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        mDescriptionHeader.setText(R.string.low_battery_limit_description)
        setTitle(R.string.low_battery_limit_title)
    }

    override fun getValueInput(): EditText? {
        // Throws if called before createCustomView has built the field; the base class calls it
        // only from the delayed focus step, after the dialog view exists.
        return valueInput!!
    }

    override fun createCustomView(option: SettingOptionBean?): View {
        val view = LayoutInflater.from(this).inflate(R.layout.set_custom_common_dlg_view, null)
        valueInput = view.findViewById<View>(R.id.value) as EditText
        val label = view.findViewById<View>(R.id.lable) as TextView
        label.setText(R.string.unit_percent)
        val textWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable) {
                // Empty text or a value of zero disables confirm; for example, 0 disables it and
                // 15 enables it.
                val disable = if (valueInput!!.length() == 0) true else Integer.parseInt(s.toString()) == 0
                dialog?.getButton(DialogInterface.BUTTON_POSITIVE)?.setEnabled(!disable)
            }
        }
        valueInput!!.addTextChangedListener(textWatcher)
        val value = presenter!!.getCustomOption().value
        if (value > 0 && value < Int.MAX_VALUE) {
            valueInput!!.setText(Integer.toString(value))
        } else {
            // Deferred because the new dialog is stored and shown only after this view is
            // returned.
            valueInput!!.post { dialog?.getButton(DialogInterface.BUTTON_POSITIVE)?.setEnabled(false) }
        }

        // The bound passed here is 100, where the data screen passes 1000000.
        DeviceUtils.IoUtils.setInputLimit(valueInput, 100)
        return view
    }

    override fun commitCustomValue(option: SettingOptionBean?) {
        var value: Int
        try {
            // Empty input commits 0; a parse error is logged and the method returns without
            // staging anything.
            value = if (valueInput!!.length() > 0) Integer.parseInt(valueInput!!.getText().toString()) else 0
        } catch (e: NumberFormatException) {
            LogUtil2.e(TAG, "input not a number!", e)
            return
        }

        option?.tobeCommitValue = value
        presenter?.commitOption(option!!)
    }

    companion object {
        private const val TAG = "ChlidrenMode.SetLowBatteryLimitAcvitity"
    }
}
