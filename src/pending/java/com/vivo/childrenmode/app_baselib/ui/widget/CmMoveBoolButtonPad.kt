/*
 * Switch widget that, at construction, replaces the base button's colors with this app's color
 * resources. Both style branches read the same six resources and call setSwitchColors. That method
 * uses reflection to invoke enableFollowSystemColor(false) and then the base class's public
 * setSwitchColors, which takes six ColorStateList values. If a lookup or call throws, the
 * exception is printed and the button keeps whatever colors it had.
 */
package com.vivo.childrenmode.app_baselib.ui.widget

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.widget.BbkMoveBoolButton
import com.vivo.childrenmode.app_baselib.R
import com.vivo.childrenmode.app_baselib.util.StyleUtils

class CmMoveBoolButtonPad : BbkMoveBoolButton {
    /**
     * JvmOverloads generates the one-, two- and three-argument constructors needed by views
     * inflated from XML or built in code.
     */
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        if (StyleUtils.isNewStyle()) {
            // Each resource is wrapped with ColorStateList.valueOf, which gives one color for
            // every state.
            val enableColor = ColorStateList.valueOf(resources.getColor(R.color.cmbbkmoveboolbutton_bg_beginColor))
            val disableColor = ColorStateList.valueOf(resources.getColor(R.color.cmbbkmoveboolbutton_bg_endColor))
            val cmbbkmoveboolbuttonthumbbegincolor = ColorStateList.valueOf(resources.getColor(R.color.cmbbkmoveboolbutton_thumb_beginColor))
            val outerRingEnableColor = ColorStateList.valueOf(resources.getColor(R.color.cmbbkmoveboolbutton_ring_beginColor))
            val cmbbkmoveboolbuttonthumbendcolor = ColorStateList.valueOf(resources.getColor(R.color.cmbbkmoveboolbutton_thumb_endColor))
            val outerRingDisableColor = ColorStateList.valueOf(resources.getColor(R.color.cmbbkmoveboolbutton_ring_endColor))
            // In the new style, positions three to six are thumb begin, ring begin, thumb end and
            // ring end.
            setSwitchColors(enableColor, disableColor, cmbbkmoveboolbuttonthumbbegincolor, outerRingEnableColor, cmbbkmoveboolbuttonthumbendcolor, outerRingDisableColor)
        } else {
            val enableColor = ColorStateList.valueOf(resources.getColor(R.color.cmbbkmoveboolbutton_bg_beginColor))
            val disableColor = ColorStateList.valueOf(resources.getColor(R.color.cmbbkmoveboolbutton_bg_endColor))
            val outerRingEnableColor = ColorStateList.valueOf(resources.getColor(R.color.cmbbkmoveboolbutton_ring_beginColor))
            val outerRingDisableColor = ColorStateList.valueOf(resources.getColor(R.color.cmbbkmoveboolbutton_ring_endColor))
            val thumbEnableColor = ColorStateList.valueOf(resources.getColor(R.color.cmbbkmoveboolbutton_thumb_beginColor))
            val thumbDisableColor = ColorStateList.valueOf(resources.getColor(R.color.cmbbkmoveboolbutton_thumb_endColor))
            // Here positions three to six are ring begin, ring end, thumb begin and thumb end,
            // unlike the new-style branch.
            setSwitchColors(enableColor, disableColor, outerRingEnableColor, outerRingDisableColor, thumbEnableColor, thumbDisableColor)
        }
    }

    /**
     * Parameters are passed on by position, so the caller's order, not these names, decides which
     * color lands where.
     */
    private fun setSwitchColors(enableColor: ColorStateList,
                                disableColor: ColorStateList,
                                cmbbkmoveboolbuttonthumbbegincolor: ColorStateList,
                                cmbbkmoveboolbuttonthumbendcolor: ColorStateList,
                                cmbbkmoveboolbuttonringbegincolor: ColorStateList,
                                cmbbkmoveboolbuttonringendcolor: ColorStateList) {
        try {
            val bbkMoveBoolButtonClass = BbkMoveBoolButton::class.java
            // getDeclaredMethod looks only at methods declared on BbkMoveBoolButton itself, and
            // the boolean parameter is matched as the primitive type.
            val followSysMethod = bbkMoveBoolButtonClass.getDeclaredMethod("enableFollowSystemColor", Boolean::class.javaPrimitiveType)
            // Called with false before any colors are passed.
            followSysMethod.invoke(this, false)
            // getMethod finds only public methods, including inherited ones.
            val method = bbkMoveBoolButtonClass.getMethod("setSwitchColors",
                    ColorStateList::class.java,
                    ColorStateList::class.java,
                    ColorStateList::class.java,
                    ColorStateList::class.java,
                    ColorStateList::class.java,
                    ColorStateList::class.java)
            method.invoke(this, enableColor,
                    disableColor,
                    cmbbkmoveboolbuttonthumbbegincolor,
                    cmbbkmoveboolbuttonthumbendcolor,
                    cmbbkmoveboolbuttonringbegincolor,
                    cmbbkmoveboolbuttonringendcolor)
        } catch (e: Exception) {
            // Any failure, including a missing method, is only printed, and construction
            // continues.
            e.printStackTrace()
        }
    }
}
