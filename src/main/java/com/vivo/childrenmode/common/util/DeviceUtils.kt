package com.vivo.childrenmode.common.util

import com.vivo.childrenmode.model.PreferenceModel
import android.app.Activity
import android.app.KeyguardManager
import android.app.WallpaperManager
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.os.Process
import android.os.SystemClock
import android.os.SystemProperties
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.InputFilter
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.airbnb.lottie.LottieDrawable
import com.airbnb.lottie.LottieAnimationView
import com.vivo.childrenmode.ChildrenModeAppLication
import com.vivo.childrenmode.R
import java.math.BigDecimal
import java.text.NumberFormat
import java.util.Locale
import java.util.WeakHashMap

/**
 * Screen and device facts the screens ask for, the window set-up they share, and the small
 * formatting rules of prices, counts and limits.
 *
 * Facts only the phone maker's ROM knows (its version, overseas build, optional features) are read
 * from system properties named `ro.childrenmode.<name>`; on a device that does not set them the
 * plain default named at each one holds.
 */
object DeviceUtils {
    private const val PROP_PREFIX = "ro.childrenmode."

    /** Text is never drawn larger than this font scale, so fixed-size layouts keep their text. */
    const val MAX_FONT_SCALE = 1.3f

    /** The pixel size each text view was last capped to, so it is not capped a second time. */
    private val cappedSizes = WeakHashMap<TextView, Float>()

    /** Wallpapers offered by the wallpaper screen, by position. */
    private val WALLPAPERS = intArrayOf(
        R.drawable.wallpaper_1, R.drawable.wallpaper_2, R.drawable.wallpaper_3,
        R.drawable.wallpaper_4, R.drawable.wallpaper_5, R.drawable.wallpaper_6,
        R.drawable.wallpaper_7
    )

    /** The same members reached as `DeviceUtils.ioUtils.x`. */
    @JvmField
    val ioUtils: IoUtils = IoUtils

    /** The same members reached as `DeviceUtils.buttonStyler.x`. */
    @JvmField
    val buttonStyler: ButtonStyler = ButtonStyler

    private fun app(): Context = ChildrenModeAppLication.getInstance()

    private fun romFlag(name: String, default: Boolean): Boolean =
        SystemProperties.getBoolean(PROP_PREFIX + name, default)

    // ---------------------------------------------------------------- screen size and density

    /** A large screen (sw600dp and up) counts as a tablet. */
    @JvmStatic
    fun isTablet(context: Context): Boolean {
        return context.resources.configuration.smallestScreenWidthDp >= 600
    }

    /** [isTablet] for the application's own configuration. */
    @JvmStatic
    fun isPad(): Boolean = isTablet(app())

    @JvmStatic
    fun isTabletMode(): Boolean = isPad()

    @JvmStatic
    fun isPadMode(): Boolean = isPad()

    @JvmStatic
    fun isLargeScreen(): Boolean = isPad()

    /** Phones keep every screen upright; tablets follow the sensor. */
    @JvmStatic
    fun setupActivity(activity: Activity) {
        if (!isTablet(activity)) {
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    @JvmStatic
    fun isLandscape(context: Context): Boolean {
        return context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    }

    /** A device with a hinge (foldable) reports the hinge-angle sensor. */
    @JvmStatic
    fun isFoldable(context: Context): Boolean =
        context.packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_HINGE_ANGLE)

    @JvmStatic
    fun isFoldableDevice(context: Context): Boolean = isFoldable(context)

    @JvmStatic
    fun isFoldScreen(context: Context): Boolean = isFoldable(context)

    /** dp to whole pixels, rounded. */
    @JvmStatic
    fun dp2px(context: Context, dp: Float): Int = (dpToPx(context, dp) + 0.5f).toInt()

    @JvmStatic
    fun dp2pxInt(context: Context, dp: Int): Int = dp2px(context, dp.toFloat())

    /** dp to pixels, unrounded. */
    @JvmStatic
    fun dpToPx(context: Context, dp: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)

    /** sp to pixels, unrounded. */
    @JvmStatic
    fun spToPx(context: Context, sp: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.resources.displayMetrics)

    /** dp to whole pixels with the application's display metrics. */
    @JvmStatic
    fun dp2px(dp: Float): Int = dp2px(app(), dp)

    @JvmStatic
    fun dp2px(dp: Int): Int = dp2px(app(), dp.toFloat())

    @JvmStatic
    fun dp(dp: Int): Int = dp2px(app(), dp.toFloat())

    /**
     * A pixel size laid out for the device's stable density, scaled to the density the user's
     * display-size setting gives now.
     */
    @JvmStatic
    fun getScaledSize(px: Float): Float =
        px * app().resources.displayMetrics.densityDpi / DisplayMetrics.DENSITY_DEVICE_STABLE

    @JvmStatic
    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    @JvmStatic
    fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels

    private fun systemDimen(name: String): Int {
        val res = Resources.getSystem()
        val id = res.getIdentifier(name, "dimen", "android")
        return if (id > 0) res.getDimensionPixelSize(id) else 0
    }

    @JvmStatic
    fun getStatusBarHeight(context: Context): Int = systemDimen("status_bar_height")

    @JvmStatic
    fun getNavigationBarHeight(): Int = systemDimen("navigation_bar_height")

    /** The device draws an on-screen navigation bar (no hardware keys). */
    @JvmStatic
    fun hasNavigationBar(context: Context): Boolean {
        val res = Resources.getSystem()
        val id = res.getIdentifier("config_showNavigationBar", "bool", "android")
        return id > 0 && res.getBoolean(id)
    }

    /** Navigation by full-screen gestures (Settings.Secure "navigation_mode" 2) hides the bar. */
    @JvmStatic
    fun isFullScreen(context: Context): Boolean =
        Settings.Secure.getInt(context.contentResolver, "navigation_mode", 0) == 2

    /** The navigation bar is on screen: the device has one and gestures do not replace it. */
    @JvmStatic
    fun isNavigationBarShow(context: Context): Boolean =
        hasNavigationBar(context) && !isFullScreen(context)

    /** A shown bar sits at the bottom, except on a phone in landscape, where it moves aside. */
    @JvmStatic
    fun hasNavigationBarAtBottom(activity: Activity): Boolean =
        isNavigationBarShow(activity) && (isTablet(activity) || !isLandscape(activity))

    // ---------------------------------------------------------------- direction and locale

    /** The application's layout runs right to left. */
    @JvmStatic
    fun isRtl(): Boolean =
        app().resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL

    @JvmStatic
    fun isLayoutRtl(): Boolean = isRtl()

    /** The default locale's language is written right to left. */
    @JvmStatic
    fun isRtlLanguage(): Boolean =
        TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL

    /** The step from one page to the next in reading order: 1, or -1 right to left. */
    @JvmStatic
    fun rtlStep(): Int = if (isRtl()) -1 else 1

    @JvmStatic
    fun isEnglishLocale(): Boolean = Locale.getDefault().language == Locale.ENGLISH.language

    /** The default locale writes numbers with digits of its own (e.g. Arabic-Indic). */
    @JvmStatic
    fun isNumberFormatLocalized(): Boolean = NumberFormat.getInstance().format(0L) != "0"

    @JvmStatic
    fun isNightMode(): Boolean =
        (app().resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) ==
            Configuration.UI_MODE_NIGHT_YES

    @JvmStatic
    fun isLightMode(): Boolean = !isNightMode()

    // ---------------------------------------------------------------- the ROM's facts

    /** The ROM's version, e.g. 9.0 or 11.0; 0 on a device without the maker's ROM. */
    @JvmStatic
    fun getRomVersion(): Float =
        SystemProperties.get(PROP_PREFIX + "rom_version", "0").toFloatOrNull() ?: 0f

    @JvmStatic
    fun getOsVersion(): Float = getRomVersion()

    @JvmStatic
    fun getSdkVersion(): Float = getRomVersion()

    /** An overseas build (no China-only services); default false. */
    @JvmStatic
    fun isOverseas(): Boolean = romFlag("overseas", false)

    /** The third generation of the ROM's design; default false. */
    @JvmStatic
    fun isOs3(): Boolean = romFlag("os3", false)

    /** An education device; default false. */
    @JvmStatic
    fun isEduDevice(): Boolean = romFlag("edu_device", false)

    /** Refreshing lists without asking whether the network is up first; default false. */
    @JvmStatic
    fun isNetworkCheckSkipped(): Boolean = romFlag("skip_network_check", false)

    /** A device with a second screen; default false. */
    @JvmStatic
    fun isNexMode(context: Context): Boolean = romFlag("dual_screen", false)

    @JvmStatic
    fun isNexDevice(context: Context): Boolean = isNexMode(context)

    /** An e-ink screen; default false. */
    @JvmStatic
    fun isEInkProduct(context: Context): Boolean = romFlag("eink", false)

    /** A screen whose video needs the landscape side margins; default false. */
    @JvmStatic
    fun isSpecialDevice(context: Context): Boolean = romFlag("video_side_margins", false)

    /** The ROM's alternate colour scheme; default false. */
    @JvmStatic
    fun isAlternateMode(): Boolean = romFlag("alternate_colors", false)

    /** The settings screen's "more" entry; default false. */
    @JvmStatic
    fun isMoreEnabled(): Boolean = romFlag("settings_more", false)

    /** The settings title's right button without a child profile; default false. */
    @JvmStatic
    fun isTitleRightEnabled(): Boolean = romFlag("title_right", false)

    /** The child's fingerprints are enrolled with the parent's; default false. */
    @JvmStatic
    fun isKidsFingerMerged(): Boolean = romFlag("kids_finger_merged", false)

    /** Face unlock is offered by the ROM; default false. */
    @JvmStatic
    fun isFaceEnabled(): Boolean = romFlag("face_unlock", false)

    /** The device has face-authentication hardware. */
    @JvmStatic
    fun isFaceSupported(context: Context): Boolean =
        context.packageManager.hasSystemFeature(PackageManager.FEATURE_FACE)

    /** The ROM's eye-care display mode; default false. */
    @JvmStatic
    fun isEyeCareModeSupported(): Boolean = romFlag("eye_care", false)

    /** Casting the online classroom to a screen; default false. */
    @JvmStatic
    fun isCastSupported(): Boolean = romFlag("cast", false)

    /** Alipay is kept off the desktop; default: on overseas builds. */
    @JvmStatic
    fun isAlipayUnsupported(): Boolean = romFlag("alipay_unsupported", isOverseas())

    /** The app store entry on the desktop; default true. */
    @JvmStatic
    fun isAppStoreSupported(): Boolean = romFlag("app_store", true)

    /** The scan menu on the home tab; default true. */
    @JvmStatic
    fun isScanSupported(): Boolean = romFlag("scan", true)

    /** Clearing the web cache on leaving the web pages; default true. */
    @JvmStatic
    fun isCacheClearEnabled(): Boolean = romFlag("clear_web_cache", true)

    /** The ROM can blur a live background behind a view; default false. */
    @JvmStatic
    fun isBlurRenderSupported(): Boolean = romFlag("blur_render", false)

    @JvmStatic
    fun isBlurHelperSupported(): Boolean = isBlurRenderSupported()

    /** The ROM's id of the device's storage chip, for feedback; empty when not set. */
    @JvmStatic
    fun getUfsid(): String? = SystemProperties.get(PROP_PREFIX + "ufsid", "")

    /** Recommended games (Settings.Global "childrenmode_recommend_game" 1); default off. */
    @JvmStatic
    fun isRecommendGameAvailable(context: Context): Boolean =
        Settings.Global.getInt(context.contentResolver, "childrenmode_recommend_game", 0) == 1

    @JvmStatic
    fun isGameEnabled(context: Context): Boolean = isRecommendGameAvailable(context)

    /** The system noted an uninstalled desktop app (Settings.Global "childrenmode_app_deleted"). */
    @JvmStatic
    fun hasDeletedApp(): Boolean =
        Settings.Global.getInt(app().contentResolver, "childrenmode_app_deleted", 0) == 1

    // ---------------------------------------------------------------- device state and ids

    /** The Android user this process runs as. */
    @JvmStatic
    fun getUserId(context: Context): Int = Process.myUid() / 100000

    /** The lock screen has a PIN, pattern or password, which is the parent's password. */
    @JvmStatic
    fun isPasswordSet(): Boolean =
        (app().getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager).isDeviceSecure

    @JvmStatic
    fun isScreenOn(context: Context): Boolean =
        (context.getSystemService(Context.POWER_SERVICE) as PowerManager).isInteractive

    /** The IMEI where the app may read it, else "". */
    @JvmStatic
    fun getImei(): String {
        val tm = app().getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
        return try {
            tm?.imei ?: ""
        } catch (e: SecurityException) {
            ""
        }
    }

    @JvmStatic
    fun getAppVersion(context: Context): Int =
        context.packageManager.getPackageInfo(context.packageName, 0).versionCode

    @JvmStatic
    fun getVersionName(context: Context): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""

    /**
     * Brightness 0..255: the window's own brightness when the screen set one, else the system's.
     */
    @JvmStatic
    fun getScreenBrightness(activity: Activity): Int {
        val own = activity.window.attributes.screenBrightness
        if (own >= 0f) {
            return (own * 255).toInt()
        }
        return Settings.System.getInt(activity.contentResolver, Settings.System.SCREEN_BRIGHTNESS, 128)
    }

    // ---------------------------------------------------------------- wallpapers

    /** The wallpaper drawable at [position]; an unknown position gives the first one. */
    @JvmStatic
    fun getWallpaperRes(position: Int): Int = WALLPAPERS.getOrElse(position) { WALLPAPERS[0] }

    @JvmStatic
    fun getWallpaperResId(position: Int): Int = getWallpaperRes(position)

    /**
     * The system wallpaper (which the wallpaper screen sets) as a bitmap; where the system has none
     * to give, the desktop's own wallpaper.
     */
    @JvmStatic
    fun getWallpaperBitmap(): Bitmap? {
        val drawable = try {
            WallpaperManager.getInstance(app()).drawable
        } catch (e: SecurityException) {
            null
        } ?: app().getDrawable(getWallpaperRes(PreferenceModel.getInstance().getWallpaper24())) ?: return null
        if (drawable is BitmapDrawable) {
            return drawable.bitmap
        }
        val w = if (drawable.intrinsicWidth > 0) drawable.intrinsicWidth else getScreenWidth(app())
        val h = if (drawable.intrinsicHeight > 0) drawable.intrinsicHeight else getScreenHeight(app())
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, w, h)
        drawable.draw(canvas)
        return bitmap
    }

    // ---------------------------------------------------------------- images

    /** Decodes a picture, scaled down by powers of two until it fits the screen. */
    @JvmStatic
    fun decodeFile(path: String): Bitmap? {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, bounds)
        return BitmapFactory.decodeFile(path, screenSampled(bounds))
    }

    /** [decodeFile] for a content or file Uri. */
    @JvmStatic
    fun loadBitmap(context: Context, uri: Uri): Bitmap? {
        val resolver = context.contentResolver
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
        return resolver.openInputStream(uri)?.use {
            BitmapFactory.decodeStream(it, null, screenSampled(bounds))
        }
    }

    private fun screenSampled(bounds: BitmapFactory.Options): BitmapFactory.Options {
        val metrics = app().resources.displayMetrics
        return BitmapFactory.Options().apply {
            inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight,
                metrics.widthPixels, metrics.heightPixels)
        }
    }

    /** The largest power of two that keeps a width x height picture at least reqW x reqH. */
    @JvmStatic
    fun sampleSize(width: Int, height: Int, reqW: Int, reqH: Int): Int {
        var sample = 1
        while (width / (sample * 2) >= reqW && height / (sample * 2) >= reqH) {
            sample *= 2
        }
        return sample
    }

    // ---------------------------------------------------------------- formatting

    /** A price in fen (hundredths of a yuan) as yuan with two decimals: "1990" gives "19.90". */
    @JvmStatic
    fun fenToYuan(fen: String): String {
        return try {
            BigDecimal(fen.trim()).movePointLeft(2).setScale(2).toPlainString()
        } catch (e: NumberFormatException) {
            fen
        }
    }

    /** A series price from the server, in fen, as yuan; null gives "". */
    @JvmStatic
    fun formatPrice(fen: String?): String = if (fen == null) "" else fenToYuan(fen)

    /** A count with the default locale's grouping: "12345" gives "12,345". */
    @JvmStatic
    fun formatCount(count: String): String {
        val value = count.trim().toLongOrNull() ?: return count
        return NumberFormat.getIntegerInstance().format(value)
    }

    /** A limit with its unit: (500, "MB") gives "500MB", (20, "%") gives "20%". */
    @JvmStatic
    fun format(value: Int, unit: String): String = String.format(Locale.getDefault(), "%d%s", value, unit)

    @JvmStatic
    fun formatWithUnit(value: Int, unit: String): String = format(value, unit)

    // ---------------------------------------------------------------- collections and closing

    @JvmStatic
    fun isCollectionEmpty(collection: Collection<*>?): Boolean = IoUtils.isEmpty(collection)

    @JvmStatic
    fun isEmpty(collection: Collection<*>?): Boolean = IoUtils.isEmpty(collection)

    @JvmStatic
    fun isEmpty(text: CharSequence?): Boolean = TextUtils.isEmpty(text)

    @JvmStatic
    fun closeQuietly(closeable: AutoCloseable?) = com.vivo.childrenmode.common.util.IoUtils.closeQuietly(closeable)

    /** Deletes what the app keeps in its cache folder (web pages, pictures). */
    @JvmStatic
    fun clearCache(context: Context) {
        context.cacheDir.listFiles()?.forEach { it.deleteRecursively() }
    }

    @JvmStatic
    fun clearCache() = clearCache(app())

    // ---------------------------------------------------------------- windows

    /** Lets the window's content run under transparent system bars. */
    @JvmStatic
    fun setImmersive(activity: Activity) {
        val window = activity.window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.TRANSPARENT
        window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
    }

    /** Lets the window lay out past the screen edges (full-screen pictures). */
    @JvmStatic
    fun adaptScreen(activity: Activity) {
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
    }

    /**
     * A dialog-styled activity: a transparent full window, so the layout draws the dialog itself;
     * [dimmed] darkens what lies behind it.
     */
    @JvmStatic
    fun adaptWindow(activity: Activity, dimmed: Boolean) {
        val window = activity.window
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        window.setGravity(Gravity.CENTER)
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        if (dimmed) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }
    }

    @JvmStatic
    fun hideKeyboard(view: View?) {
        if (view == null) return
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    // ---------------------------------------------------------------- view styles

    /**
     * Keeps a view of the app's own colours (pictures, drawn charts, coloured buttons) out of the
     * system's forced dark mode.
     */
    @JvmStatic
    fun adaptView(view: View?) {
        if (view == null) return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            view.isForceDarkAllowed = false
        }
    }

    @JvmStatic
    fun adaptImageView(view: View?) = adaptView(view)

    @JvmStatic
    fun adaptIcon(view: View?) = adaptView(view)

    @JvmStatic
    fun adjustView(view: View?) = adaptView(view)

    @JvmStatic
    fun adjustImage(view: View?) = adaptView(view)

    @JvmStatic
    fun applyScale(view: View?) = applyStyle(view)

    /** A button keeps its colours in dark mode and its text within [MAX_FONT_SCALE]. */
    @JvmStatic
    fun adjustButton(view: View?) = applyStyle(view)

    /** [adaptView], and for text [applyTextStyle]. */
    @JvmStatic
    fun applyStyle(view: View?) {
        adaptView(view)
        if (view is TextView) {
            applyTextStyle(view)
        }
    }

    /**
     * Caps the text at [MAX_FONT_SCALE] of its size: with a larger system font scale the text is
     * set back so that it draws at that cap.
     */
    @JvmStatic
    fun applyTextStyle(textView: TextView?) {
        if (textView == null) return
        val metrics = textView.resources.displayMetrics
        val fontScale = textView.resources.configuration.fontScale
        if (fontScale > MAX_FONT_SCALE && cappedSizes[textView] != textView.textSize) {
            val spSize = textView.textSize / metrics.scaledDensity
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, cappedTextSize(spSize, metrics.density, fontScale))
            cappedSizes[textView] = textView.textSize
        }
    }

    /** Pixel size of [sp] text on a screen of [density] at font scale at most [MAX_FONT_SCALE]. */
    @JvmStatic
    fun cappedTextSize(sp: Float, density: Float, fontScale: Float): Float =
        sp * density * Math.min(fontScale, MAX_FONT_SCALE)

    @JvmStatic
    fun fontUtils(textView: TextView?) = applyTextStyle(textView)

    /** In dark mode a picture is dimmed so it does not glare; in light mode it is drawn as is. */
    @JvmStatic
    fun setDarkMode(imageView: ImageView?) {
        if (imageView == null) return
        if (isNightMode()) {
            imageView.setColorFilter(Color.argb(0x66, 0, 0, 0), PorterDuff.Mode.SRC_ATOP)
        } else {
            imageView.clearColorFilter()
        }
    }

    /** A title button in edit mode ("select all", "cancel") is drawn in bold. */
    @JvmStatic
    fun applyEditModeStyle(button: View?) {
        (button as? TextView)?.typeface = Typeface.DEFAULT_BOLD
    }

    /** Back to the normal weight outside edit mode. */
    @JvmStatic
    fun resetEditModeStyle(button: View?) {
        (button as? TextView)?.typeface = Typeface.DEFAULT
    }

    @JvmStatic
    fun enableStyle(button: View?) = applyEditModeStyle(button)

    @JvmStatic
    fun disableStyle(button: View?) = resetEditModeStyle(button)

    /**
     * Paints a title bar light (white, dark text) or dark (black, light text); the text colour is
     * applied to every TextView in it.
     */
    @JvmStatic
    fun setTitleBarTheme(titleBar: View, dark: Boolean) {
        titleBar.setBackgroundColor(if (dark) Color.BLACK else Color.WHITE)
        tintText(titleBar, if (dark) Color.WHITE else Color.BLACK)
    }

    private fun tintText(view: View, color: Int) {
        if (view is TextView) {
            view.setTextColor(color)
        } else if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                tintText(view.getChildAt(i), color)
            }
        }
    }

    /**
     * The members callers reach as `DeviceUtils.IoUtils.x` and `DeviceUtils.ioUtils.x`: the same
     * facts as above under the names those callers use, plus input and click rules.
     */
    object IoUtils {
        /** Two taps closer than this count as one. */
        const val FAST_CLICK_INTERVAL_MS = 500L

        private var lastClickTime = 0L

        @JvmStatic
        fun isRtl(): Boolean = DeviceUtils.isRtl()

        /** 1, or -1 when the layout runs right to left. */
        @JvmStatic
        fun getDirectionFactor(): Int = rtlStep()

        @JvmStatic
        fun dp2px(context: Context, dp: Float): Int = DeviceUtils.dp2px(context, dp)

        @JvmStatic
        fun getScreenWidth(context: Context): Int = DeviceUtils.getScreenWidth(context)

        @JvmStatic
        fun screenWidth(context: Context): Int = DeviceUtils.getScreenWidth(context)

        @JvmStatic
        fun getScreenHeight(context: Context): Int = DeviceUtils.getScreenHeight(context)

        @JvmStatic
        fun getRomVersion(): Float = DeviceUtils.getRomVersion()

        @JvmStatic
        fun romVersion(): Float = DeviceUtils.getRomVersion()

        @JvmStatic
        fun sdkInt(): Float = DeviceUtils.getRomVersion()

        /** The Android API level. */
        @JvmStatic
        fun sdkVersion(): Int = Build.VERSION.SDK_INT

        @JvmStatic
        fun isOversea(): Boolean = isOverseas()

        @JvmStatic
        fun isEmpty(collection: Collection<*>?): Boolean =
            com.vivo.childrenmode.common.util.IoUtils.isEmpty(collection)

        @JvmStatic
        fun formatValue(value: Int, unit: String): String = format(value, unit)

        @JvmStatic
        fun adaptView(view: View?) = DeviceUtils.adaptView(view)

        /** An animation that plays over and over. */
        @JvmStatic
        fun initAnimationView(view: LottieAnimationView) {
            view.repeatCount = LottieDrawable.INFINITE
        }

        /** A dialog-styled activity's window, dimming what lies behind. */
        @JvmStatic
        fun setupWindow(activity: Activity) = adaptWindow(activity, true)

        /**
         * True when this tap follows the last one within [FAST_CLICK_INTERVAL_MS]; the caller then
         * drops it.
         */
        @JvmStatic
        @Synchronized
        fun isFastClick(): Boolean {
            val now = SystemClock.elapsedRealtime()
            val fast = now - lastClickTime < FAST_CLICK_INTERVAL_MS
            if (!fast) {
                lastClickTime = now
            }
            return fast
        }

        /** The field takes only digits, and no number above [max]. */
        @JvmStatic
        fun setInputLimit(editText: EditText?, max: Int) {
            editText?.filters = arrayOf(maxValueFilter(max))
        }

        /** Rejects an edit whose result is not a whole number from 0 to [max]. */
        @JvmStatic
        fun maxValueFilter(max: Int): InputFilter = InputFilter { source, start, end, dest, dstart, dend ->
            val result = dest.subSequence(0, dstart).toString() +
                source.subSequence(start, end) + dest.subSequence(dend, dest.length)
            if (result.isEmpty()) return@InputFilter null
            val value = if (result.all { it in '0'..'9' }) result.toLongOrNull() else null
            if (value != null && value <= max) null else ""
        }

        /** Lets the screen's content run under the system bars. */
        @JvmStatic
        fun remedy(activity: Activity) = setImmersive(activity)

        @JvmStatic
        fun hasNavigationBar(context: Context): Boolean = DeviceUtils.hasNavigationBar(context)

        @JvmStatic
        fun hasNavigationBarAtBottom(activity: Activity): Boolean =
            DeviceUtils.hasNavigationBarAtBottom(activity)

        @JvmStatic
        fun getNavigationBarHeight(): Int = DeviceUtils.getNavigationBarHeight()

        @JvmStatic
        fun isFullScreen(context: Context): Boolean = DeviceUtils.isFullScreen(context)

        @JvmStatic
        fun hasFaceHardware(context: Context): Boolean = DeviceUtils.isFaceSupported(context)

        @JvmStatic
        fun isFaceSupported(): Boolean = isFaceEnabled()

        @JvmStatic
        fun getCurrentUserId(context: Context): Int = getUserId(context)

        @JvmStatic
        fun isKeyguardSecure(context: Context): Boolean =
            (context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager).isKeyguardSecure

        @JvmStatic
        fun isBlurSupported(): Boolean = isBlurRenderSupported()

        /** The picture the password screen blurs behind itself: the wallpaper. */
        @JvmStatic
        fun getBlurBackground(): Bitmap? = getWallpaperBitmap()

        /** A blur layer covers its whole parent. */
        @JvmStatic
        fun fitBlurView(view: View?) {
            view?.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    /** The members callers reach as `DeviceUtils.ButtonStyler.x` and `DeviceUtils.buttonStyler.x`. */
    object ButtonStyler {
        @JvmStatic
        fun dp2px(context: Context, dp: Float): Int = DeviceUtils.dp2px(context, dp)

        @JvmStatic
        fun getScreenWidth(context: Context): Int = DeviceUtils.getScreenWidth(context)

        @JvmStatic
        fun style(view: View?) = applyStyle(view)
    }
}
