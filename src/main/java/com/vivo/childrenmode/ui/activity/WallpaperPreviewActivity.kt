/*
 * Previews one built-in wallpaper chosen by the "position" extra and offers two actions through
 * the presenter. The finish button applies and saves the wallpaper, shows a toast and closes the
 * activity. The preview button asks the presenter to preview the same drawable id.
 */
package com.vivo.childrenmode.ui.activity

import android.content.Context
import android.content.res.Resources
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.Toast
import com.vivo.childrenmode.R
import com.vivo.childrenmode.contract.WallpaperPreviewContract
import com.vivo.childrenmode.common.util.DeviceUtils
import com.vivo.childrenmode.presenter.WallpaperPreviewPresenter

class WallpaperPreviewActivity : BaseActivity<WallpaperPreviewContract.Presenter>(), WallpaperPreviewContract.View2 {
    private lateinit var previewImage: ImageView
    private lateinit var finishButton: Button
    private lateinit var previewButton: Button
    private lateinit var res: Resources
    private lateinit var context: Context

    /**
     * res and context are set before super.onCreate, so they are ready when initData reads them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        setPresenter(WallpaperPreviewPresenter(this, this))
        res = getResources()
        context = this
        super.onCreate(savedInstanceState)
    }

    override fun initData(savedInstanceState: Bundle?) {
        setTitle(R.string.settings_wallpaper)
        setContentView(R.layout.activity_child_wallpaper_preview)

        // A missing extra gives position 0, which maps to the first wallpaper's drawable id.
        val position = intent.getIntExtra("position", 0)
        val exposureId = position
        val resid = DeviceUtils.getWallpaperResId(exposureId)

        previewImage = findViewById(R.id.image_preview)
        finishButton = findViewById(R.id.button_finish)
        previewButton = findViewById(R.id.button_preview)

        // The theme color is applied to the buttons only when getRomVersion() returns 9 or more.
        // Otherwise the layout's colors stay.
        if (DeviceUtils.getRomVersion() >= 9) {
            val themeColor = res.getColor(R.color.childremode_theme_color)
            finishButton.setTextColor(themeColor)
            previewButton.setTextColor(themeColor)
        }
        previewImage.setImageDrawable(res.getDrawable(resid))
        finishButton.setOnClickListener{
            // The wallpaper is applied first, then saved, and only then is the success toast shown
            // and the activity finished.
            getPresenter()!!.applyWallpaper(resid)
            getPresenter()!!.saveWallpaper(resid)
            Toast.makeText(context, res.getString(R.string.apply_success), Toast.LENGTH_SHORT).show()
            finish()
        }
        previewButton.setOnClickListener{
            // Preview leaves this activity open. It only passes the same resid to the presenter.
            getPresenter()!!.previewWallpaper(resid)
        }
    }
}
