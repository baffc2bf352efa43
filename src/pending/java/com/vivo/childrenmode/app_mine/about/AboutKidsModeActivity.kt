/*
 * Builds the kids mode "about" screen, which shows the app version, terms-of-service links and two
 * inventory rows that each open CMLicenseActivity with a different "about_kids_type" extra.
 * initViews calls initContentView, which picks a pad or phone layout with DeviceUtils.isPad() and
 * then fills the nullable view fields through initPadViews or initPhoneViews. On phones in mix
 * mode the terms are two separate TextViews that fade while pressed; otherwise one annotated
 * string resource is turned into clickable spans. The view fields filled here are read again later
 * by onConfigurationChanged and by the two nested span classes. onCreate asks music to pause
 * through a local broadcast and may show a license-updated toast.
 */
package com.vivo.childrenmode.app_mine.about

import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.text.Annotation
import android.text.SpannableString
import android.text.Spanned
import android.text.SpannedString
import android.text.TextPaint
import android.view.MotionEvent
import android.view.View
import android.view.animation.PathInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import appcontext.AppContextHolder
import com.alibaba.android.arouter.facade.annotation.Route
import com.torviria.widget.toolbar.VToolbar
import com.vivo.childrenmode.app_baselib.ui.activity.BaseActivity
import com.vivo.childrenmode.app_baselib.ui.view.AnimRelativeLayout
import com.vivo.childrenmode.app_baselib.ui.widget.Text60sView
import com.vivo.childrenmode.app_baselib.util.AlphaClickableSpan
import com.vivo.childrenmode.util.LogUtil2 as AppLogger
import com.vivo.childrenmode.app_baselib.util.ClickableSpanMovementMethod
import com.vivo.childrenmode.common.util.DeviceUtils
import com.vivo.childrenmode.app_baselib.util.LanguageUtils
import com.vivo.childrenmode.app_baselib.util.LicenseTextUtils
import com.vivo.childrenmode.app_baselib.util.MixModeUtils
import com.vivo.childrenmode.common.util.DeviceUtils as ScreenUtils2
import com.vivo.childrenmode.app_baselib.util.TextColorUtils
import com.vivo.childrenmode.app_baselib.util.ToolbarUtils
import com.vivo.childrenmode.app_baselib.util.VersionUtils
import com.vivo.childrenmode.app_mine.R
import com.vivo.childrenmode.app_mine.minerepository.SettingsViewModel
import kotlin.lazy

/**
 * Registered under this route path, so the screen can be opened through the router as well as by
 * an explicit intent.
 */
@Route(path = "/app_mine/AboutKidsModeActivity")
class AboutKidsModeActivity : BaseActivity<SettingsViewModel>() {

    var viewCache = mutableMapOf<Int, View>()

    private var toolbar: VToolbar? = null
    private var kidsModeIcon: ImageView? = null
    /**
     * Filled by both initPadViews and initPhoneViews; the version label is written with !!, so
     * each layout must contain mCurrentVersion.
     */
    private var currentVersionView: Text60sView? = null
    /**
     * Only filled when the annotated terms text is used (pad, or phone outside mix mode); the span
     * classes set its highlight color through the activity reference.
     */
    private var termOfServiceView: Text60sView? = null

    /**
     * This field, regulationView and mixTermOfServiceView are only assigned on phones in mix mode
     * and stay null otherwise.
     */
    private var agreementView: TextView? = null
    private var regulationView: TextView? = null
    private var mixTermOfServiceView: View? = null

    private var sdkInventoryLayout: AnimRelativeLayout? = null
    private var informationInventoryLayout: AnimRelativeLayout? = null

    /**
     * Both inventory rows are looked up before initPadViews or initPhoneViews runs, because those
     * methods attach click listeners to them and would find null fields otherwise.
     */
    private fun initContentView() {
        if (DeviceUtils.isPad()) {
            setContentView(R.layout.pad_activity_about_kids_mode)
            sdkInventoryLayout = findViewById(R.id.mSDKInventory)
            informationInventoryLayout = findViewById(R.id.mInformationInventory)
            initPadViews()
        } else {
            setContentView(R.layout.activity_about_kids_mode)
            sdkInventoryLayout = findViewById(R.id.mSDKInventory)
            informationInventoryLayout = findViewById(R.id.mInformationInventory)
            initPhoneViews()
        }

        // Gives each row's mask view a zero width and height; the safe calls skip this when a
        // layout lacks the row.
        informationInventoryLayout?.setMaskViewLayoutParams(
            RelativeLayout.LayoutParams(0, 0)
        )
        sdkInventoryLayout?.setMaskViewLayoutParams(RelativeLayout.LayoutParams(0, 0))
    }

    /**
     * The pad path has no icon and no mix-mode branch, so the terms always come from the annotated
     * string.
     */
    private fun initPadViews() {
        toolbar = findViewById(R.id.mBbkTitleInAboutKidsMode)
        currentVersionView = findViewById(R.id.mCurrentVersion)
        termOfServiceView = findViewById(R.id.mTermOfService)
        setupAgreementText()
        toolbar?.apply {
            setTitle(R.string.about)
            setNavigationIcon(3859)
            setNavigationOnClickListener { finish() }
        }
        // The version label joins the "version" resource string, a literal "V" and the version
        // name, so a label "Version" and name 1.2.3 give "Version V1.2.3".
        currentVersionView!!.text =
            "${resources.getString(R.string.version)} V${VersionUtils.getVersionName(this)}"
        // Both rows open the same activity; only the about_kids_type extra ("Ioncollection_type"
        // or "Sdk_type") tells the two apart.
        informationInventoryLayout?.setOnClickListener {
            val intent = Intent(this, CMLicenseActivity::class.java)
            intent.putExtra("about_kids_type", "Ioncollection_type")
            startActivity(intent)
        }
        sdkInventoryLayout?.setOnClickListener {
            val intent = Intent(this, CMLicenseActivity::class.java)
            intent.putExtra("about_kids_type", "Sdk_type")
            startActivity(intent)
        }
    }

    /**
     * The phone path also shows the app icon and chooses between two terms layouts according to
     * mix mode.
     */
    private fun initPhoneViews() {
        toolbar = findViewById(R.id.mBbkTitleInAboutKidsMode)
        kidsModeIcon = findViewById(R.id.mKidsModeIcon)
        currentVersionView = findViewById(R.id.mCurrentVersion)
        ScreenUtils2.adaptIcon(kidsModeIcon)
        // Mix mode shows the separate agreement and regulation links. Otherwise it shows the
        // single annotated terms text, and each branch makes only its own container visible.
        if (MixModeUtils.isMixMode()) {
            mixTermOfServiceView = findViewById(R.id.mMixTermOfService)
            mixTermOfServiceView?.isVisible = true
            agreementView = findViewById(R.id.agreement)
            regulationView = findViewById(R.id.regulation)
            bindAgreementLinks()
            // The !! assumes the phone layout holds both agreement and regulation views whenever
            // mix mode is on.
            LicenseTextUtils.applyStyle(agreementView!!)
            LicenseTextUtils.applyStyle(regulationView!!)
        } else {
            termOfServiceView = findViewById(R.id.mTermOfService)
            termOfServiceView?.isVisible = true
            setupAgreementText()
        }
        kidsModeIcon?.setImageResource(R.drawable.app_kidsmode)
        toolbar?.apply {
            setTitle(getString(R.string.about))
            setNavigationIcon(3859)
            setNavigationOnClickListener { finish() }
            setNavigationContentDescription(resources.getString(R.string.go_back))
        }
        informationInventoryLayout?.setOnClickListener {
            val intent = Intent(this, CMLicenseActivity::class.java)
            intent.putExtra("about_kids_type", "Ioncollection_type")
            startActivity(intent)
        }
        sdkInventoryLayout?.setOnClickListener {
            val intent = Intent(this, CMLicenseActivity::class.java)
            intent.putExtra("about_kids_type", "Sdk_type")
            startActivity(intent)
        }
        currentVersionView!!.text =
            "${resources.getString(R.string.version)} V${VersionUtils.getVersionName(this)}"
        // All eight text views are collected here whatever branch ran above, so the phone layout
        // has to contain every id in this list.
        val list = listOf(
            findViewById<TextView>(R.id.agreement),
            findViewById<TextView>(R.id.regulation),
            findViewById<TextView>(R.id.and),
            findViewById<TextView>(R.id.mCopyRight),
            findViewById<TextView>(R.id.reserveTv),
            findViewById<TextView>(R.id.userDisclose),
            findViewById<TextView>(R.id.userSdkShare),
            findViewById<TextView>(R.id.mTermOfService)
        )
        TextColorUtils.adjustTextViews(this, list, 3)
    }

    /**
     * Gives the mix-mode links their text and click targets. They use the same extras as
     * AgreementClickableSpan and LicenseClickableSpan, so both layouts lead to the same pages.
     */
    private fun bindAgreementLinks() {
        agreementView?.text = resources.getString(R.string.rom_13_license_declare_message_four)
        regulationView?.text = resources.getString(R.string.rom_13_license_declare_message_two)
        agreementView?.setOnClickListener {
            val intent = Intent(this, CMLicenseActivity::class.java)
            intent.putExtra("about_kids_type", "agreement_type")
            startActivity(intent)
        }

        // Fade the link while it is pressed
        agreementView?.setOnTouchListener { _, event ->
            when (event.action) {
                // On press the link fades to 30% alpha, and on release or cancel it fades back to
                // full.
                MotionEvent.ACTION_DOWN -> {
                    animateAlpha(agreementView!!, true)
                }
                MotionEvent.ACTION_UP,
                MotionEvent.ACTION_CANCEL -> {
                    animateAlpha(agreementView!!, false)
                }
            }
            // Returning false leaves the event unconsumed, so the view still handles it and the
            // click listener above fires; returning true would block the click.
            false
        }
        regulationView?.setOnClickListener {
            val intent = Intent(this, CMLicenseActivity::class.java)
            intent.putExtra("license_from", "1")
            intent.putExtra("about_kids_type", "license_type")
            startActivity(intent)
        }

        // Same press feedback as the agreement link.
        regulationView?.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    animateAlpha(regulationView!!, true)
                }
                MotionEvent.ACTION_UP,
                MotionEvent.ACTION_CANCEL -> {
                    animateAlpha(regulationView!!, false)
                }
            }
            false
        }
    }

    /**
     * Turns the terms string resource into clickable links by finding its annotation spans and
     * placing clickable spans over the same character ranges.
     */
    private fun setupAgreementText() {
        val licenseText = if (DeviceUtils.isPad()) {
            getText(R.string.agreement_and_license_pad)
        } else {
            getText(R.string.agreement_and_license)
        }
        // getText keeps the resource's annotation markup as spans, which getString would drop; the
        // cast relies on the resource holding such markup.
        val spannedString = licenseText as SpannedString
        val annotations = spannedString.getSpans(0, spannedString.length, Annotation::class.java)
        // The copy is mutable so that spans can be added to it, while the span positions are still
        // read from the original.
        val spannableString = SpannableString(spannedString)
        // With custom colors enabled, the link color is picked from LicenseTextUtils' palette by
        // the alternate or the normal index, depending on the screen mode. Otherwise the app's
        // main color is used.
        val linkColor = if (LicenseTextUtils.isCustomColorEnabled()) {
            if (ScreenUtils2.isAlternateMode()) {
                LicenseTextUtils.getColors()[LicenseTextUtils.getAlternateColorIndex()]
            } else {
                LicenseTextUtils.getColors()[LicenseTextUtils.getColorIndex()]
            }
        } else {
            resources.getColor(R.color.children_mode_main_color)
        }
        val agreementSpan = AgreementClickableSpan(linkColor, this)
        val licenseSpan = LicenseClickableSpan(linkColor, this)
        // The string resource marks the clickable parts with <annotation text="..."> tags
        for (annotation in annotations) {
            // Only annotations whose key is "text" and whose value is "agreement" or "license"
            // become links; any other annotation is left as plain text.
            if (annotation.key == "text" && annotation.value == "agreement") {
                spannableString.setSpan(
                    agreementSpan,
                    spannedString.getSpanStart(annotation),
                    spannedString.getSpanEnd(annotation),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
            }
            if (annotation.key == "text" && annotation.value == "license") {
                spannableString.setSpan(
                    licenseSpan,
                    spannedString.getSpanStart(annotation),
                    spannedString.getSpanEnd(annotation),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
            }
        }
        // Without a movement method, taps on the TextView would not reach the clickable spans.
        termOfServiceView?.movementMethod = ClickableSpanMovementMethod()
        termOfServiceView?.text = spannableString
    }

    /**
     * Both directions run for 200 ms with the same path interpolator: press goes from 1.0 to 0.3
     * and release from 0.3 back to 1.0.
     */
    private fun animateAlpha(view: View, isDown: Boolean) {
        val decelerateInterpolator = lazy {
            PathInterpolator(0.25f, 0.45f, 0.3f, 1f)
        }
        if (isDown) {
            ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0.3f).apply {
                duration = 200L
                interpolator = decelerateInterpolator.value
            }.start()
        } else {
            ObjectAnimator.ofFloat(view, "alpha", 0.3f, 1f).apply {
                duration = 200L
                interpolator = decelerateInterpolator.value
            }.start()
        }
    }

    /**
     * setupToolbar must come after initContentView, because the toolbar field is only assigned
     * during layout setup.
     */
    override fun initViews() {
        initContentView()
        window.decorView.setBackgroundColor(
            resources.getColor(com.vivo.childrenmode.app_baselib.R.color.white)
        )
        ToolbarUtils.setupToolbar(toolbar, false)
    }

    /**
     * On phones the language is updated once the base context is attached; pads keep the context
     * as given.
     */
    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(newBase)
        if (!DeviceUtils.isPad()) {
            LanguageUtils.updateLanguage(this)
        }
    }

    /**
     * Reloads the inventory row's top margin so it follows the new configuration's dimension
     * resources. The layout params type differs because the row sits in a RelativeLayout on pads
     * and a ConstraintLayout on phones.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (DeviceUtils.isPad()) {
            val lp = (informationInventoryLayout?.layoutParams) as RelativeLayout.LayoutParams
            lp.topMargin = resources.getDimensionPixelSize(R.dimen.about_information_margin_top)
            informationInventoryLayout?.layoutParams = lp
        } else {
            val lp = (informationInventoryLayout?.layoutParams) as ConstraintLayout.LayoutParams
            lp.topMargin = resources.getDimensionPixelSize(R.dimen.about_information_margin_top)
            informationInventoryLayout?.layoutParams = lp
        }
    }

    /**
     * Bundle.getInt returns 0 for a missing key, so the license-updated toast only appears when
     * the caller passes license_dot_show as 1.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppLogger.log("CM.BaseActivity", "onCreate  DeviceUtils.isPad() = ${DeviceUtils.isPad()}")
        LocalBroadcastManager.getInstance(this)
            .sendBroadcast(Intent("com.vivo.childrenmode.music_pause"))
        intent.extras?.let {
            if (it.getInt("license_dot_show") == 1) {
                Toast.makeText(
                    AppContextHolder.getContext(),
                    R.string.license_has_updated,
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    /**
     * Overrides the base class hook with an empty body, so this screen does no post-create work.
     */
    override fun onPostCreate() {}

    /**
     * A ViewModelProvider scoped to this activity returns the same SettingsViewModel across
     * configuration changes.
     */
    override fun initViewModel() {
        val settingsViewModel = ViewModelProvider(this)[SettingsViewModel::class.java]
        setViewModel(settingsViewModel)
    }

    /**
     * Link span for the "agreement" annotation. Tapping it opens CMLicenseActivity with
     * agreement_type, the same target as the mix-mode agreement link.
     */
    class AgreementClickableSpan(color: Int, private val activity: AboutKidsModeActivity) :
        AlphaClickableSpan(color) {
        override fun onClick(widget: View) {
            val intent = Intent(activity, CMLicenseActivity::class.java)
            intent.putExtra("about_kids_type", "agreement_type")
            activity.startActivity(intent)
        }

        /**
         * Removes the underline from the link and makes termOfServiceView's tap highlight
         * transparent, so no colored box shows on press.
         */
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.isUnderlineText = false
            activity.termOfServiceView
                ?.highlightColor = activity.resources.getColor(R.color.transparent)
        }
    }

    /**
     * Link span for the "license" annotation. It sends license_from "1" along with license_type,
     * matching the mix-mode regulation link.
     */
    class LicenseClickableSpan(color: Int, private val activity: AboutKidsModeActivity) :
        AlphaClickableSpan(color) {
        override fun onClick(widget: View) {
            val intent = Intent(activity, CMLicenseActivity::class.java)
            intent.putExtra("license_from", "1")
            intent.putExtra("about_kids_type", "license_type")
            activity.startActivity(intent)
        }

        /**
         * Same drawing changes as AgreementClickableSpan: no underline and a transparent highlight
         * on termOfServiceView.
         */
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.isUnderlineText = false
            activity.termOfServiceView
                ?.highlightColor = activity.resources.getColor(R.color.transparent)
        }
    }
}
