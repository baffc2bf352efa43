/*
 * Sets the monthly mobile data limit on the shared settings list, using a custom dialog in MB
 * whose confirm button is enabled only for a non-empty, non-zero entry. On creation it builds its
 * presenter and records whether it was opened from a shortcut. If the stored data network flag is
 * off, a finite positive limit is set and airplane mode is off, it offers a dialog that turns data
 * monitoring back on. It also marks the limit as set by the user and sends a local refresh
 * broadcast each time it starts.
 */
package com.vivo.childrenmode.ui.activity

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.telephony.FtTelephony
import android.telephony.FtTelephonyAdapter
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.vivo.childrenmode.R
import com.vivo.childrenmode.bean.SettingOptionBean
import com.vivo.childrenmode.common.util.DeviceUtils
import com.vivo.childrenmode.manager.ConnectionManager
import com.vivo.childrenmode.manager.SettingsManager
import com.vivo.childrenmode.model.PreferenceModel
import com.vivo.childrenmode.presenter.SetDataUsageLimitPresenter
import com.vivo.childrenmode.util.LogUtil2

/**
 * Lets the user choose a limit for mobile data usage.
 */
class SetDataUsageLimitActivity : SetBaseActivity<SetDataUsageLimitPresenter>() {

    // data
    private var telephony: FtTelephony? = null

    private var valueInput: EditText? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // This must be set before super.onCreate, which asks the presenter to load options. A
        // missing start_from extra defaults to FROM_INVALID, so only FROM_SHORTCUT marks a
        // shortcut start.
        presenter = SetDataUsageLimitPresenter(this, this)

        (presenter as SetDataUsageLimitPresenter).setStartFromShortcut(intent.getIntExtra(KEY_START_FROM, FROM_INVALID) == FROM_SHORTCUT)
        super.onCreate(savedInstanceState)

        // The custom option's value is the current monthly limit; the check below treats only 0 <
        // value < Int.MAX_VALUE as a set limit.
        val monthLimit = presenter?.getCustomOption()?.value!!
        this.telephony = FtTelephonyAdapter.getFtTelephony(this.getApplicationContext())

        // A missing airplane-mode setting reads as -1, which counts as not being in airplane mode.
        val isAirPhone = Settings.Global.getInt(getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, -1) == 1
        LogUtil2.i(TAG, "isAirPhone=$isAirPhone")
        // For example, a 500 MB limit with the data network flag off and airplane mode off shows
        // the recovery dialog; a limit of 0 or airplane mode on skips it.
        if (!PreferenceModel.getInstance().getDataNetWorkEnable() && monthLimit > 0 && monthLimit < Int.MAX_VALUE && !isAirPhone) {
            showLimitExceededDialog()
        }
        //Mark has set data usage by user
        PreferenceModel.getInstance().setBooleanValue("has_set_data_flow_by_user", true)

    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        mDescriptionHeader.setText(R.string.data_flow_limit_description)
        setTitle(R.string.data_flow_limit_title)
    }

    override fun getValueInput(): EditText {
        return valueInput!!
    }

    override fun createCustomView(option: SettingOptionBean?): View {
        val view = LayoutInflater.from(this).inflate(R.layout.set_custom_common_dlg_view, null)
        valueInput = view.findViewById<View>(R.id.value) as EditText
        val label = view.findViewById<View>(R.id.lable) as TextView
        label.setText(R.string.unit_mb)
        val textWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable) {
                // Empty input, or any text that parses to zero such as 0 or 000, disables confirm;
                // 250 enables it.
                val disable = if (valueInput!!.length() == 0) true else Integer.parseInt(s.toString()) == 0
                dialog?.getButton(DialogInterface.BUTTON_POSITIVE)?.setEnabled(!disable)
            }
        }
        valueInput!!.addTextChangedListener(textWatcher)
        val value = presenter!!.getCustomOption().value
        if (value > 0 && value < Int.MAX_VALUE) {
            valueInput!!.setText(Integer.toString(value))
        } else {
            // With no prefilled value, confirm starts disabled. This is posted because the new
            // dialog and its buttons exist only after showCustomDialog creates and shows it.
            valueInput!!.post { dialog?.getButton(DialogInterface.BUTTON_POSITIVE)?.setEnabled(false) }
        }
        DeviceUtils.IoUtils.setInputLimit(valueInput, 1000000)
        return view
    }

    override fun commitCustomValue(option: SettingOptionBean?) {
        var value: Int
        try {
            // Empty input commits 0; a parse failure is logged and nothing is committed.
            value = if (valueInput!!.length() > 0) Integer.parseInt(valueInput!!.getText().toString()) else 0
        } catch (e: NumberFormatException) {
            LogUtil2.e(TAG, "input not a number!", e)
            return
        }

        // The value is staged on the option, and the presenter's commitOption applies it.
        option?.tobeCommitValue = value
        presenter?.commitOption(option!!)
    }

    /**
     * Formats the stored limit into the message. The recovery button re-enables monitoring in
     * settings, preferences and the connection manager before telling the presenter; cancel only
     * dismisses.
     */
    private fun showLimitExceededDialog() {
        val usage = resources.getString(R.string.data_usage_limit_content)
        val monthLimit = presenter?.getCustomOption()?.value

        val content = String.format(usage, monthLimit)
        val builder = AlertDialog.Builder(this, R.style.DialogStyle)
        builder.setTitle(resources.getString(R.string.data_usage_limit_title)).setMessage(content)
                .setPositiveButton(resources.getString(R.string.data_usage_limit_recovery)) { _, _ ->
                    LogUtil2.d(TAG, "onclick StartMonitor")
                    SettingsManager.instance.setDataMonitorEnabled(true)
                    PreferenceModel.getInstance().setDataNetWorkEnable(true)
                    ConnectionManager.instance.startMonitor()
                    ConnectionManager.instance.setMonitorEnabled(true)
                    (presenter as SetDataUsageLimitPresenter).onDataNetworkRecovered()
                }
                .setNegativeButton(resources.getString(R.string.data_usage_limit_cancel)) { _, _ -> }.create().show()
    }

    override fun onStart() {
        super.onStart()
        // This is sent on every start, not just the first, so local receivers refresh each time
        // the screen becomes visible.
        LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("refresh_knowledge_content_from_data_setting"))
    }

    companion object {
        private const val TAG = "ChlidrenMode.SetDataUsageLimitAcvitity"

        /**
         * Intent extra key read in onCreate; FROM_SHORTCUT is the only value that marks a shortcut
         * launch.
         */
        const val KEY_START_FROM = "start_from"
        const val FROM_INVALID = 0
        const val FROM_SHORTCUT = 1
    }
}
