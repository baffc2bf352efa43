/*
 * Shows a full-screen verification screen over a blurred background and routes the user onward
 * once the presenter reports a correct credential. initData builds the presenter, reads device
 * capabilities and the stored password style, and puts a blur layer as the first child of
 * mRootLayout. onResume then picks one verification style object, adds its view as the second
 * child and keeps it in verifyView. Input checking is left to VerifyLockScreenPwdPresenter, which
 * calls back onVerifyPwdResult; a pass resets the stored attempt counts and dispatches on the
 * launching intent's requestCode.
 */
package com.vivo.childrenmode.ui.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import com.vivo.childrenmode.ChildrenModeAppLication
import com.vivo.childrenmode.contract.VerifyLockScreenPwdContract
import com.vivo.childrenmode.common.analytics.report.ReportManager
import com.vivo.childrenmode.common.verify.AppConfig
import com.vivo.childrenmode.common.verify.DigitalPwdStyle
import com.vivo.childrenmode.common.verify.EditTextPwdStyle
import com.vivo.childrenmode.common.verify.FaceStyle
import com.vivo.childrenmode.common.verify.FingerUnlockStyle
import com.vivo.childrenmode.common.verify.MixPwdStyle
import com.vivo.childrenmode.common.verify.PatternPwdStyle
import com.vivo.childrenmode.common.util.DeviceUtils
import com.vivo.childrenmode.manager.SecretNotiManager
import com.vivo.childrenmode.manager.SettingsManager
import com.vivo.childrenmode.model.PreferenceModel
import com.vivo.childrenmode.plugin.CmFingerprintManager
import com.vivo.childrenmode.plugin.lockpattern.LockPatternCheckerCm
import com.vivo.childrenmode.plugin.lockpattern.LockPatternUtilsProxy
import com.vivo.childrenmode.plugin.multidisplay.MultiDisplayManagerUtils
import com.vivo.childrenmode.presenter.VerifyLockScreenPwdPresenter
import com.vivo.childrenmode.ui.activity.view.BlurView
import com.vivo.childrenmode.ui.view.DesktopAlphaController
import com.vivo.childrenmode.common.util.DeviceUtils as LegacyDeviceUtils
import com.vivo.childrenmode.util.LogUtil2
import com.vivo.common.blur.BlurRenderView

class VerifyLockScreenPwdActivity : BaseActivity<VerifyLockScreenPwdContract.VerifyPresenter?>(), VerifyLockScreenPwdContract.VerifyView {
    /**
     * The style object currently on screen, whichever concrete style onResume or updatePwdStyle
     * chose; onVerifyPwdResult and onDestroy act only through it.
     */
    private var verifyView: AppConfig? = null
    /**
     * Style code returned by the presenter's getPwdStyle; onResume maps 3, 2, 1 and 6 to the
     * digital, mixed, pattern and edit-text styles.
     */
    private var mStyle = 0
    private var fingerprintView: DigitalPwdStyle? = null
    private var fingerprintStyleView: MixPwdStyle? = null
    private var patternView: PatternPwdStyle? = null
    private var passwordView: EditTextPwdStyle? = null
    private var faceView: FaceStyle? = null
    private var fingerUnlockView: FingerUnlockStyle? = null
    private var mContentView: View? = null
    private var mFingerPrintWrongAttempte = 0
    /**
     * Set in initData to hasNavigationBar && !isFullScreen; it gates the FaceStyle branch in
     * onResume.
     */
    private var mHasFingerHardWare = true
    private var faceUnlockOpen = false
    /**
     * Child 0 is the blur layer and child 1 the verification view; updatePwdStyle relies on this
     * order when it replaces index 1.
     */
    private lateinit var mRootLayout: FrameLayout
    private var blurRenderer: DesktopAlphaController? = null
    private var blurView: BlurView? = null
    private var isVerifySms = false
    private var isFromSecretNoti = false
    override fun onCreate(savedInstanceState: Bundle?) {
        LogUtil2.d(TAG, "onCreate")
        super.onCreate(savedInstanceState)
        DeviceUtils.ioUtils.remedy(this)
        // FLAG_LAYOUT_NO_LIMITS lets the window lay out beyond the screen bounds;
        // adapterNavigationBar later lifts the content above a bottom navigation bar.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )
        // FLAG_SECURE keeps the window content out of screenshots and off non-secure displays
        // while a credential is entered.
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        isVerifySms = intent.getBooleanExtra(
            "is_verify_sms",
            false
        )
        readFromSecretNotiExtra()
        // Marked foreground here and cleared in onDestroy, so the pair brackets the activity's
        // lifetime.
        ChildrenModeAppLication.getInstance().activityTracker?.setForeground(true)
    }

    private fun readFromSecretNotiExtra() {
        isFromSecretNoti = intent.getBooleanExtra("isFromScretNoti", false)
    }

    override fun initData(savedInstanceState: Bundle?) {
        // Created first because getPwdStyle below casts it and initView at the end of this method
        // needs it.
        presenter = VerifyLockScreenPwdPresenter(this, this)
        val mContext: Context = this@VerifyLockScreenPwdActivity
        mHasFingerHardWare =
            DeviceUtils.ioUtils.hasNavigationBar(mContext) && !DeviceUtils.ioUtils.isFullScreen(
                mContext
            )
        // Face unlock counts as open only when the hardware and support checks pass and the user's
        // settings enable it; getSettings is asserted non-null here.
        faceUnlockOpen = if (DeviceUtils.ioUtils.hasFaceHardware(mContext) &&
            DeviceUtils.ioUtils.isFaceSupported()
        ) {
            val settingsBean =
                SettingsManager.instance.getSettings()!!
            settingsBean.faceUnlockEnable
        } else {
            false
        }
        mFingerPrintWrongAttempte = PreferenceModel.getInstance().getFingerUnlockAttempts()
        mStyle = (presenter as VerifyLockScreenPwdPresenter).getPwdStyle(mContext)
        LogUtil2.d(
            TAG,
            "VerifyActivity initViews Style = " + mStyle + "  fingerUnlockOpen=" + mHasFingerHardWare + "   mFingerPrintWrongAttempte=" + mFingerPrintWrongAttempte + "  " + DeviceUtils.ioUtils.hasNavigationBar(mContext)
        )
        // The blur layer is added before setContentView so it sits at index 0, beneath the
        // verification view that onResume adds.
        mRootLayout = FrameLayout(this)
        if (DeviceUtils.ioUtils.isBlurSupported()) {
            val blurRenderView = BlurRenderView(mContext, null)
            blurRenderer = DesktopAlphaController(blurRenderView)
            mRootLayout.addView(blurRenderView)
            blurRenderer?.attach()
            blurRenderer?.setMode(0)
            blurRenderer?.setAlpha(1.0f)
            blurRenderer?.show()
        } else {
            // Used when the blur renderer is not supported: a static BlurView whose background is
            // the blurred bitmap of getBlurBackground, which must be non-null here.
            blurView = BlurView(mContext)
            blurView!!.background = blurView!!.blurBitmap(DeviceUtils.ioUtils.getBlurBackground()!!)
            blurView?.visibility = View.VISIBLE
            DeviceUtils.ioUtils.fitBlurView(blurView)
            mRootLayout.addView(blurView)
        }
        setContentView(mRootLayout)
        presenter!!.initView()
    }

    /**
     * 虚拟导航栏和底部对其
     */
    private fun adapterNavigationBar() {
        if (mContentView == null) {
            return
        }
        // Runs after the view is added to mRootLayout, so its params are FrameLayout params, which
        // extend MarginLayoutParams and make the cast hold. For example, a bottom bar of height
        // 120 gives bottomMargin 120; any other layout resets the margin to 0.
        if (DeviceUtils.ioUtils.hasNavigationBarAtBottom(this)) {
            val height = DeviceUtils.ioUtils.getNavigationBarHeight()
            val mlp = mContentView!!.layoutParams as ViewGroup.MarginLayoutParams
            mlp.bottomMargin = height
            mContentView!!.layoutParams = mlp
            LogUtil2.d(TAG, "adapterNavigationBar navigationBarHeight:$height")
        } else {
            val mlp = mContentView!!.layoutParams as ViewGroup.MarginLayoutParams
            mlp.bottomMargin = 0
            mContentView!!.layoutParams = mlp
        }
    }


    override fun onResume() {
        LogUtil2.d(TAG, "onResume")
        super.onResume()
        val mContext: Context = this@VerifyLockScreenPwdActivity
        val allFingerCount = CmFingerprintManager.getInstance(applicationContext).getEnrolledFingerprints(DeviceUtils.ioUtils.getCurrentUserId(mContext), 3)
        val kidFingerCount = CmFingerprintManager.getInstance(applicationContext).getEnrolledFingerprints(DeviceUtils.ioUtils.getCurrentUserId(mContext), 2)
        // An adult finger exists when the total count lies outside 0..kidFingerCount. For example,
        // all 3 and kid 2 gives true; all 2 and kid 2 gives false.
        val mHasAdultFinger = !(allFingerCount in 0..kidFingerCount)
        LogUtil2.d(TAG, "allFingerCount = $allFingerCount kidFingerCount = $kidFingerCount hasAdultFinger = $mHasAdultFinger")
        // A positive deadline means a lockout is still running. That rules out both biometric
        // branches below and falls back to the stored style.
        val deadline = LockPatternCheckerCm.getLockoutAttemptDeadline(LockPatternUtilsProxy(mContext), mContext)
        LogUtil2.d(TAG, "deadline = $deadline")
        // First match wins: FingerUnlockStyle with code 5 when face unlock is open and the
        // keyguard is secure. Otherwise FaceStyle with code 4 when mHasFingerHardWare is set,
        // display 0 has focus and an adult finger exists.
        if (faceUnlockOpen && DeviceUtils.ioUtils.isKeyguardSecure(mContext)
            && deadline <= 0
        ) {
            fingerUnlockView = FingerUnlockStyle(5)
            fingerUnlockView?.attach(presenter, 5)
            fingerUnlockView?.setHasAdultFinger(mHasAdultFinger)
            mContentView = fingerUnlockView?.createView(mContext, 1)
            verifyView = fingerUnlockView
        } else if (mHasFingerHardWare
            && MultiDisplayManagerUtils.getInstance().getFocusedDisplayId(mContext) == 0
            && mHasAdultFinger && deadline <= 0
        ) {
            faceView = FaceStyle(4)
            faceView?.attach(presenter, 4)
            mContentView = faceView?.createView(mContext, 1)
            verifyView = faceView
        } else {
            // Each handled code gets a matching style that is attached to the presenter, builds
            // its view and is given applyStyle(mStyle, false).
            if (mStyle == 3) {
                fingerprintView = DigitalPwdStyle(mStyle)
                fingerprintView?.attach(presenter, mStyle)
                mContentView = fingerprintView?.createView(mContext, 1)
                fingerprintView?.applyStyle(mStyle, false)
                verifyView = fingerprintView
            } else if (mStyle == 2) {
                fingerprintStyleView = MixPwdStyle(mStyle)
                fingerprintStyleView?.attach(presenter, mStyle)
                mContentView = fingerprintStyleView?.createView(mContext, 1)
                fingerprintStyleView?.applyStyle(mStyle, false)
                verifyView = fingerprintStyleView
            } else if (mStyle == 1) {
                patternView = PatternPwdStyle(mStyle)
                patternView?.attach(presenter, mStyle)
                mContentView = patternView?.createView(mContext, 1)
                patternView?.applyStyle(mStyle, false)
                verifyView = patternView
            } else if (mStyle == 6) {
                passwordView = EditTextPwdStyle(mStyle)
                passwordView?.attach(presenter, mStyle)
                mContentView = passwordView?.createView(mContext, 1)
                passwordView?.applyStyle(mStyle, false)
                verifyView = passwordView
            }
        }
        // Added after the blur layer, so it becomes child 1; the navigation bar margin below needs
        // it attached first.
        mRootLayout.addView(mContentView)
        adapterNavigationBar()
        // Refreshes the renderer with the current background each time the screen resumes.
        if (DeviceUtils.ioUtils.isBlurSupported()) {
            blurRenderer?.updateBackground(DeviceUtils.ioUtils.getBlurBackground())
        }
    }

    override fun onStop() {
        LogUtil2.d(TAG, "onStop")
        super.onStop()
        // Stops FingerUnlockStyle's running animations once the screen is no longer visible.
        if (fingerUnlockView != null) {
            fingerUnlockView?.animator?.cancel()
            fingerUnlockView?.animatorSet?.cancel()
        }
    }

    override fun onPause() {
        super.onPause()
        LogUtil2.d(TAG, "onPause " + getIntent().getStringExtra("from"))
        // Deactivates the biometric views before the activity finishes below.
        if (faceView != null) {
            faceView?.setActive(false)
        }
        if (fingerUnlockView != null) {
            fingerUnlockView?.setActive(false)
            fingerUnlockView?.stop()
        }
        if (DeviceUtils.ioUtils.isBlurSupported()) {
            blurRenderer?.hide()
        }
        // Persists the FingerUnlockStyle attempt count across launches, stored as the face unlock
        // attempts.
        if (fingerUnlockView != null) {
            val faceUnlockAttempts = fingerUnlockView?.attempts
            PreferenceModel.getInstance().setFaceUnlockAttempts(faceUnlockAttempts!!)
        }

        // Because every pause finishes the activity, a later return means a new launch that runs
        // initData and onResume again. This also closes the screen after handleVerifySuccess
        // starts another activity without finishing, as requestCode 10 does.
        finish()
    }

    override fun onVerifyPwdResult(pass: Boolean, failCount: Int, from: String) {
        LogUtil2.d(TAG, "onVerifyPwdResult succeed = $pass type = $from")
        // A pass zeroes both the live and the stored attempt counts before routing onward; a
        // failure lets the current style show failCount.
        if (pass) {
            fingerUnlockView?.setAttempts(0)
            PreferenceModel.getInstance().setFaceUnlockAttempts(0)
            handleVerifySuccess(from)
            clearSecretNotification()
        } else {
            verifyView?.showWrongAttempt(failCount)
        }
    }

    /**
     * Clears the secret notification when the activity was opened from it.
     */
    private fun clearSecretNotification() {
        if (isFromSecretNoti) {
            SecretNotiManager.getInstance()!!.clearSecretNoti()
        }
    }

    /**
     * When style differs from mStyle, builds AppConfig.createStyle(mStyle), attaches it and
     * creates its view. That view then replaces child 1 of mRootLayout, leaving the blur layer at
     * 0, and gets the navigation bar margin again.
     */
    fun updatePwdStyle(style: Int) {
        LogUtil2.d(
            TAG,
            "updatePwdStyle style = $style mStyle = $mStyle"
        )
        if (style != mStyle) {
            verifyView = AppConfig.createStyle(mStyle)
            verifyView!!.attach(presenter, mStyle)
            mContentView = verifyView!!.createView(this, 1)
            mRootLayout.removeViewAt(1)
            mRootLayout.addView(mContentView)
            adapterNavigationBar()
        }
    }

    override fun onDestroy() {
        LogUtil2.d(TAG, "onDestroy")
        super.onDestroy()
        // Releases the presenter, the blur renderer when supported, and the style held in
        // verifyView.
        presenter!!.release(this)
        if (DeviceUtils.ioUtils.isBlurSupported()) {
            blurRenderer?.release()
        }
        if (verifyView != null) {
            verifyView?.release()
        }
        ChildrenModeAppLication.getInstance().activityTracker?.setForeground(false)
    }

    @SuppressLint("MissingSuperCall")
    override fun onBackPressed() {
        LogUtil2.d(TAG, "onBackPressed")
        // A press is ignored while the presenter blocks back. Otherwise the activity finishes
        // without the default back handling, hence the lint suppression.
        if (presenter!!.isBackBlocked) {
            return
        }
        finish()
    }

    override fun finish() {
        super.finish()
        // Every finish path, including onPause, onBackPressed and handleVerifySuccess, closes
        // without a transition animation.
        overridePendingTransition(0, 0)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (DeviceUtils.ioUtils.isBlurSupported()) {
            blurRenderer?.updateBackground(DeviceUtils.ioUtils.getBlurBackground())
        }
    }

    private fun handleVerifySuccess(type: String) {
        // requestCode comes from the launching intent and defaults to -1, which falls into else
        // and only finishes.
        val requestCode = intent.getIntExtra("requestCode", -1)
        LogUtil2.d(TAG, "handleVerifySuccess type = $type requestCode = $requestCode")
        when (requestCode) {
            // Opens settings in a cleared new task, passing the verified type as e_type.
            0 -> {
                val intent = Intent(this, NewSettingsActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                intent.putExtra("e_type", type)
                startActivity(intent)
                finish()
            }
            // Codes 1 and 20 post DismissRunnable to dismiss the lock instead of opening another
            // screen.
            1 -> {
                mainHandler.post(DismissRunnable)
            }
            20 -> {
                mainHandler.post(DismissRunnable)
            }
            // Opens the data usage limit screen marked as started from the shortcut.
            5 -> {
                val intent = Intent(this, SetDataUsageLimitActivity::class.java)
                intent.putExtra(SetDataUsageLimitActivity.KEY_START_FROM, SetDataUsageLimitActivity.FROM_SHORTCUT)
                startActivity(intent)
                finish()
            }
            4 -> {
                val intent = Intent(this, CreateEditRoleActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
                finish()
            }
            // Forwards seriesId, defaulting to -1, and seriesName to order confirmation. There is
            // no finish here; onPause closes this screen once the new activity covers it.
            10 -> {
                val intent = Intent(this, ConfirmOrderActivity::class.java)
                val seriesId: Int = getIntent().getIntExtra("seriesId", -1)
                val seriesName: String? = getIntent().getStringExtra("seriesName")
                intent.putExtra("seriesId", seriesId)
                intent.putExtra("seriesName", seriesName)
                startActivity(intent)
            }
            3 -> {
                ScanResultWebActivity.Companion.start(this)
                ReportManager.getInstance().reportEvent("1")
                finish()
            }
            6 -> {
                val intent = Intent(this, RecAppStoreActivity::class.java)
                intent.putExtra("e_from", "0")
                startActivity(intent)
                finish()
            }
            7 -> {
                startActivity(Intent(this, OnlineAppListActivity::class.java))
                finish()
            }
            // 3001 clears the cache before opening the data usage limit screen, while 3000 and
            // 3002 open it directly.
            3001 -> {
                LegacyDeviceUtils.clearCache()
                startActivity(Intent(this, SetDataUsageLimitActivity::class.java))
                finish()
            }
            3000, 3002 -> {
                startActivity(Intent(this, SetDataUsageLimitActivity::class.java))
                finish()
            }
            else -> finish()
        }
    }

    companion object {
        private const val TAG = "ChildrenMode.VerifyLockScreenPwdActivity"

        /**
         * A single shared object, so the same Runnable is posted every time. It asks the activity
         * tracker to dismiss the lock and does nothing when the tracker is null.
         */
        private object  DismissRunnable:Runnable {
            override fun run() {
                ChildrenModeAppLication.getInstance().activityTracker?.dismissLock()
            }
        }
    }
}
