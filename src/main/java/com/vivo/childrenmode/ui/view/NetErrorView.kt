/*
 * Inflates a fixed layout into this LinearLayout and sets up an error label from XML attributes.
 * When an attribute is missing, the label falls back to a default text size, string and top
 * drawable. Click listeners set on the view itself go to the retry label and not to the container,
 * while setLayoutOnClickListener targets the inner layout. The retry label dims while pressed
 * through the shared TouchAlphaListener, and the public setters change the image, text or retry
 * visibility after construction.
 */
package com.vivo.childrenmode.ui.view

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.vivo.childrenmode.R
import com.vivo.childrenmode.common.util.DeviceUtils

class NetErrorView @JvmOverloads constructor(
    private val mContext: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
): LinearLayout(mContext, attrs, defStyleAttr) {
    lateinit var mErrorImg: TextView
    lateinit var mRetryView: TextView

    init {
        initView(attrs)
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initView(attrs: AttributeSet?) {
        // Because a root is passed, the inflated views are attached as children and the call
        // returns this view, so the later lookups on parseView search those children.
        val parseView = LayoutInflater.from(mContext).inflate(resources.getLayout(R.layout.net_error_view), this)
        // The typed array is read fully before recycle() below, since its values must not be read
        // after it is recycled.
        val style = mContext.obtainStyledAttributes(attrs, R.styleable.NetErrorView)
        // Indexes into R.styleable.NetErrorView: 3 text size, 1 text, 0 image
        val textSize = style.getDimension(
                3,
                resources.getDimension(R.dimen.default_net_error_text_size)
        )
        var errorAs = style.getString(1)
        // isEmpty treats both a null and an empty attribute as missing, so either one gets the
        // default string.
        if (TextUtils.isEmpty(errorAs)) {
            errorAs = resources.getString(R.string.net_error_need_check)
        }
        val imgBgId = style.getResourceId(
                0,
                R.drawable.net_error_bg
        )
        style.recycle()
        // Only the resource id is needed here, so loading the drawable after recycling the typed
        // array is fine.
        val errorImgBg = resources.getDrawable(imgBgId, null)
        mErrorImg = parseView.findViewById(R.id.network_err_image)
        DeviceUtils.buttonStyler.style(mErrorImg)
        // getDimension already returns pixels, so the size is applied as PX to avoid scaling it a
        // second time.
        mErrorImg.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        // The drawable goes in the top slot, which places the image above the label's text.
        mErrorImg.setCompoundDrawablesRelativeWithIntrinsicBounds(null, errorImgBg, null, null)
        mErrorImg.text = errorAs

        mRetryView = parseView.findViewById(R.id.retry_tv)
        mRetryView.setOnTouchListener(TouchAlphaListener)
    }

    /**
     * Overriding this means the container itself never receives the listener, and a tap counts
     * only on the retry label.
     */
    override fun setOnClickListener(l: OnClickListener?) {
        if (mRetryView != null) {
            mRetryView.setOnClickListener(l)
        }
    }

    fun setErrorImg(errAs: Int) {
        val drawable = mContext.resources.getDrawable(errAs, null)
        // Only the top slot is filled, so the non-relative variant gives the same placement as the
        // one used in initView.
        mErrorImg.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null)
    }

    fun setErrorText(errAs: String?) {
        mErrorImg.text = errAs
    }

    fun setRetryViewVisibility(visibility: Int) {
        mRetryView.visibility = visibility
    }

    fun setLayoutOnClickListener(l: OnClickListener?) {
        findViewById<View>(R.id.net_err_layout).setOnClickListener(l)
    }

    /**
     * A single object is shared by every instance; it keeps no state and only changes the alpha of
     * the view it is given.
     */
    object TouchAlphaListener : OnTouchListener {
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            when (event.action) {
                MotionEvent.ACTION_UP -> {
                    v.alpha = 1f
                }
                MotionEvent.ACTION_DOWN -> {
                    v.alpha = 0.7f
                }
                MotionEvent.ACTION_CANCEL -> {
                    v.alpha = 1f
                }
                else -> {
                }
            }
            // Returning false leaves the event unconsumed, so the view's normal press and click
            // handling still runs after the alpha change.
            return false
        }
    }
}
