/*
 * Provides a text view that, from every constructor, replaces its typeface with FontManager
 * typeface 70 in NORMAL style, unless system settings call for the system font.
 */
package com.vivo.childrenmode.app_baselib.ui.widget

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.vivo.childrenmode.app_baselib.util.FontManager
import com.vivo.childrenmode.app_baselib.util.SystemSettingsUtil

class Text70sView : AppCompatTextView {

    constructor(context: Context) : super(context) {
        applyTypeface()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        applyTypeface()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        applyTypeface()
    }

    /**
     * Runs after the superclass constructor, so it overrides any typeface set from XML attributes.
     * When the system font is used, the inherited typeface stays.
     */
    private fun applyTypeface() {
        if (!SystemSettingsUtil.shouldUseSystemFont()) {
            typeface = FontManager.getTypeface(70, Typeface.NORMAL)
        }
    }

}
