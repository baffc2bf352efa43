/*
 * A navigation item that shows a Lottie animation and a label, configured from the NavItemView XML
 * attributes. Selecting it plays the animation and fades the label from the unselected to the
 * selected color. Deselecting stops the fade and shows a still fallback image. Any click listener
 * set on it selects the item before it calls the caller's listener.
 */
package com.vivo.childrenmode.ui.view

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView

import com.airbnb.lottie.LottieAnimationView
import com.vivo.childrenmode.R
import com.vivo.childrenmode.common.util.DeviceUtils

class NavItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private var innerOnClickListener: OnClickListener? = null

    private var animationFile = ""

    private var fallbackImageRes = 0

    private var text = ""

    private var unselectedTextColor = 0

    private var selectedTextColor = 0

    private var itemSelected = false

    private var colorAnimator: ValueAnimator

    init {
        // 读取 NavItemView 自定义属性
        val typedArray =
            context.obtainStyledAttributes(attrs, R.styleable.NavItemView)
        // Attributes are read by index. The animation file at index 2 and the text at index 3 are
        // required, because a missing one makes getString return null and !! throw.
        animationFile = typedArray.getString(2)!!
        fallbackImageRes = typedArray.getResourceId(1, 0)
        text = typedArray.getString(3)!!
        unselectedTextColor = typedArray.getColor(4, 0)
        selectedTextColor = typedArray.getColor(5, 0)
        itemSelected = typedArray.getBoolean(0, false)
        typedArray.recycle()

        // Interpolates ARGB from the unselected to the selected color over 150 ms; with
        // repeatCount 0, the REVERSE mode never takes effect.
        colorAnimator =
            ValueAnimator.ofArgb(unselectedTextColor, selectedTextColor)
        colorAnimator.run {
            duration = 150
            repeatCount = 0
            repeatMode = ValueAnimator.REVERSE
        }

        // Inflation must come before the findViewById calls below, because the children exist only
        // once they are attached to this view.
        LayoutInflater.from(context)
            .inflate(R.layout.nav_item_view, this, true)

        findViewById<TextView>(R.id.mNavItemTextView).text = text

        colorAnimator.addUpdateListener { valueAnimator ->
            findViewById<TextView>(R.id.mNavItemTextView).setTextColor(valueAnimator.animatedValue as Int)
        }

        // 初始化 itemSelected
        setItemSelected(itemSelected)

        DeviceUtils.IoUtils.adaptView(this)
    }

    override fun setOnClickListener(listener: OnClickListener?) {
        // Wraps the listener so a tap always selects this item first; even a null listener
        // installs a wrapper that selects.
        innerOnClickListener = OnClickListener {
            setItemSelected(true)
            listener?.onClick(it)
        }
        super.setOnClickListener(innerOnClickListener)
    }

    fun setItemSelected(selected: Boolean) {
        itemSelected = selected
        if (selected) {
            findViewById<LottieAnimationView>(R.id.mNavItemAnimView).setAnimation(animationFile)
            findViewById<LottieAnimationView>(R.id.mNavItemAnimView).playAnimation()
            // Starting again restarts the fade from the unselected color, even if the item is
            // already selected.
            colorAnimator.start()
        } else {
            // Cancelling can stop mid-fade, so the label color is reset explicitly below.
            colorAnimator.cancel()
            findViewById<LottieAnimationView>(R.id.mNavItemAnimView).clearAnimation()
            findViewById<LottieAnimationView>(R.id.mNavItemAnimView).setImageResource(fallbackImageRes)
            findViewById<TextView>(R.id.mNavItemTextView).setTextColor(unselectedTextColor)
        }
    }
}
