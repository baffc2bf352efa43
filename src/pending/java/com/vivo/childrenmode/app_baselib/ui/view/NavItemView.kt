/*
 * Draws one navigation-bar entry: a Lottie view that shows either a static icon or a played
 * animation, above a text label whose color fades between a normal and a selected color.
 * Construction reads the animation name, icons, label, colors, default selection and type from
 * styled attributes, inflates the layout and then sets colors in updateColors. When
 * LicenseTextUtils reports a theme, updateColors picks theme colors and icon tints; otherwise it
 * only recolors the animation. setItemSelected and the wrapped click listener move the view
 * between its two states. Every child lookup goes through findChildView, whose map caches the
 * inflated children.
 */
package com.vivo.childrenmode.app_baselib.ui.view

import android.animation.ValueAnimator
import android.content.Context
import android.content.res.TypedArray
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.airbnb.lottie.LottieAnimationView
import com.vivo.childrenmode.app_baselib.R
import com.vivo.childrenmode.app_baselib.ui.widget.Text70sView
import com.vivo.childrenmode.app_baselib.util.LicenseTextUtils
import com.vivo.childrenmode.app_baselib.util.LottieColorUtils
import com.vivo.childrenmode.common.util.DeviceUtils as ScreenUtils2
import com.vivo.childrenmode.app_baselib.util.TextColorUtils
import i1.d_2
import u.h_2

/**
 * The item keeps its own selected flag, and a click only ever turns it on, so turning sibling
 * items off is left to callers of setItemSelected(false).
 */
class NavItemView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    /**
     * Decides which tintable home, purchased or mine drawable replaces the icon under a light
     * theme, and whether the animation is recolored entry by entry (HOMEPAGE) or as a whole.
     */
    enum class Type {
        HOMEPAGE, PURCHASED, MINE
    }

    /**
     * Keyed by view id, filled lazily by findChildView and never cleared, so an entry stays valid
     * only while the inflated children are not replaced.
     */
    var cachedViews: MutableMap<Int, View> = mutableMapOf()
    private var type: Type = Type.HOMEPAGE

    /**
     * Name passed to setAnimation each time the item becomes selected.
     */
    private var animName: String
    private var iconRes: Int = 0
    private var icon: Drawable? = null
    private var selectIconRes: Int = 0
    private var selectIcon: Drawable? = null

    private var navText: String

    private var textColor = 0
    private var selectedTextColor = 0
    /**
     * Mirrors the shown state; the click wrapper reads it to choose between selecting the item and
     * a repeat click.
     */
    private var selected: Boolean
    private var reClickListener: (() -> Unit)? = null
    /**
     * Its ARGB endpoints are fixed when it is built in init, after the first updateColors call.
     */
    private var animator: ValueAnimator

    init {
        val srcArray: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.NavItemView)
        // getString returns null for a missing attribute, so icon_anim, like nav_text below, is
        // required: without it the !! throws NullPointerException during inflation.
        animName = srcArray.getString(R.styleable.NavItemView_icon_anim)!!
        iconRes = srcArray.getResourceId(R.styleable.NavItemView_icon, 0)
        // A resource id of 0 means the attribute is absent; the drawable then stays null, and
        // setImageDrawable later clears the image.
        if (iconRes != 0) {
            icon = h_2.e(resources, iconRes, null)
        }
        selectIconRes = srcArray.getResourceId(R.styleable.NavItemView_icon_select, 0)
        if (selectIconRes != 0) {
            selectIcon = h_2.e(resources, selectIconRes, null)
        }
        navText = srcArray.getString(R.styleable.NavItemView_nav_text)!!
        // Both colors default to 0, which is fully transparent, when the attributes are missing;
        // under a theme, updateColors overwrites both.
        textColor = srcArray.getColor(R.styleable.NavItemView_nav_text_color, 0)
        selectedTextColor = srcArray.getColor(R.styleable.NavItemView_nav_text_color_selected, 0)
        selected = srcArray.getBoolean(R.styleable.NavItemView_default_selected, false)

        // 0 maps to HOMEPAGE, 1 to PURCHASED, and any other value, such as 2 or -1, to MINE.
        when (srcArray.getInteger(R.styleable.NavItemView_type, 0)) {
            0 -> type = Type.HOMEPAGE
            1 -> type = Type.PURCHASED
            else -> type = Type.MINE
        }
        srcArray.recycle()
        // Inflating into this view must come before any findChildView call; otherwise the lookups
        // return null and the casts throw.
        LayoutInflater.from(context).inflate(R.layout.nav_item_view, this)

        ScreenUtils2.adjustView(findChildView(R.id.mNavItemAnimView) as LottieAnimationView)

        ScreenUtils2.adjustView(findChildView(R.id.mNavItemTextView) as Text70sView)
        TextColorUtils.applyTextStyle(context, (findChildView(R.id.mNavItemTextView) as Text70sView), 4)
        // Runs before the animator is built, so the fade uses theme colors when a theme is on.
        updateColors()
        animator = ValueAnimator.ofArgb(textColor, selectedTextColor).apply {
            duration = 150
            repeatCount = 0
            repeatMode = ValueAnimator.REVERSE
        }

        (findChildView(R.id.mNavItemTextView) as Text70sView).text = navText
        // Each frame writes the interpolated ARGB value to the label, which gives the 150 ms fade
        // from the normal to the selected color.
        animator.addUpdateListener { animator ->
            (findChildView(R.id.mNavItemTextView) as TextView).setTextColor(animator.animatedValue as Int)
        }
        // A default-selected item shows the static selected icon and color without playing the
        // animation; any other item goes through setItemSelected(false), which shows the normal
        // icon and color.
        if (selected) {
            (findChildView(R.id.mNavItemAnimView) as LottieAnimationView).setImageDrawable(selectIcon)
            (findChildView(R.id.mNavItemTextView) as Text70sView).setTextColor(selectedTextColor)
        } else {
            setItemSelected(selected)
        }
    }

    /**
     * Follows one of three paths: theme on in light mode, theme on in dark mode, or no theme. Only
     * the theme paths change icons and label colors. Every path recolors the Lottie view: for
     * HOMEPAGE it sets entries 10, 4 and 8 through setLayerColor, and for other types it passes
     * d_2("**") and one color to setColor.
     */
    private fun updateColors() {
        val color_black = ContextCompat.getColor(context, R.color.black)
        val color_white = ContextCompat.getColor(context, R.color.white)
        val color_main = ContextCompat.getColor(context, R.color.children_mode_main_color)
        if (LicenseTextUtils.isThemeEnabled()) {
            if (ScreenUtils2.isLightMode()) {
                // Swap the normal icon for a tintable one before applying the theme color
                if (icon != null) {
                    icon = when (type) {
                        Type.HOMEPAGE -> h_2.e(resources, R.drawable.ic_home_for_global_color, null)
                        Type.PURCHASED -> h_2.e(resources, R.drawable.ic_purchased_for_global_color, null)
                        else -> h_2.e(resources, R.drawable.ic_mine_for_global_color, null)
                    }
                }
                // SRC_ATOP keeps each drawable's alpha and replaces its color, so each icon
                // becomes a flat tint: the selected icon uses the selected index and the normal
                // icon uses the normal index.
                selectIcon?.setColorFilter(
                    PorterDuffColorFilter(
                        LicenseTextUtils.getThemeColors().get(LicenseTextUtils.getLightSelectedIndex()),
                        PorterDuff.Mode.SRC_ATOP
                    )
                )
                icon?.setColorFilter(
                    PorterDuffColorFilter(
                        LicenseTextUtils.getThemeColors().get(LicenseTextUtils.getLightNormalIndex()),
                        PorterDuff.Mode.SRC_ATOP
                    )
                )
                // The label colors come from the same theme list and indices as the icon tints, so
                // the icon and the text match in each state.
                selectedTextColor = LicenseTextUtils.getThemeColors().get(LicenseTextUtils.getLightSelectedIndex())
                textColor = LicenseTextUtils.getThemeColors().get(LicenseTextUtils.getLightNormalIndex())
                // The HOMEPAGE recolor sits in a lambda handed to k, so it runs whenever k invokes
                // that lambda, not necessarily at this point.
                if (type == Type.HOMEPAGE) {
                    (findChildView(R.id.mNavItemAnimView) as LottieAnimationView).k { _ ->
                        val keyPath =
                            (findChildView(R.id.mNavItemAnimView) as LottieAnimationView).C(
                                d_2("**")
                            )
                        // Entry 10 gets the selected theme color, while entries 4 and 8 get black;
                        // the dark branch uses white for those two.
                        LottieColorUtils.setLayerColor(
                            keyPath,
                            10,
                            LicenseTextUtils.getThemeColors().get(LicenseTextUtils.getLightSelectedIndex()),
                            findChildView(R.id.mNavItemAnimView) as LottieAnimationView
                        )
                        LottieColorUtils.setLayerColor(
                            keyPath,
                            4,
                            color_black,
                            findChildView(R.id.mNavItemAnimView) as LottieAnimationView
                        )
                        LottieColorUtils.setLayerColor(
                            keyPath,
                            8,
                            color_black,
                            findChildView(R.id.mNavItemAnimView) as LottieAnimationView
                        )
                    }
                } else {
                    LottieColorUtils.setColor(
                        d_2("**"),
                        LicenseTextUtils.getThemeColors().get(LicenseTextUtils.getLightSelectedIndex()),
                        findChildView(R.id.mNavItemAnimView) as LottieAnimationView
                    )
                }
            } else {
                // Dark mode mirrors the light branch with the dark indices, but keeps the original
                // icon instead of swapping in a tintable one.
                selectIcon?.setColorFilter(
                    PorterDuffColorFilter(
                        LicenseTextUtils.getThemeColors().get(LicenseTextUtils.getDarkSelectedIndex()),
                        PorterDuff.Mode.SRC_ATOP
                    )
                )
                icon?.setColorFilter(
                    PorterDuffColorFilter(
                        LicenseTextUtils.getThemeColors().get(LicenseTextUtils.getDarkNormalIndex()),
                        PorterDuff.Mode.SRC_ATOP
                    )
                )
                selectedTextColor = LicenseTextUtils.getThemeColors().get(LicenseTextUtils.getDarkSelectedIndex())
                textColor = LicenseTextUtils.getThemeColors().get(LicenseTextUtils.getDarkNormalIndex())
                if (type == Type.HOMEPAGE) {
                    (findChildView(R.id.mNavItemAnimView) as LottieAnimationView).k { _ ->
                        val keyPath =
                            (findChildView(R.id.mNavItemAnimView) as LottieAnimationView).C(
                                d_2("**")
                            )
                        LottieColorUtils.setLayerColor(
                            keyPath,
                            10,
                            LicenseTextUtils.getThemeColors().get(LicenseTextUtils.getDarkSelectedIndex()),
                            findChildView(R.id.mNavItemAnimView) as LottieAnimationView
                        )
                        LottieColorUtils.setLayerColor(
                            keyPath,
                            4,
                            color_white,
                            findChildView(R.id.mNavItemAnimView) as LottieAnimationView
                        )
                        LottieColorUtils.setLayerColor(
                            keyPath,
                            8,
                            color_white,
                            findChildView(R.id.mNavItemAnimView) as LottieAnimationView
                        )
                    }
                } else {
                    LottieColorUtils.setColor(
                        d_2("**"),
                        LicenseTextUtils.getThemeColors().get(LicenseTextUtils.getDarkSelectedIndex()),
                        findChildView(R.id.mNavItemAnimView) as LottieAnimationView
                    )
                }
            }
        } else {
            // Without a theme, the label and icon colors stay as read from the attributes; only
            // the animation is recolored, using the main color resource.
            if (type == Type.HOMEPAGE) {
                (findChildView(R.id.mNavItemAnimView) as LottieAnimationView).k { _ ->
                    val keyPath = (findChildView(R.id.mNavItemAnimView) as LottieAnimationView).C(
                        d_2("**")
                    )
                    // Black in light mode and white otherwise, the same choice the theme branches
                    // make for entries 4 and 8.
                    val strokeColor = if (ScreenUtils2.isLightMode()) color_black else color_white
                    LottieColorUtils.setLayerColor(
                        keyPath,
                        4,
                        strokeColor,
                        findChildView(R.id.mNavItemAnimView) as LottieAnimationView
                    )
                    LottieColorUtils.setLayerColor(
                        keyPath,
                        8,
                        strokeColor,
                        findChildView(R.id.mNavItemAnimView) as LottieAnimationView
                    )
                    LottieColorUtils.setLayerColor(
                        keyPath,
                        10,
                        color_main,
                        findChildView(R.id.mNavItemAnimView) as LottieAnimationView
                    )
                }
            } else {
                LottieColorUtils.setColor(
                    d_2("**"),
                    color_main,
                    findChildView(R.id.mNavItemAnimView) as LottieAnimationView
                )
            }
        }
    }

    /**
     * Always resets to the unselected look first: it cancels a running fade, clears the view
     * animation and shows the normal icon with the normal text color. Only when selecting does it
     * load the animation named animName, rerun updateColors, call y on the view and start the
     * fade; deselecting plays nothing.
     */
    fun setItemSelected(selected: Boolean) {
        this.selected = selected
        animator.cancel()
        (findChildView(R.id.mNavItemAnimView) as LottieAnimationView).clearAnimation()
        (findChildView(R.id.mNavItemAnimView) as LottieAnimationView).setImageDrawable(icon)

        (findChildView(R.id.mNavItemTextView) as Text70sView).setTextColor(textColor)

        if (selected) {
            (findChildView(R.id.mNavItemAnimView) as LottieAnimationView).setAnimation(animName)
            // Runs after setAnimation, so the recolor is applied with the new animation already
            // set; under a light theme it also replaces icon with a fresh tinted drawable.
            updateColors()
            (findChildView(R.id.mNavItemAnimView) as LottieAnimationView).y()
            animator.start()
        }
    }

    // Looks up a child view, caching it once found
    fun findChildView(resId: Int): View? {
        // A null from findViewById is not stored, so a missing id is searched again on every call;
        // callers cast the result, so a missing id ends in an exception.
        var view = cachedViews[resId]
        if (view == null) {
            view = findViewById(resId)
            if (view != null) {
                cachedViews[resId] = view
            }
        }
        return view
    }

    /**
     * A click on an unselected item selects it first and then calls l, while a click on an already
     * selected item calls only the re-click listener. Passing null still installs the wrapper, so
     * the view stays clickable and still selects itself.
     */
    override fun setOnClickListener(l: OnClickListener?) {
        super.setOnClickListener { v ->
            if (!selected) {
                setItemSelected(true)
                l?.onClick(v)
            } else {
                reClickListener?.invoke()
            }
        }
    }

    /**
     * Runs on clicks while the item is selected; null makes repeat clicks do nothing.
     */
    fun setReClickListener(d: (() -> Unit)?) {
        reClickListener = d
    }
}
