/*
 * An overlay for a video screen that shows a back icon, a message and an action button. Which
 * message, button label and top image appear depends on the current warning kind and the screen
 * orientation. The constructor inflates the layout and wires the button. Callers then set a
 * listener and call updateWarnState. When the configuration changes, onConfigurationChanged resets
 * the back icon's start margin and redraws the stored warning for the new orientation. A button
 * click reports the stored warning kind to the listener.
 */
package com.vivo.childrenmode.ui.view.media

import android.content.Context
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.vivo.childrenmode.R
import com.vivo.childrenmode.common.util.DeviceUtils
import com.vivo.childrenmode.ui.view.CustomButton
import com.vivo.childrenmode.ui.view.CustomImageView

class VideoPlayWarnView @JvmOverloads constructor(context: Context,
                                                  attrs: AttributeSet? = null,
                                                  defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {
    private lateinit var errorBack: CustomImageView
    private var warnText: TextView? = null
    private var warnButton: CustomButton? = null
    private var warnClickListener: OnWarnClickListener? = null
    /**
     * Starts as None, so a click before any updateWarnState call reports None.
     */
    private var warnType = WarnType.None
    /**
     * This is read once at construction and afterwards changes only in onConfigurationChanged.
     * updateWarnState reads this field, not the live configuration.
     */
    private var orientation = resources.configuration.orientation

    init {
        initView()
    }

    fun setWarnClickListener(listener: OnWarnClickListener?) {
        warnClickListener = listener
    }

    private fun initView() {
        LayoutInflater
                .from(context)
                .inflate(R.layout.layout_video_play_cover_warn, this)
        errorBack = findViewById(R.id.error_back)
        warnText = findViewById(R.id.warn_text)
        DeviceUtils.fontUtils(warnText)
        warnButton = findViewById(R.id.warn_btn)
        // Only the landscape margin is set here. In portrait, the inflated margin stays until a
        // configuration change.
        if (DeviceUtils.isLandscape(context.getApplicationContext())) {
            var backParams = errorBack!!.layoutParams as LayoutParams
            backParams!!.marginStart =
                getResources().getDimensionPixelSize(R.dimen.video_play_back_margin_start_landscape)
            errorBack!!.setLayoutParams(backParams)
        }
        // The listener is looked up at click time, so it can be set at any point after
        // construction. With no listener, a click does nothing.
        warnButton!!.setOnClickListener({ v ->
            if (warnClickListener != null) {
                warnClickListener!!.onWarnClick(warnType)
            }
        })
    }

    /**
     * Overridden so that a listener set on this view is attached to the back icon only, not to the
     * whole overlay.
     */
    override fun setOnClickListener(l: OnClickListener?) {
        errorBack!!.setOnClickListener(l)
    }

    /**
     * Sets visibility, message, top drawable and button label for the given kind, using the stored
     * orientation. For example, None in portrait hides both views, while None in landscape shows
     * the network error text with its image above it and the retry label.
     */
    fun updateWarnState(warnType: WarnType) {
        this.warnType = warnType
        // This branch shows text and button, clears the top drawable and sets the two texts.
        if (warnType == WarnType.MobileDataWarn) {
            warnText!!.visibility = View.VISIBLE
            warnButton!!.visibility = View.VISIBLE
            warnText!!.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            warnText!!.setText(
                getResources()
                    .getString(R.string.video_show_mobile_data_warn_confirm)
            )
            warnButton!!.setText(
                getResources().getString(R.string.video_continue_play_text)
            )
        } else if (warnType == WarnType.VideoPlayErrorWarn) {
            warnText!!.visibility = View.VISIBLE
            warnButton!!.visibility = View.VISIBLE
            warnText!!.setText(getResources().getString(R.string.net_error_need_check))
            // In any orientation other than portrait or landscape, the previous top drawable stays
            // in place.
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                warnText!!.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                var img: Drawable =
                    getResources().getDrawable(R.drawable.net_error_bg, null)
                warnText!!.setCompoundDrawablesWithIntrinsicBounds(null, img, null, null)
            }
            warnButton!!.setText(getResources().getString(R.string.retry_button))
        } else if (warnType == WarnType.None) {
            // Here, every orientation other than portrait takes the landscape-style branch.
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                warnText!!.visibility = View.INVISIBLE
                warnButton!!.visibility = View.INVISIBLE
            } else {
                warnText!!.visibility = View.VISIBLE
                warnButton!!.visibility = View.VISIBLE
                warnText!!.setText(getResources().getString(R.string.net_error_need_check))
                var img = getResources().getDrawable(R.drawable.net_error_bg, null)
                warnText!!.setCompoundDrawablesWithIntrinsicBounds(null, img, null, null)
                warnButton!!.setText(getResources().getString(R.string.retry_button))
            }
        } else if (warnType == WarnType.VideoPlayErrorWarnFirst) {
            // In an orientation other than portrait or landscape, this kind changes nothing at
            // all.
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                warnText!!.visibility = View.INVISIBLE
                warnButton!!.visibility = View.INVISIBLE
                warnText!!.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                warnText!!.visibility = View.VISIBLE
                warnButton!!.visibility = View.VISIBLE
                warnText!!.setText(getResources().getString(R.string.net_error_need_check))
                var img = getResources().getDrawable(R.drawable.net_error_bg, null)
                warnText!!.setCompoundDrawablesWithIntrinsicBounds(null, img, null, null)
                warnButton!!.setText(getResources().getString(R.string.retry_button))
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The margin is updated first. The new orientation is then stored before redrawing,
        // because updateWarnState reads that field.
        var backParams = errorBack!!.layoutParams as LayoutParams
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            backParams!!.marginStart =
                getResources().getDimensionPixelSize(R.dimen.video_play_back_margin_start_landscape)
            errorBack!!.setLayoutParams(backParams)
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            backParams!!.marginStart = getResources().getDimensionPixelSize(R.dimen.video_play_back_margin_start)
            errorBack!!.setLayoutParams(backParams)
        }
        orientation = newConfig.orientation
        updateWarnState(warnType)
    }

    /**
     * True for every warning kind except MobileDataWarn.
     */
    val isErrorWarn: Boolean
        get() {
            return warnType == WarnType.VideoPlayErrorWarn || warnType == WarnType.None || warnType == WarnType.VideoPlayErrorWarnFirst
        }

    enum class WarnType {
        None, MobileDataWarn, VideoPlayErrorWarn, VideoPlayErrorWarnFirst
    }

    interface OnWarnClickListener {
        fun onWarnClick(warnType: WarnType?)
    }
}
