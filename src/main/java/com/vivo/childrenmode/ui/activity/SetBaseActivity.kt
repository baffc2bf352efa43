/*
 * Shows a list of setting options under a description header, passes row taps to the presenter,
 * and opens a numeric custom-value dialog whose view, input field and commit step come from
 * subclasses. The presenter is asked to load options in onCreate and later hands them back through
 * showOptions, which swaps the list the inner adapter reads. The dialog is kept in a field so
 * subclass text watchers can toggle its confirm button. Shortly after the dialog appears, the
 * input is focused and the keyboard is shown.
 */
package com.vivo.childrenmode.ui.activity

import android.widget.setHoldingModeEnabled
import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.BaseAdapter
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.vivo.childrenmode.R
import com.vivo.childrenmode.bean.SettingOptionBean
import com.vivo.childrenmode.common.util.DeviceUtils
import com.vivo.childrenmode.contract.SettingContract
import com.vivo.childrenmode.ui.view.SettingOptionItemView
import com.vivo.childrenmode.ui.view.helper.InputMethodUtils

abstract class SetBaseActivity<TP : SettingContract.Presenter> : BaseActivity<SettingContract.Presenter>(), SettingContract.View2 {
    // UI
    protected lateinit var mListView: ListView
    /**
     * Holds the latest custom-value dialog and stays null until showCustomDialog first runs;
     * subclasses read it to enable or disable the positive button.
     */
    protected var dialog: AlertDialog? = null
    // data
    protected var mOptions: ArrayList<SettingOptionBean> = ArrayList()
    // Widget
    private val adapter = OptionAdapter()
    // view

    protected lateinit var mDescriptionHeader: TextView

    protected inner class OptionAdapter : BaseAdapter() {

        override fun getCount(): Int {
            return mOptions.size
        }

        override fun getItemId(position: Int): Long {
            return 0
        }

        override fun getItem(position: Int): Any {
            return getOption(position)
        }

        fun getOption(position: Int): SettingOptionBean {
            return mOptions[position]
        }

        /**
         * Chooses the OS 9 or older row layout from the ROM version and reuses convertView when
         * one is given. On OS 9 it sets a selector background; on older versions it hides the
         * divider on the first row only, so position 0 has no divider and position 1 shows one.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val isOsNine = DeviceUtils.IoUtils.romVersion() >= 9
            val layoutId: Int
            if (isOsNine) {
                layoutId = R.layout.setting_option_item_osnine
            } else {
                layoutId = R.layout.setting_option_item
            }
            var view: SettingOptionItemView? = convertView as SettingOptionItemView?
            if (view == null) {
                view = LayoutInflater.from(this@SetBaseActivity).inflate(layoutId, parent, false) as SettingOptionItemView
            }
            if (DeviceUtils.IoUtils.romVersion() >= 9) {
                view.setBackground(resources.getDrawable(R.drawable.bg_list_item_selector_osnine))
            } else {
                view.setDividerVisible(position != 0)
            }
            val option = getOption(position)
            view.bind(option)
            return view
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Subclasses must assign presenter before calling super.onCreate, because the !! here
        // throws otherwise.
        presenter!!.loadOptions()
    }

    override fun initData(savedInstanceState: Bundle?) {
        setContentView(R.layout.set_base_activity)
        mListView = findViewById<ListView>(R.id.set_base_listview)

        val isOsNine = DeviceUtils.IoUtils.romVersion() >= 9
        val inflater = LayoutInflater.from(this)
        val header = inflater.inflate(R.layout.list_header_description, null) as TextView
        mDescriptionHeader = header
        // The header is added as non-selectable with null data, so a tap on it makes
        // getItemAtPosition return null and the click listener below ignores it.
        mListView.addHeaderView(header, null, false)
        mListView.setHoldingModeEnabled(false)
        if (isOsNine) {
            mListView.setBackgroundColor(resources.getColor(R.color.settings_item_bg_color_osnine))
        } else {
            mListView.setBackgroundColor(resources.getColor(R.color.settings_bg_color))
        }
        mListView.setAdapter(adapter)
        mListView.setDivider(null)
        mListView.setDividerHeight(0)
        mListView.setOnItemClickListener { parent, view, position, id ->
            val `object` = mListView.getItemAtPosition(position)
            if (`object` != null) {
                presenter!!.onOptionClick(`object` as SettingOptionBean)
            }
        }

    }

    override fun showOptions(options: ArrayList<SettingOptionBean>) {
        this.mOptions = options
        adapter.notifyDataSetChanged()
    }

    override fun refreshOptions() {
        adapter.notifyDataSetChanged()
    }

    override fun showCustomDialog(customOption: SettingOptionBean) {
        val builder = AlertDialog.Builder(this, R.style.DialogStyle)
        builder.setTitle(R.string.option_custom).setView(createCustomView(customOption))
                .setPositiveButton(android.R.string.ok) { dialog, which -> commitCustomValue(customOption) }
                .setNegativeButton(android.R.string.cancel, null)
        val alert = builder.create()
        dialog = alert
        alert.getWindow()?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        alert.show()
        // getButton returns the buttons only after show(), so the recoloring has to come after it.
        val btn_cancel = alert.getButton(DialogInterface.BUTTON_NEGATIVE)
        btn_cancel.setTextColor(resources.getColor(R.color.childremode_theme_color))
        val btn_confirm = alert.getButton(DialogInterface.BUTTON_POSITIVE)
        btn_confirm.setTextColor(resources.getColor(R.color.childremode_theme_color))

        // After 100 ms the subclass input gets focus and the keyboard is requested, unless the
        // activity is finishing or destroyed by then.
        Handler().postDelayed({
            if (!isFinishing && !isDestroyed()) {
                val valueInput = getValueInput()
                valueInput?.requestFocus()
                val imm = InputMethodUtils.getInputMethodManager()!!
                imm.showSoftInput(valueInput, 0)
            }
        }, 100)

    }

    /**
     * Runs while the builder is being set up, before the new dialog is created and stored in
     * dialog, so any button change made here has to be deferred.
     */
    protected abstract fun createCustomView(option: SettingOptionBean?): View

    protected abstract fun commitCustomValue(option: SettingOptionBean?)

    protected abstract fun getValueInput(): EditText?

}
