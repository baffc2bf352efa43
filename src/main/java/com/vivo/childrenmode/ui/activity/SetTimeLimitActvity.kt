/*
 * Builds the time-limit settings screen on top of SetBaseActivity, replacing the list's
 * description header and adding a footer row that opens AvailableAppListActivity. When the base
 * class asks for a custom option view, it inflates hour and minute fields and pre-fills them from
 * the presenter's custom option, which is held as a total number of minutes. An InputWatcher on
 * each field cleans the input and enables the dialog's positive button only for a nonzero
 * duration. On commit the fields are combined back into minutes and passed to
 * TimeLimitPresenter.commitOption, so commitCustomValue and getValueInput rely on createCustomView
 * having filled the shared field references first.
 */
package com.vivo.childrenmode.ui.activity

import android.app.AlertDialog
import android.content.Intent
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
import com.vivo.childrenmode.presenter.TimeLimitPresenter
import com.vivo.childrenmode.util.LogUtil2 as LogUtil

class SetTimeLimitActvity : SetBaseActivity<TimeLimitPresenter>() {

    private var hourView: EditText? = null
    private var minutesView: EditText? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // The presenter is installed before super.onCreate so it is already in place while the
        // base activity's creation runs.
        val presenter = TimeLimitPresenter(this, this)
        setPresenter(presenter)
        super.onCreate(savedInstanceState)
    }

    override fun initData(bundle: Bundle?) {
        super.initData(bundle)

        // The default description header is swapped for one carrying the time-limit text, and OS
        // version 9 or later gets its own split-text layout.
        mListView.removeHeaderView(mDescriptionHeader)
        var layoutInflater = LayoutInflater.from(this)
        var current= layoutInflater
            .inflate(if (DeviceUtils.getOsVersion() >= 9)
                R.layout.split_text_layout_osnine
            else R.layout.split_text_layout, null)
        (current.findViewById(R.id.split_text) as TextView).setText(
            R.string.time_limit_description)
        mListView.addHeaderView(current)

        var headerListTextLayout = LayoutInflater.from(this)
            .inflate(if (DeviceUtils.getOsVersion() >= 9)
                R.layout.split_text_layout_osnine
            else R.layout.split_text_layout, null)
        (headerListTextLayout.findViewById(R.id.split_text) as TextView).setText(
            R.string.time_limit_manage_app_des)


        // The footer's manage-apps row is hidden by default in the layout, so it is made visible
        // here before it gets its click handler.
        var mManagerAppsLayout=headerListTextLayout.findViewById<View>(R.id.mManagerAppsLayout)
        mManagerAppsLayout.setVisibility(View.VISIBLE)

        mManagerAppsLayout.setOnClickListener { startActivity(Intent(this, AvailableAppListActivity::class.java)) }
        mListView.addFooterView(headerListTextLayout)
        setTitle(R.string.time_limit_title)
    }

    override fun createCustomView(bean: SettingOptionBean?): View {
        val view = LayoutInflater.from(this).inflate(R.layout.set_custom_time_dlg_view, null)
        hourView = view.findViewById<View>(R.id.hour) as EditText
        minutesView = view.findViewById<View>(R.id.minutes) as EditText
        hourView!!.addTextChangedListener(InputWatcher(hourView!!))
        minutesView!!.addTextChangedListener(InputWatcher(minutesView!!))

        // The stored value is total minutes, e.g. 135 gives hour 2 and min 15.
        val curBean = presenter!!.getCustomOption()
        val hour = curBean.value / 60
        val min = curBean.value % 60
        // Int.MAX_VALUE marks no custom value yet, so the fields stay empty and OK is disabled;
        // the button lookup is posted so it runs after this method returns, once the hosting
        // dialog can be reached.
        if (curBean.value == Int.MAX_VALUE) {
            hourView!!.post {
                dialog?.getButton(AlertDialog.BUTTON_POSITIVE)?.isEnabled = false
            }
            return view
        }
        // A zero part is shown as an empty field, e.g. 60 minutes fills hour with "1" and leaves
        // minutes blank.
        hourView!!.setText(if (hour > 0) hour.toString() else "")
        minutesView!!.setText(if (min != 0) min.toString() else "")
        return view
    }

    override fun commitCustomValue(bean: SettingOptionBean?) {

        var hour = 0
        var minutes = 0
        try {
            // An empty field counts as 0, e.g. hour "1" and minutes "30" give 90; a non-numeric
            // entry is logged and nothing is committed.
            hour = if (hourView!!.length() > 0)
                Integer.valueOf(hourView!!.text.toString())
            else
                0
            minutes = if (minutesView!!.length() > 0)
                Integer.valueOf(minutesView!!.text.toString())
            else
                0
        } catch (e: NumberFormatException) {
            LogUtil.e(TAG, "input not a number!", e)
            return
        }

        bean?.tobeCommitValue = hour * 60 + minutes
        LogUtil.d(TAG, "customOption is $bean")
        presenter?.commitOption(bean!!)
    }

    /**
     * The minute field is the one handed back to the base class as its value input.
     */
    override fun getValueInput(): EditText {
        return minutesView!!
    }

    /**
     * One instance watches each field, and it compares inputView with minutesView to apply the
     * minute-only cap.
     */
    inner class InputWatcher(private val inputView: EditText) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

        }

        override fun afterTextChanged(s: Editable) {
            // Strip a leading zero
            if (s.length > 1 && s[0] == '0') {
                inputView.setText(s.toString().subSequence(1, s.length))
                inputView.setSelection(s.length - 1)
                return
            }
            // Minutes are capped at 59
            if (inputView === minutesView && s.length == 2 && minutesView!!.text.toString().toInt() > 59) {
                inputView.setText("59")
                inputView.setSelection(2)
                return
            }
            // Before the dialog exists there is no button to update, so only the cleanup above
            // applies.
            val dialog = dialog ?: return

            // An empty field counts as zero; OK is enabled when either part is nonzero, so 0 hours
            // with blank minutes disables it.
            val isHourZero = if (hourView!!.length() != 0) Integer.valueOf(hourView!!.text.toString()) == 0 else true
            val isMinutesZero = if (minutesView!!.length() != 0) Integer.valueOf(minutesView!!.text.toString()) == 0 else true
            val okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            okButton.isEnabled = !isHourZero || !isMinutesZero
        }
    }

    companion object {

        private const val TAG = "ChlidrenMode.SetTimeLimitActvity"
    }
}
