/*
 * Shows a tips dialog saying the network is needed and reports how it was closed. initView adds a
 * neutral button that records "6". On phones, it also builds a message whose copies of
 * network_text_2 are clickable links; a link records "5", dismisses the dialog and, through
 * RouterHelper.checkAndRun, opens the license activity. Every dismissal, whether by button, link,
 * back or outside touch, reports result with mTriggerValue, so result stays "0" unless the button
 * or a link set it.
 */
package com.vivo.childrenmode.app_baselib.ui.view

import android.app.Activity
import android.content.DialogInterface
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.vivo.childrenmode.app_baselib.R
import com.vivo.childrenmode.util.LogUtil2 as AppLogger
import com.vivo.childrenmode.common.util.DeviceUtils
import com.vivo.childrenmode.app_baselib.util.LicenseTextUtils
import common.DataReporter
import dialog.BaseDialog
import router.RouterHelper
import java.util.regex.Pattern

class NetWorkDialog(
    private val mActivity: Activity,
    theme: Int,
    private val mTriggerValue: String,
    private val triggerType: Int
) : BaseDialog(mActivity) {
    /**
     * Initializers run in declaration order, so result becomes "0" after initView; this works only
     * because initView's listeners write result later, when clicked.
     */
    init {
        initView()
        setCanceledOnTouchOutside(true)
        setCancelable(true)
    }

    private var result = "0"


    /**
     * Puts a backslash before each regex metacharacter so the text is matched literally; for
     * example, "a.b(c)" becomes "a\.b\(c\)". Backslash comes first in the list, so backslashes
     * added for later characters are not escaped again.
     */
    private fun escapeRegex(string: String): String {
        // 需要转义的字符集合
        val specialChars = arrayOf("\\", "$", "(", ")", "*", "+", ".", "[", "]", "?", "^", "{", "}", "|")

        var escapedString = string
        for (char in specialChars) {
            if (escapedString.contains(char)) {
                escapedString = escapedString.replace(char, "\\$char")
            }
        }
        return escapedString
    }


    private fun initView() {
        val customTitle = mActivity.resources.getString(R.string.tips)
        setTitle(customTitle)
        val messageLayout = mActivity.layoutInflater.inflate(R.layout.network_dialog_message_layout, null)
        setDialogView(messageLayout)
        val mContentText = messageLayout.findViewById<TextView>(R.id.tv_content_text)

        setDialogButton(DialogInterface.BUTTON_NEUTRAL, mActivity.resources.getString(R.string.got_it)) { _: DialogInterface?, _: Int ->
            result = "6"
            dismiss()
        }

        if (DeviceUtils.isPad()) {
            mContentText.text = mActivity.resources.getString(R.string.pad_need_network_text)
        } else {
            // network_text_1 is a format string that receives network_text_2. The link is then
            // found by searching the formatted text, so every occurrence becomes a link, including
            // any already present in network_text_1.
            val dataSetStr = mActivity.getString(R.string.network_text_2);
            val content1 = String.format(mActivity.resources.getString(R.string.network_text_1), dataSetStr)
            val spannable =  SpannableString(content1)

            val pattern = Pattern.compile(escapeRegex(dataSetStr))
            val matcher = pattern.matcher(content1)

            while (matcher.find()) {
                spannable.setSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        result = "5"
                        dismiss()
                        RouterHelper.checkAndRun(triggerType, mActivity) {
                            RouterHelper.getControlModuleService()?.startLicenseActivity(mActivity)
                        }
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        // The link uses the theme color when LicenseTextUtils returns one,
                        // otherwise the main color resource.
                        ds.color = LicenseTextUtils.getThemeColor() ?: mActivity.resources.getColor(R.color.children_mode_main_color)
                        ds.isUnderlineText = false
                    }
                }, matcher.start(), matcher.end(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            }
            mContentText.text = spannable
        }
        // LinkMovementMethod is what makes the ClickableSpan respond to taps.
        mContentText.movementMethod = LinkMovementMethod.getInstance()

        setOnDismissListener { _ ->
            AppLogger.d("NetWorkDialog", "onDismissListener")
            DataReporter.reportNetworkDialog(result, mTriggerValue)
        }
        if (!DeviceUtils.isPad()) {
            // window!! throws if the dialog has no window; phones anchor the dialog at the bottom,
            // while pads keep the default gravity.
            window!!.setGravity(Gravity.BOTTOM)
        }
    }

    override fun show() {
        super.show()
        getDialogButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(mActivity.resources.getColor(R.color.children_mode_main_color))
    }

    companion object
}
