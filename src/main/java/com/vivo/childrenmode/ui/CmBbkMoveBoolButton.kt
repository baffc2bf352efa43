package com.vivo.childrenmode.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.BbkMoveBoolButton

/**
 * The on/off switch of the settings screens, declared in their layouts by this name.
 */
class CmBbkMoveBoolButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.switchStyle
) : BbkMoveBoolButton(context, attrs, defStyleAttr)
