/*
 * Hosts the password confirmation screen. It inflates one of two layouts depending on OS version
 * and sends clicks on the pref button to a ConfirmPwdPresenter. When told to switch style, it
 * swaps a style-specific input view into the FrameLayout four parents above that button.
 * setActivityPresenter should run before switchPwdStyle, because each style is bound to the stored
 * ActivityPresenter. showPwdViews hides the style view and brings back the warning and pref
 * button. recordWrongAttempts copies the current style's counters into settings and preferences.
 */
package com.vivo.childrenmode.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.vivo.childrenmode.R
import com.vivo.childrenmode.common.verify.AppConfig
import com.vivo.childrenmode.common.verify.DigitalPwdStyle
import com.vivo.childrenmode.common.verify.EditTextPwdStyle
import com.vivo.childrenmode.common.verify.MixPwdStyle
import com.vivo.childrenmode.common.verify.PatternPwdStyle
import com.vivo.childrenmode.common.util.DeviceUtils
import com.vivo.childrenmode.contract.activity.ActivityPresenter
import com.vivo.childrenmode.contract.confirmpwd.ConfirmPwdContractView
import com.vivo.childrenmode.contract.confirmpwd.ConfirmPwdPresenter
import com.vivo.childrenmode.manager.ChildModeSettings
import com.vivo.childrenmode.model.PreferenceModel
import com.vivo.childrenmode.presenter.ConfirmPwdPresenterImpl
import com.vivo.childrenmode.util.LogUtil2

class ConfirmPwdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : LinearLayout(context, attrs, defStyle), View.OnClickListener, ConfirmPwdContractView {
    /**
     * Input view built by the current style, kept so the next switch can remove it from the parent
     * before adding its replacement.
     */
    private var mStyleView: View? = null
    private var mWarningView: TextView? = null
    private var mPrefBtn: View? = null
    /**
     * Passed to every style's createView; nothing in this class changes it from 0.
     */
    private var mPasswordType = 0
    private val mViewType = 1
    private var mActivityPresenter: ActivityPresenter? = null
    var mConfirmPwdPresenter: ConfirmPwdPresenter? = null
    /**
     * Current style object; it stays null until switchPwdStyle meets a handled value, so
     * recordWrongAttempts does nothing before then.
     */
    private var mPwdStyle: AppConfig? = null

    init {
        // OS version 9 and above gets the osnine layout. Both layouts must contain
        // set_passwd_warnning and set_passwd_pref, or the lookups below and the !! on the pref
        // button fail.
        LayoutInflater.from(context).inflate(if (DeviceUtils.getOsVersion() >= 9) {
            R.layout.verify_password_layout_osnine
        } else {
            R.layout.verify_password_layout
        }, this)
        mWarningView = findViewById(R.id.set_passwd_warnning)
        mPrefBtn = findViewById(R.id.set_passwd_pref)
        mPrefBtn!!.setOnClickListener(this)
    }

    fun setActivityPresenter(activityPresenter: ActivityPresenter) {
        mActivityPresenter = activityPresenter
        // Replaces any presenter given earlier through setPresenter, so call order decides which
        // presenter handles pref clicks.
        mConfirmPwdPresenter = ConfirmPwdPresenterImpl(this, activityPresenter)
    }

    /**
     * Each handled value runs the same three steps: bind to the activity presenter, create the
     * view with mPasswordType, then apply the style with false. A value other than 1, 2, 3 or 6
     * keeps the old style and re-adds the view just removed.
     */
    override fun switchPwdStyle(pwdStyle: Int) {
        mWarningView?.visibility = View.GONE
        mPrefBtn?.visibility = View.GONE
        // the style view lives in the FrameLayout four levels above the pref button
        val mParent = mPrefBtn?.parent?.parent?.parent?.parent
        (mParent as FrameLayout).removeView(mStyleView)
        when (pwdStyle) {
            1 -> {
                mPwdStyle = PatternPwdStyle(pwdStyle)
                (mPwdStyle as PatternPwdStyle).bindPresenter(mActivityPresenter, pwdStyle)
                mStyleView = (mPwdStyle as PatternPwdStyle).createView(context, mPasswordType)
                (mPwdStyle as PatternPwdStyle).applyStyle(pwdStyle, false)
            }
            3 -> {
                mPwdStyle = DigitalPwdStyle(pwdStyle)
                (mPwdStyle as DigitalPwdStyle).bindPresenter(mActivityPresenter, pwdStyle)
                mStyleView = (mPwdStyle as DigitalPwdStyle).createView(context, mPasswordType)
                (mPwdStyle as DigitalPwdStyle).applyStyle(pwdStyle, false)
            }
            2 -> {
                mPwdStyle = MixPwdStyle(pwdStyle)
                (mPwdStyle as MixPwdStyle).bindPresenter(mActivityPresenter, pwdStyle)
                mStyleView = (mPwdStyle as MixPwdStyle).createView(context, mPasswordType)
                (mPwdStyle as MixPwdStyle).applyStyle(pwdStyle, false)
            }
            6 -> {
                mPwdStyle = EditTextPwdStyle(pwdStyle)
                (mPwdStyle as EditTextPwdStyle).bindPresenter(mActivityPresenter, pwdStyle)
                mStyleView = (mPwdStyle as EditTextPwdStyle).createView(context, mPasswordType)
                (mPwdStyle as EditTextPwdStyle).applyStyle(pwdStyle, false)
            }
        }
        // Added last, the new view is drawn above the FrameLayout's earlier children.
        val mParent2 = mPrefBtn?.parent?.parent?.parent?.parent
        (mParent2 as FrameLayout).addView(mStyleView)
    }

    override fun showPwdViews() {
        mStyleView?.visibility = View.GONE
        mWarningView?.visibility = View.VISIBLE
        mPrefBtn?.visibility = View.VISIBLE
    }

    override fun setPresenter(presenter: ConfirmPwdPresenter) {
        mConfirmPwdPresenter = presenter
    }

    /**
     * Both counters are read from the same style object: the wrong-confirm count goes to
     * ChildModeSettings and the wrong-fingerprint count to PreferenceModel.
     */
    fun recordWrongAttempts() {
        mPwdStyle?.let {
            LogUtil2.debug("CM.CPPresenter", "ConfirmPwdActivity onPause and set wrongconfirmnum=${it.getWrongConfirmNum()}   set wrongfingerprintnum=${it.getWrongFingerprintNum()}")
            ChildModeSettings.setWrongConfirmNum(context, it.getWrongConfirmNum())
            PreferenceModel.getInstance().setFingerUnlockAttempts(it.getWrongFingerprintNum())
        }
    }

    /**
     * Only the pref button gets this listener in init, so other ids fall through; a null presenter
     * silently drops the click.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.set_passwd_pref -> mConfirmPwdPresenter?.onPasswordPrefClick()
        }
    }
}
