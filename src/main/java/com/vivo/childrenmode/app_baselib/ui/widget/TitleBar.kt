/*
 * Wraps an inflated title bar layout in a ConstraintLayout and lets callers set text, size, color,
 * icons, visibility, margins and click listeners on its child views. The constructor looks up each
 * child once by id and stores it in a nullable field. Every setter uses a safe call, so a child
 * missing from the layout makes that setter a no-op. The apply…Layout presets change only some
 * views' visibility and start margins. Anything a preset leaves alone keeps what an earlier call
 * set, so the result depends on the order of presets and show/hide calls.
 */
package com.vivo.childrenmode.app_baselib.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.vivo.childrenmode.app_baselib.R

class TitleBar : ConstraintLayout {
    var backButton: ImageView? = null
        private set
    var leftButton: TextView? = null
        private set
    private var centerButton: TextView? = null
    var rightButton: TextView? = null
        private set
    private var rootView: ConstraintLayout? = null
    private var firstRightIcon: ImageView? = null
    var rightIcon2: ImageView? = null
        private set

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : super(
        context, attrs, defStyle
    ) {
        // Inflates with this bar as the attached root, so the layout's views are already children
        // when the id lookups below run.
        LayoutInflater.from(context).inflate(R.layout.titlebar_layout, this)
        backButton = findViewById(R.id.back_press)
        leftButton = findViewById(R.id.left_text)
        centerButton = findViewById(R.id.center_text)
        rightButton = findViewById(R.id.right_text)
        rootView = findViewById(R.id.root_view)
        firstRightIcon = findViewById(R.id.firstRightImg)
        rightIcon2 = findViewById(R.id.SecondRightImg)
    }

    fun setLeftButtonText(string: String) {
        leftButton?.text = string
    }

    fun setCenterButtonText(string: String) {
        centerButton?.text = string
    }

    fun setRightButtonText(string: String) {
        rightButton?.text = string
    }

    fun setLeftButtonTextSize(size: Float) {
        leftButton?.textSize = size
    }

    fun setCenterButtonTextSize(size: Float) {
        centerButton?.textSize = size
    }

    fun setRightButtonTextSize(size: Float) {
        rightButton?.textSize = size
    }

    fun setLeftButtonTextColor(color: Int) {
        leftButton?.setTextColor(color)
    }

    fun setCenterButtonTextColor(color: Int) {
        centerButton?.setTextColor(color)
    }

    fun setRightButtonTextColor(color: Int) {
        rightButton?.setTextColor(color)
    }


    /**
     * Gives the back button's start margin and the end margins of the right text and first right
     * icon the same pixel value. The second right icon and the left text are not moved. Each cast
     * assumes the child has margin params and throws otherwise. Reassigning layoutParams is what
     * makes the changed margin take effect.
     */
    fun setMarginHorizontal(margin: Int) {
        backButton?.let {
            val backBtnLP = it.layoutParams as MarginLayoutParams
            backBtnLP.marginStart = margin
            it.layoutParams = backBtnLP
        }
        rightButton?.let {
            val rightBtnLP = it.layoutParams as MarginLayoutParams
            rightBtnLP.marginEnd = margin
            it.layoutParams = rightBtnLP
        }
        firstRightIcon?.let {
            val firstIconLP = it.layoutParams as MarginLayoutParams
            firstIconLP.marginEnd = margin
            it.layoutParams = firstIconLP
        }
    }

    /**
     * icon is a drawable resource id, and the image is center-cropped to fill the view.
     */
    fun setFirstRightIcon(icon: Int) {
        firstRightIcon?.scaleType = ImageView.ScaleType.CENTER_CROP
        firstRightIcon?.setImageResource(icon)
    }

    fun setSecondRightIcon(icon: Int) {
        rightIcon2?.scaleType = ImageView.ScaleType.CENTER_CROP
        rightIcon2?.setImageResource(icon)
    }

    fun setRootViewBkg(color: Int) {
        rootView?.setBackgroundColor(color)
    }

    /**
     * Hides the back button and sets the left text's start margin from title_bar_margin_by_nex.
     * The back button's margin and the center text's visibility stay as they were.
     */
    fun applyNexLayout() {
        hideBackButton()
        leftButton?.let {
            val leftTextLP = it.layoutParams as MarginLayoutParams
            leftTextLP.marginStart =
                it.resources.getDimensionPixelSize(R.dimen.title_bar_margin_by_nex)
            it.layoutParams = leftTextLP
        }
    }

    /**
     * Shows the back button and resets both start margins, for the back icon and the left text.
     * This undoes the left-text margin set by applyNexLayout or applyCenterLayout, while the
     * center text's visibility is untouched.
     */
    fun applyDefaultLayout() {
        showBackButton()
        backButton?.let {
            val backLP = it.layoutParams as MarginLayoutParams
            backLP.marginStart =
                it.resources.getDimensionPixelSize(R.dimen.title_bar_back_icon_margin_start)
            it.layoutParams = backLP
        }
        leftButton?.let {
            val leftTextLP = it.layoutParams as MarginLayoutParams
            leftTextLP.marginStart =
                it.resources.getDimensionPixelSize(R.dimen.title_bar_left_text_margin_left)
            it.layoutParams = leftTextLP
        }
    }

    /**
     * With the back button gone, the left text takes the back icon's start margin, so it starts
     * where that icon would.
     */
    fun applyCenterLayout() {
        hideBackButton()
        showCenterButton()
        leftButton?.let {
            val backLP = it.layoutParams as MarginLayoutParams
            backLP.marginStart =
                it.resources.getDimensionPixelSize(R.dimen.title_bar_back_icon_margin_start)
            it.layoutParams = backLP
        }
    }

    /**
     * Uses the same left-text margin as applyDefaultLayout and also hides the center text, but
     * does not reset the back button's margin.
     */
    fun applyNoCenterLayout() {
        showBackButton()
        hideCenterButton()
        leftButton?.let {
            val leftTextLP = it.layoutParams as MarginLayoutParams
            leftTextLP.marginStart =
                it.resources.getDimensionPixelSize(R.dimen.title_bar_left_text_margin_left)
            it.layoutParams = leftTextLP
        }
    }

    fun showRightButton() {
        rightButton?.visibility = VISIBLE
    }

    fun showLeftButton() {
        leftButton?.visibility = VISIBLE
    }

    fun showCenterButton() {
        centerButton?.visibility = VISIBLE
    }

    fun showBackButton() {
        backButton?.visibility = VISIBLE
    }

    fun showFirstRightIcon() {
        firstRightIcon?.visibility = VISIBLE
    }

    fun showSecondRightIcon() {
        rightIcon2?.visibility = VISIBLE
    }

    fun hideRightButton() {
        rightButton?.visibility = GONE
    }

    /**
     * GONE rather than INVISIBLE, so the view takes no space in layout.
     */
    fun hideBackButton() {
        backButton?.visibility = GONE
    }

    fun hideCenterButton() {
        centerButton?.visibility = GONE
    }

    fun hideFirstRightIcon() {
        firstRightIcon?.visibility = GONE
    }

    fun setOnBackButtonClick(listener: OnClickListener) {
        backButton?.setOnClickListener(listener)
    }

    fun setOnLeftButtonClick(listener: OnClickListener) {
        leftButton?.setOnClickListener(listener)
    }

    fun setOnCenterButtonClick(listener: OnClickListener) {
        centerButton?.setOnClickListener(listener)
    }

    fun setOnRightButtonClick(listener: OnClickListener) {
        rightButton?.setOnClickListener(listener)
    }

    fun setOnFirstRightIconClick(listener: OnClickListener) {
        firstRightIcon?.setOnClickListener(listener)
    }

    fun setOnSecondRightIconClick(listener: OnClickListener) {
        rightIcon2?.setOnClickListener(listener)
    }
}
