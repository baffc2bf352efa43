package com.vivo.childrenmode.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.DatePicker

/**
 * The year, month and day picker that [BirthdayPicker] shows; it reports itself to
 * [BirthdayPicker.OnBirthdaySetListener].
 */
class BBKDatePicker @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    DatePicker(context, attrs)
