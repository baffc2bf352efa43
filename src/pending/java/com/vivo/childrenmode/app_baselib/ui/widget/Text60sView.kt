package com.vivo.childrenmode.app_baselib.ui.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.vivo.childrenmode.app_baselib.util.FontManager
import com.vivo.childrenmode.app_baselib.util.SystemSettingsUtil

/**
 * Customize the font of the control
 */
class Text60sView : AppCompatTextView {
    /**
     * A null context fails here with a NullPointerException from the !! before any view setup.
     */
    constructor(context: Context?) : super(context!!) {
        applyCustomTypeface()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs) {
        applyCustomTypeface()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context!!, attrs, defStyleAttr) {
        applyCustomTypeface()
    }

    /**
     * To set custom Typeface of TextView if font is not system font
     */
    private fun applyCustomTypeface() {
        // When the system font is in use, the typeface from the style or theme is kept.
        if (!SystemSettingsUtil.isSystemFontUsed()) {
            typeface = FontManager.getTypeface(60, 0)
        }
    }
}
