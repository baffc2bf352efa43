/*
 * Shows the per-app time limit options for the package named by the "edit_app" intent extra, and
 * lets the user pick a preset or enter a custom hours-and-minutes limit in a dialog. The presenter
 * loads the data and calls back through showOptions, notifyOptionsChanged and showCustomDialog.
 * The list rows are built by OptionAdapter from the shared options list, and row clicks go back to
 * the presenter. The custom dialog stores its two input fields in fields of the activity, and
 * TimeInputWatcher edits those fields and switches the OK button on or off as the user types.
 */
package com.vivo.childrenmode.ui.activity

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.vivo.childrenmode.R
import com.vivo.childrenmode.contract.AppTimeLimitContract
import com.vivo.childrenmode.bean.AppInfoBean
import com.vivo.childrenmode.bean.SettingOptionBean
import com.vivo.childrenmode.common.util.DeviceUtils
import com.vivo.childrenmode.presenter.AppTimeLimitPresenter
import com.vivo.childrenmode.ui.view.SettingOptionItemView
import com.vivo.childrenmode.util.LogUtil2

open class SetAppTimeLimitActivity : BaseActivity<AppTimeLimitContract.Presenter>(),
         AppTimeLimitContract.View2 {

    /**
     * Protected, so subclasses can reach the list; it is created in initData and used as the
     * content view.
     */
    protected lateinit var listView:ListView
    private lateinit var optionAdapter:OptionAdapter
    private lateinit var headerView:TextView
    private lateinit var footerView:TextView
    /**
     * Read by OptionAdapter on every call, so replacing this reference and then notifying the
     * adapter is enough to refresh the rows.
     */
    protected var options = ArrayList<SettingOptionBean>()
    private var appInfo:AppInfoBean? = null
    /**
     * Both time inputs are assigned in createCustomView, and applyCustomTime and TimeInputWatcher
     * read them, so neither may run before a custom dialog view has been built.
     */
    private lateinit var hourView:EditText
    private lateinit var minutesView:EditText
    protected var customDialog:AlertDialog? = null

    override fun onCreate(savedInstanceState:Bundle?){
        // The presenter is assigned before super.onCreate runs, and the non-null asserts below
        // throw if it or the "edit_app" extra is missing.
        presenter = AppTimeLimitPresenter(this,this)
        super.onCreate(savedInstanceState)
        val pkgName = intent.getStringExtra("edit_app")
        presenter!!.loadAppTimeLimit(pkgName!!)
    }

    override fun initData(savedInstanceState:Bundle?){

        listView = ListView(this@SetAppTimeLimitActivity)
        listView.setDivider(null)
        listView.setDividerHeight(0)

        if (DeviceUtils.getOsVersion() >= 9) {
           listView.setBackgroundColor(resources.getColor(R.color.settings_item_bg_color_osnine))
        } else {
            listView.setBackgroundColor(resources.getColor(R.color.settings_bg_color))
        }

        footerView = LayoutInflater.from(this).inflate(R.layout.list_footer_description,null) as TextView
        headerView = LayoutInflater.from(this).inflate(R.layout.list_header_description,null) as TextView
        footerView.setText(R.string.app_time_limit_tips_footer)
        headerView.setText(R.string.app_time_limit_tips_header)
        // The header and footer are added as non-selectable views, so list positions are shifted
        // by one for the header.
        listView.addHeaderView(headerView,null,false)
        listView.addFooterView(footerView,null,false)
        optionAdapter = OptionAdapter()
        listView.adapter = optionAdapter
        listView.onItemClickListener = object: AdapterView.OnItemClickListener{
            override fun onItemClick(parent:AdapterView<*>?,view:View?,position:Int,id:Long){
                // getItemAtPosition goes through the header-wrapping adapter, so the header offset
                // is handled; indexing options directly with position would be off by one.
                presenter!!.onOptionSelected(listView.getItemAtPosition(position) as SettingOptionBean)
            }
        }
        setContentView(listView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT))
    }

    override fun notifyOptionsChanged() {
        optionAdapter.notifyDataSetChanged()
    }

    override fun showCustomDialog(customOption: SettingOptionBean) {
        val builder = AlertDialog.Builder(this@SetAppTimeLimitActivity,R.style.DialogStyle)
        builder.setTitle(R.string.option_custom)
                .setView(createCustomView(customOption))
                .setPositiveButton(android.R.string.ok, object: DialogInterface.OnClickListener{
                    override fun onClick(dialog:DialogInterface?, which:Int) {
                        applyCustomTime(customOption)
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
        // The dialog is kept in a field so that the deferred callback in createCustomView and
        // TimeInputWatcher can reach its OK button.
        customDialog = builder.create()
        customDialog!!.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        customDialog!!.show()
        // AlertDialog buttons only exist after show(), so the button colours are set after that
        // call.
        customDialog!!.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(resources.getColor(R.color.childremode_theme_color))
        customDialog!!.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(resources.getColor(R.color.childremode_theme_color))
    }

    /**
     * Fills the fields from the presenter's custom option, whose value is in minutes. For example,
     * 90 gives an hour field of "1" and a minute field of "30". Zero parts are left blank.
     */
    protected fun createCustomView(bean:SettingOptionBean): View{
        val view = LayoutInflater.from(this).inflate(R.layout.set_custom_time_dlg_view,null)
        val description = view.findViewById<TextView>(R.id.description)
        description.setText(R.string.settings_app_time_limit_dlg_description)
        hourView = view.findViewById<EditText>(R.id.hour)
        minutesView = view.findViewById<EditText>(R.id.minutes)
        hourView.addTextChangedListener(TimeInputWatcher(hourView))
        minutesView.addTextChangedListener(TimeInputWatcher(minutesView))
        val value = presenter!!.getCustomOption()
        val hour = value.value/60
        val minute = value.value%60
        // Integer.MAX_VALUE is treated as "no custom value", so both fields stay empty.
        if (value.value != Integer.MAX_VALUE) {
            hourView.setText(if (hour > 0) hour.toString() else "")
            minutesView.setText(if (minute != 0) minute.toString() else "")
        } else {
            // no time set yet: keep the OK button disabled once the dialog is shown
            hourView.post {
                if (customDialog != null) {
                    customDialog!!.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled = false
                }
            }
        }

        minutesView.requestFocus()

        return view
    }

    /**
     * Empty fields count as zero, so hours "2" with blank minutes commits 120 minutes. If either
     * field does not parse, the error is logged and nothing is committed.
     */
    private fun applyCustomTime(bean: SettingOptionBean) {
        var hour = 0
        var minute = 0
        try{
            if (hourView.length() > 0) {
                hour = hourView.getText().toString().toInt()
            }
            if (minutesView.length() > 0) {
                minute = minutesView.getText().toString().toInt()
            }
        } catch (nfe:NumberFormatException) {
            LogUtil2.e("ChildrenMode.SetAppTimeLimitActivity", "input not a number!", nfe)
            return
        }

        bean.tobeCommitValue = hour*60 + minute
        presenter!!.commitOption(bean)
    }

    /**
     * Also sets the window title to the app's name before refreshing the rows.
     */
    override fun showOptions(options:ArrayList<SettingOptionBean>,info:AppInfoBean){
        this.options = options
        appInfo = info
        setTitle(info.appName)
        optionAdapter.notifyDataSetChanged()
    }

    inner class OptionAdapter:BaseAdapter(){

        override fun getItem(position:Int): Any{
            return getOption(position)
        }

        override fun getItemId(position:Int):Long{
            // Every row reports id 0, so callers have to rely on position or getItemAtPosition
            // rather than ids.
            return 0
        }

        override fun getCount(): Int{
            return options.size
        }

        /**
         * A recycled convertView is reused as is, and a new row is inflated only when there is
         * none. The layout depends on the OS version, and on versions below 9 the divider is
         * hidden on the first row only.
         */
        override fun getView(position:Int,convertView:View?,parent:ViewGroup): View{
            var view = convertView
            var layoutResId = R.layout.setting_option_item
            if (DeviceUtils.getOsVersion() >= 9) {
               layoutResId = R.layout.setting_option_item_osnine
            }

            if (view == null){
                view = LayoutInflater.from(this@SetAppTimeLimitActivity)
                        .inflate(layoutResId,parent,false) as SettingOptionItemView
            }

            if (DeviceUtils.getOsVersion() < 9) {
                 (view as SettingOptionItemView).setDividerVisible(position != 0)
            }

            (view as SettingOptionItemView).bind(getOption(position))
            return view
        }

        fun getOption(position:Int): SettingOptionBean{
            return options[position]
        }
    }

    inner class TimeInputWatcher(mView:EditText): TextWatcher {
        private var editText:EditText = mView

        /**
         * Calling setText inside this method fires the watcher again with the new text. Each
         * correcting branch therefore returns at once, and the re-entered call then runs the
         * remaining checks on the corrected value.
         */
        override fun afterTextChanged(s:Editable) {
            val len = s.length
            // Strips one leading zero per pass, so "05" becomes "5", with the cursor placed at the
            // end.
            if (len > 1 && s.get(0) == '0') {
                editText.setText(s.toString().subSequence(1, s.length))
                editText.setSelection(s.length - 1)
                return
            }

            // Only a two-character entry is clamped: minutes "75" becomes "59" and hours "30"
            // becomes "23".
            if (editText === minutesView && s.length == 2) {
                val minutes = minutesView.text.toString().toInt()
                if (minutes > 59) {
                    editText.setText("59")
                    editText.setSelection(2)
                    return
                }
            }
            if (editText === hourView && s.length == 2) {
                val hour = hourView.text.toString().toInt()
                if (hour > 23) {
                    editText.setText("23")
                    editText.setSelection(2)
                    return
                }
            }
            if (customDialog != null) {
                // OK is only enabled when hours or minutes is non-zero
                val hourEmpty = hourView.length() == 0 || hourView.text.toString().toInt() == 0
                val minuteEmpty = minutesView.length() == 0 || minutesView.text.toString().toInt() == 0
                customDialog!!.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled = !hourEmpty || !minuteEmpty
            }
        }

        override fun beforeTextChanged(s:CharSequence,start:Int,count:Int,after:Int) {
        }

        override fun onTextChanged(s:CharSequence,start:Int,before:Int,count:Int) {
        }

    }

    companion object
}
