/*
 * Shows one wallpaper full screen. initData turns the "resId" extra into a drawable id, sets that
 * drawable as the window background and asks the presenter for a full-screen bitmap. If a bitmap
 * comes back, it fills an ImageView sized to its height and the two app labels are hidden. If none
 * comes back, the ImageView is hidden and the music and camera labels get an app name and icon,
 * from MainModel's app list or from the PackageManager. A tap on the root view closes the screen,
 * and its bottom margin follows the navigation bar.
 */
package com.vivo.childrenmode.ui.activity

import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.vivo.childrenmode.R
import com.vivo.childrenmode.contract.WallpaperDetailContract
import com.vivo.childrenmode.common.util.DeviceUtils
import com.vivo.childrenmode.model.MainModel
import com.vivo.childrenmode.presenter.WallpaperDetailPresenter
import com.vivo.childrenmode.ui.view.PageIndicator
import com.vivo.childrenmode.ui.view.helper.BitmapDecoder
import com.vivo.childrenmode.ui.view.helper.InputMethodUtils
import com.vivo.childrenmode.util.image.AppIconLoader
import com.vivo.childrenmode.util.LogUtil2

class WallpaperFullScreenActivity :
    BaseActivity<WallpaperDetailContract.Presenter>(), WallpaperDetailContract.View2{


    private lateinit var fullscreenImage: ImageView
    private lateinit var pageIndicator: PageIndicator
    private lateinit var res: Resources
    /**
     * These are nullable labels with a top icon. They are filled only when no full-screen bitmap
     * is available.
     */
    private var musicIcon: TextView? = null
    private var cameraIcon: TextView? = null
    private lateinit var context: Context
    private lateinit var rootView: View


    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate, because initData dereferences getPresenter() with !! and
        // would throw if it were unset.
        setPresenter(WallpaperDetailPresenter(this, this))
        super.onCreate(savedInstanceState)
        DeviceUtils.adaptScreen(this)
        window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
    }

    override fun useVivoCommonTitle(): Boolean {
        return false
    }

    override fun initData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_child_fullscreen)
        val intent = intent
        // A missing extra gives 0. Because 0 is below 10, it is read as wallpaper position 0 and
        // mapped to its drawable id.
        var resid = intent.getIntExtra("resId", 0)
        if (resid < 10 ) {
            // small values are wallpaper positions, map them to drawable ids
            resid = DeviceUtils.getWallpaperResId(resid)
        }
        LogUtil2.d(TAG, "resId=$resid")
        res = getResources()
        context = this
        rootView = findViewById<View>(R.id.rootview)
        // A tap anywhere on the root layout closes the preview.
        rootView.setOnClickListener { finish() }


        // 获取所需控件实例
        fullscreenImage = findViewById<View>(R.id.fullscreen_image) as ImageView
        musicIcon = findViewById<View>(R.id.music_icon) as TextView
        cameraIcon = findViewById<View>(R.id.camera_icon) as TextView
        pageIndicator = findViewById<View>(R.id.dot) as PageIndicator
        val mFocuspic = getDrawable(R.drawable.launcher_count_indicator_active)
        val mDefocuspic = getDrawable(R.drawable.launcher_count_indicator_normal)
        pageIndicator.setDrawables(mFocuspic!!, mDefocuspic!!)
        // The indicator shows a single page, so one dot is drawn.
        pageIndicator.setPageCount(1)

        //更改背景
        val fullpic: Drawable? = context.getDrawable(resid)
        // The drawable is the window background whichever branch follows, so it stays behind the
        // ImageView or the app labels.
        window.decorView.background = fullpic
        val resBitmap = getPresenter()!!.getFullScreenBitmap(resid)
        if (null != resBitmap) {
            val draw1 = BitmapDrawable(resBitmap)
            val params = fullscreenImage.layoutParams
            // Only the height follows the bitmap's pixel height. The width keeps whatever the
            // layout gives it.
            params.height = resBitmap.height
            fullscreenImage.layoutParams = params
            fullscreenImage.background = draw1
            musicIcon?.visibility = View.GONE
            cameraIcon?.visibility = View.GONE
        } else {
            fullscreenImage.visibility = View.GONE
            bindAppView("com.android.bbkmusic", musicIcon)
            bindAppView("com.android.camera", cameraIcon)
        }
        adaptNavigationBar()
    }

    /**
     * bind item appname and icon
     */
    private fun bindAppView(pkgName: String, textView: TextView?) {
        val appIconSize = res.getDimensionPixelSize(R.dimen.app_icon_size_large)
        val appList = MainModel.getInstance().appList
        // The lookup runs twice. The first call only picks the branch: an app known to MainModel
        // uses its cached icon, and any other package is looked up through the PackageManager.
        if (appList?.getAddible(pkgName) != null) {
            val app = appList.getAddible(pkgName)
            if (app != null) {
                textView!!.text = app.appName
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        res.getDimensionPixelSize(R.dimen.app_name_text_size).toFloat())
                val drawable = BitmapDrawable(AppIconLoader.getIconBitmap(app))
                // setCompoundDrawables uses the drawable's current bounds, so they are set to a
                // square of app_icon_size_large first.
                drawable.setBounds(0, 0, appIconSize, appIconSize)
                textView.setCompoundDrawables(null, drawable, null, null)
            }
        } else {
            // If the package is not installed, NameNotFoundException is caught and logged, and the
            // label keeps its layout text.
            try {
                val info = InputMethodUtils.getPackageManager()!!.getApplicationInfo(
                        pkgName, 0)
                val label = InputMethodUtils.getPackageManager()!!
                        .getApplicationLabel(info).toString()
                textView!!.text = label
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        res.getDimensionPixelSize(R.dimen.app_name_text_size).toFloat())
                // The icon comes from the activity's own packageManager, while the label above
                // comes from InputMethodUtils.
                val drawable = BitmapDecoder.getIconDrawable(packageManager.getApplicationIcon(pkgName))
                drawable.setBounds(0, 0, appIconSize, appIconSize)
                textView.setCompoundDrawables(null, drawable, null, null)
            } catch (e: PackageManager.NameNotFoundException) {
                LogUtil2.d(TAG, "not found $textView")
            }

        }
    }

    /**
     * The root view's bottom margin is set to the navigation bar height while the bar is shown, so
     * content is not drawn under it.
     */
    private fun adaptNavigationBar() {
        val isNavigationBarShow = DeviceUtils.isNavigationBarShow(this@WallpaperFullScreenActivity)
        if (isNavigationBarShow) {
            val navigationBarHeight = DeviceUtils.getNavigationBarHeight()
            val rootParams = rootView.layoutParams as ViewGroup.MarginLayoutParams
            rootParams.bottomMargin = navigationBarHeight
            rootView.layoutParams = rootParams
            LogUtil2.d(TAG, "adapterNavigationBar navigationBarHeight:" + navigationBarHeight)
        } else {
            val rootParams = rootView.layoutParams as ViewGroup.MarginLayoutParams
            // The margin is reset to 0 when the bar is hidden, so no space from an earlier or
            // layout-defined margin remains.
            rootParams.bottomMargin = 0
            rootView.layoutParams = rootParams
        }
    }

    companion object {
        private const val TAG = "CM.WallpaperFullScreen"
    }


}
