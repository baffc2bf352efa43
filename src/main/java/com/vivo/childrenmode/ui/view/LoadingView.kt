/*
 * Shows a loading message under a progress bar. When the animated attribute is set, an animation
 * drawable is drawn above the text in place of the bar. Text, color, size and animation are read
 * from XML attributes once in init, and afterwards the setters change only the text view.
 */
package com.vivo.childrenmode.ui.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.os.Build
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.vivo.childrenmode.R
import com.vivo.childrenmode.common.util.DeviceUtils

class LoadingView @JvmOverloads constructor(
    private val mContext: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(mContext, attrs, defStyleAttr) {
    /**
     * Raw pixels from getDimension; 0 means the layout's own size is kept.
     */
    private var textSize = 0f
    lateinit var mProgressBar: ProgressBar
    lateinit var mLoadingNotiView: TextView
    private var loadingText: String? = null
    private var animated: Boolean = false
    private var textColor = 0
    init {
        // Attribute indices used: 0 text, 1 color, 2 text size, 3 animated flag.
        val typedArray = mContext.obtainStyledAttributes(attrs, R.styleable.LoadingView)
        try {
            textSize = typedArray.getDimension(2, 0f)
            loadingText = typedArray.getString(0)
            animated = typedArray.getBoolean(3, false)
            // Falls back to a color resource when the attribute is absent.
            textColor = typedArray.getColor(1, resources.getColor(R.color.vivo_upgrade_title_color))
        } finally {
            typedArray.recycle()
        }
        initView()
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initView() {
        val view = LayoutInflater.from(mContext).inflate(resources.getLayout(R.layout.loading_view), this)
        mProgressBar = view.findViewById<View>(R.id.loading_progress_bar) as ProgressBar
        mLoadingNotiView = view.findViewById<View>(R.id.loading_progress_text) as TextView
        // An empty or missing attribute text falls back to a string resource; the block below sets
        // it again, choosing between two resources by SDK level.
        mLoadingNotiView!!.text = if (TextUtils.isEmpty(loadingText))
            mContext.getString(R.string.checkupgrade_tips)
            else
            loadingText
        if (DeviceUtils.ioUtils.sdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
            mLoadingNotiView.text = if (TextUtils.isEmpty(loadingText)) mContext.getString(R.string.checkupgrade_tips) else loadingText
        } else {
            mLoadingNotiView.text = if (TextUtils.isEmpty(loadingText)) mContext.getString(R.string.loading) else loadingText
        }
        if (textSize != 0f) {
            // Applied in pixels because getDimension has already converted the value to pixels.
            mLoadingNotiView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        }
        mLoadingNotiView.setTextColor(textColor)
        if (animated) {
            mProgressBar.visibility = View.GONE
            // Bounds must be set explicitly, because setCompoundDrawablesRelative draws the
            // drawable with the bounds it already has.
            val loadingDrawable = resources.getDrawable(R.drawable.loading_anim, null) as AnimationDrawable
            loadingDrawable.setBounds(
                0, 0,
                resources.getDimension(R.dimen.loading_drawable_width).toInt(),
                resources.getDimension(R.dimen.loading_drawable_height).toInt()
            )
            mLoadingNotiView.setCompoundDrawablesRelative(null, loadingDrawable, null, null)
            // Starts the frame animation; nothing in this class stops it.
            loadingDrawable.start()
        }
    }

    fun setLoadingText(loadingText: String?) {
        mLoadingNotiView.text = loadingText
    }

    /**
     * TextView.setTextSize(float) treats the value as scaled pixels, unlike the pixel unit applied
     * for the attribute in initView.
     */
    fun setLoadingTextSize(dimension: Float) {
        mLoadingNotiView.textSize = dimension
    }
}
