/*
 * Builds the children-mode license consent view. It inflates a pad or phone layout, joins three
 * string resources into one text whose second and third parts are tappable, and routes the OK and
 * Exit buttons to this view's own click handler. The second part opens CMLicenseActivity, and the
 * third shows a non-cancelable permission dialog held in mDeclareDialog. refreshViewsForFold
 * resets the text margins and rebuilds that dialog if it is showing, and release dismisses a
 * showing dialog.
 */
package com.vivo.childrenmode.pre.view

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.vivo.childrenmode.R
import com.vivo.childrenmode.ChildrenModeAppLication
import com.vivo.childrenmode.ui.activity.MainActivity
import com.vivo.childrenmode.ui.activity.CMLicenseActivity
import com.vivo.childrenmode.app_baselib.dataReport.DataReportManager
import com.vivo.childrenmode.common.util.DeviceUtils as DensityUtils
import com.vivo.childrenmode.common.util.DeviceUtils as DeviceModeUtils
import com.vivo.childrenmode.util.LogUtil2 as LogUtils
import com.vivo.childrenmode.model.PreferenceModel

import java.util.HashMap
import java.util.Locale

/**
 * Consent screen. OK stores agreement and starts data reporting, Exit clears agreement and leaves
 * children mode. The host context must be a MainActivity.
 */
class LicenseDeclareView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), View.OnClickListener {
    /**
     * Same object as the constructor's context. Every resource lookup, dialog and activity start
     * uses it, and the phone OK branch casts it to MainActivity.
     */
    private var mContext: Context = context
    /**
     * Holds the latest dialog built by showPermissionDeclareDialog. It is null until the dialog is
     * first shown, and refreshViewsForFold and release set it back to null when they dismiss a
     * showing dialog.
     */
    private var mDeclareDialog: AlertDialog? = null
    /**
     * Lazily created map from id to view, used only by findCachedView.
     */
    private var viewCache: HashMap<Int, View?>? = null

    init {
        // The layout must be inflated into this view first, because setupLicenseText and the
        // listener calls below look up its views by id.
        if (DeviceModeUtils.isPad()) {
            LayoutInflater.from(mContext).inflate(R.layout.license_declare_view_layout_pad, this)
        } else {
            LayoutInflater.from(mContext).inflate(R.layout.license_declare_view_layout, this)
        }
        setupLicenseText()
        findViewById<TextView>(R.id.mLicenseDeclareViewOk).setOnClickListener(this)
        findViewById<TextView>(R.id.mLicenseDeclareViewExit).setOnClickListener(this)
        // Only folded screens get the 100dp margins here. Otherwise the margins from the inflated
        // layout stay until refreshViewsForFold(false) sets them to 40dp.
        if (DeviceModeUtils.isFoldScreen(context)) {
            refreshViewsForFold(true)
        }
    }

    private fun setupLicenseText() {
        val ssb = SpannableStringBuilder()
        val one: SpannableString =
            if (DeviceModeUtils.isPad()) {
                SpannableString(mContext.getText(R.string.rom_13_license_declare_message_study_one))
            } else {
                SpannableString(mContext.getText(R.string.rom_13_license_declare_message_one))
            }
        val two: SpannableString =
            if (DeviceModeUtils.isPad()) {
                SpannableString(mContext.getText(R.string.rom_13_license_declare_message_study_two))
            } else {
                SpannableString(mContext.getText(R.string.rom_13_license_declare_message_two))
            }
        val three = SpannableString(mContext.getText(R.string.rom_13_license_declare_message_three))
        // The span covers the whole second part, so a tap anywhere in it opens CMLicenseActivity.
        two.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                val intent = Intent(mContext, CMLicenseActivity::class.java)
                intent.putExtra("license_from", "0")
                mContext.startActivity(intent)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = mContext.resources.getColor(R.color.guide_view_btn_bg)
                ds.isUnderlineText = false
                // A transparent highlight stops the TextView from painting a pressed background
                // over the tapped link.
                findViewById<TextView?>(R.id.mLicenseDeclareViewText)?.setHighlightColor(
                    mContext.resources.getColor(R.color.transparent)
                )
            }
        }, 0, two.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        // A tap anywhere in the third part opens the permission dialog, whose title is this same
        // string.
        three.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                showPermissionDeclareDialog()
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = mContext.resources.getColor(R.color.guide_view_btn_bg)
                ds.isUnderlineText = false
                findViewById<TextView?>(R.id.mLicenseDeclareViewText)?.setHighlightColor(
                    mContext.resources.getColor(R.color.transparent)
                )
            }
        }, 0, three.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        // In English the result is one + " " + two + "," + three + ".". Other languages join the
        // parts with no space, using 、 between two and three and ending with 。. The spans travel
        // with the parts because SpannableStringBuilder keeps the spans of appended Spanned text.
        if (TextUtils.equals(Locale.getDefault().language, Locale.ENGLISH.language)) {
            ssb.append(one).append(" ").append(two).append(",").append(three).append(".")
        } else {
            ssb.append(one).append(two).append("、").append(three).append("。")
        }
        findViewById<TextView>(R.id.mLicenseDeclareViewText).apply {
            // LinkMovementMethod routes touches to the ClickableSpans. Without it the links are
            // drawn but do not respond.
            this.movementMethod = LinkMovementMethod.getInstance()
            this.text = ssb
        }
    }

    /**
     * 权限声明对话框
     */
    fun showPermissionDeclareDialog() {
        LogUtils.d(TAG, "showPermissionDeclareDialog")
        val builder = AlertDialog.Builder(mContext, R.style.AlertDialog_Theme)
        builder.setView(LayoutInflater.from(mContext).inflate(R.layout.permission_declare_dialog, null))
        builder.setTitle(R.string.rom_13_license_declare_message_three)
        builder.setPositiveButton(R.string.gotit, DismissClickListener)
        mDeclareDialog = builder.create()
        // On a pad the dialog is full width and centered on screen. On a phone it is full width
        // and pinned to the bottom. In both cases its height wraps the content.
        if (DeviceModeUtils.isPad()) {
            val win = mDeclareDialog!!.window
            win?.let {
                val params = it.attributes
                params.gravity = Gravity.CENTER or Gravity.CENTER_HORIZONTAL
                params.width = ViewGroup.LayoutParams.MATCH_PARENT
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT
                it.attributes = params
            }
        } else {
            val win = mDeclareDialog!!.window
            win?.let {
                val params = it.attributes
                params.gravity = Gravity.BOTTOM
                params.width = ViewGroup.LayoutParams.MATCH_PARENT
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT
                it.attributes = params
            }
        }
        // Because the dialog is not cancelable, back presses and outside taps are ignored, and
        // only the got-it button closes it through DismissClickListener.
        mDeclareDialog!!.setCancelable(false)
        mDeclareDialog!!.show()
        // The button is fetched after show() because AlertDialog creates its buttons while it is
        // being shown.
        mDeclareDialog!!.getButton(DialogInterface.BUTTON_POSITIVE)
            .setTextColor(mContext.resources.getColor(R.color.guide_view_btn_bg))
    }

    /**
     * Sets the license text's side margins to 100dp when isFold is true and 40dp otherwise. The
     * cast requires the text view's parent in both layouts to be a RelativeLayout.
     */
    fun refreshViewsForFold(isFold: Boolean) {
        LogUtils.d(TAG, "refreshViewsForFold")
        if (isFold) {
            (findViewById<TextView>(R.id.mLicenseDeclareViewText).layoutParams as RelativeLayout.LayoutParams).apply {
                this.marginStart = DensityUtils.dp2px(100)
                this.marginEnd = DensityUtils.dp2px(100)
            }.also { (findViewById<TextView>(R.id.mLicenseDeclareViewText)).layoutParams = it }
        } else {
            (findViewById<TextView>(R.id.mLicenseDeclareViewText).layoutParams as RelativeLayout.LayoutParams).apply {
                this.marginStart = DensityUtils.dp2px(40)
                this.marginEnd = DensityUtils.dp2px(40)
            }.also { (findViewById<TextView>(R.id.mLicenseDeclareViewText)).layoutParams = it }
        }
        // A showing dialog is dismissed and built again so it is laid out fresh after the change.
        // A dialog that exists but is hidden is left as it is.
        if (mDeclareDialog != null) {
            if (mDeclareDialog?.isShowing == true) {
                mDeclareDialog?.dismiss()
                mDeclareDialog = null
                showPermissionDeclareDialog()
            }
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            // The agreement is saved before the activity is told.
            R.id.mLicenseDeclareViewOk -> {
                // Both branches store acceptance before notifying MainActivity. Only the phone
                // branch also resets DataReportManager.
                if (DeviceModeUtils.isPad()) {
                    PreferenceModel.getInstance().setLicenseAccept(true)
                    (context as MainActivity).onLicenseAgreed()
                } else {
                    PreferenceModel.getInstance().setLicenseAccept(true)
                    // Data reporting starts only once the user has agreed.
                    DataReportManager.getInstance().reset()
                    (mContext as MainActivity).onLicenseAgreed()
                }
            }
            // Clears the flag, so no earlier agreement survives leaving.
            R.id.mLicenseDeclareViewExit -> {
                PreferenceModel.getInstance().setLicenseAccept(false)
                // After the flag is cleared, every activity tracked by the application's stack
                // manager is finished.
                ChildrenModeAppLication.getInstance().getActivityStackManager().finishAllActivities()
            }
        }
    }

    /**
     * 释放资源
     */
    fun release() {
        LogUtils.d(TAG, "release")
        // Only a showing dialog is dismissed and dropped. A built but hidden dialog keeps its
        // reference.
        if (mDeclareDialog != null && mDeclareDialog?.isShowing == true) {
            mDeclareDialog?.dismiss()
            mDeclareDialog = null
        }
    }

    /**
     * Looks an id up once and serves later calls from viewCache. A null result is stored as null,
     * which reads back as a miss, so an id with no view is searched again on every call.
     */
    fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view != null) {
            return view
        }
        view = findViewById(id)
        viewCache!![id] = view
        return view
    }

    companion object {
        /**
         * Log tag for the LogUtils.d calls in showPermissionDeclareDialog, refreshViewsForFold and
         * release.
         */
        private const val TAG = "CM.LicenseDeclareView"
    }
}
