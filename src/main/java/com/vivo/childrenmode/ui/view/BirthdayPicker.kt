package com.vivo.childrenmode.ui.view

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import java.util.Calendar

/**
 * A dialog that picks a date (a child's birthday, or the month of a growth report): titled
 * [titleRes], opening on [year], [monthOfYear] (0-based) and [dayOfMonth]. Its OK button hands the
 * picked date to [listener].
 */
class BirthdayPicker(
    context: Context,
    private val listener: OnBirthdaySetListener?,
    year: Int,
    monthOfYear: Int,
    dayOfMonth: Int,
    titleRes: Int
) : AlertDialog(context) {

    /** Told the picked date; the month is 0-based, as [Calendar] counts it. */
    interface OnBirthdaySetListener {
        fun onDateSet(picker: BBKDatePicker?, year: Int, monthOfYear: Int, dayOfMonth: Int)
    }

    private val picker = BBKDatePicker(context)

    init {
        setTitle(titleRes)
        picker.init(year, monthOfYear, dayOfMonth, null)
        setView(picker)
        setButton(DialogInterface.BUTTON_POSITIVE, context.getString(android.R.string.ok)) { _, _ ->
            picker.clearFocus()
            listener?.onDateSet(picker, picker.year, picker.month, picker.dayOfMonth)
        }
        setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(android.R.string.cancel)) { _, _ -> }
    }

    /** Offers only the years [minYear] to [maxYear], 1 January to 31 December. */
    fun setDate(minYear: Int, maxYear: Int) {
        val max = Calendar.getInstance()
        max.clear()
        max.set(maxYear, Calendar.DECEMBER, 31)
        val min = Calendar.getInstance()
        min.clear()
        min.set(minYear, Calendar.JANUARY, 1)
        picker.maxDate = max.timeInMillis
        picker.minDate = min.timeInMillis
    }
}
