/*
 * Provides a time picker built from three scroll pickers for hour, minute and AM/PM, inflated from
 * a layout and kept in step through shared fields. The chosen time lives in mCurrentHour, stored
 * as an hour of day, and in mCurrentMinute, while isAm records which half of the day is showing.
 * Each picker's change listener updates these fields and then calls notifyTimeChanged, which sends
 * an accessibility event and passes the time to the registered listener. The public setters work
 * the other way round: they write the fields and then scroll the pickers to match. Switching
 * between 24-hour and 12-hour mode rebuilds the hour range and shows or hides the AM/PM column.
 */
package com.vivo.childrenmode.app_baselib.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.text.format.DateUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.accessibility.AccessibilityEvent
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.vivo.childrenmode.app_baselib.R
import com.vivo.common.widget.ScrollNumberPicker
import java.text.DateFormatSymbols
import java.util.Calendar
import java.util.Locale

class CmTimePicker : FrameLayout {
    /**
     * Only this class assigns the picker views, in initViews, so callers must not touch them
     * before construction finishes.
     */
    lateinit var hourPicker: ScrollNumberPicker
        private set
    lateinit var minutePicker: ScrollNumberPicker
        private set
    lateinit var amPmPicker: ScrollNumberPicker
        private set
    /**
     * Always stored in 24-hour form, even while the hour picker shows 1 to 12; the listeners and
     * updateHourPosition convert between the two forms.
     */
    private var mCurrentHour: Int = 0
    private var mCurrentMinute: Int = 0
    private var onTimeChangedListener: OnTimeChangedListener? = null
    /**
     * Rebuilt whenever the locale changes, and used only to format the spoken time in
     * onPopulateAccessibilityEvent.
     */
    private var calendar: Calendar? = null
    private var locale: Locale? = null
    private var itemTextSize = 0f
    private var is24HourView = true
    /**
     * Drives both the AM/PM conversion in the hour listener and the direction of the shift in the
     * AM/PM listener, so it must match the AM/PM picker's position.
     */
    private var isAm = false
    /**
     * Index 0 holds the AM label and index 1 the PM label of the default locale, matching the
     * order used by updateAmPmPosition.
     */
    private var amPmStrings = DateFormatSymbols().amPmStrings

    /**
     * Reports the locally tracked flag, which setEnabled writes after also passing it to each of
     * the three pickers.
     */
    override fun isEnabled(): Boolean {
        return mEnabled
    }

    private var mEnabled = true

    /**
     * The callback interface used to indicate the time has been adjusted.
     */
    interface OnTimeChangedListener {
        /**
         * @param view The view associated with this listener.
         * @param hourOfDay The current hour that was set.
         * @param minuteOfHour The current minute that was set.
         */
        fun onTimeChanged(view: CmTimePicker, hourOfDay: Int, minuteOfHour: Int)
    }

    /**
     * Must only run after initViews, because it reads the lateinit pickers.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        mEnabled = enabled
        minutePicker.isEnabled = enabled
        hourPicker.isEnabled = enabled
        amPmPicker.isEnabled = enabled
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        setCurrentLocale(newConfig!!.locale)
    }

    /**
     * Skips rebuilding the calendar when the locale is unchanged.
     */
    private fun setCurrentLocale(locale: Locale) {
        if (locale == this.locale) {
            return
        }

        this.locale = locale
        calendar = Calendar.getInstance(locale)
    }

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        val locale = Locale.getDefault()
        // Runs before initViews so that calendar is already set before any accessibility event is
        // populated.
        setCurrentLocale(locale)

        initViews(context, attrs, defStyleAttr)
        // Placed after initViews because setEnabled forwards the state to pickers that exist only
        // once the layout has been inflated.
        setEnabled(isEnabled())
    }

    private fun initViews(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        val a = context.obtainStyledAttributes(attrs, R.styleable.CMTimePicker)
        // Falls back to 24 pixels when the attribute is missing; recycling in finally releases the
        // typed array even if reading it throws.
        itemTextSize = try {
            a.getDimensionPixelSize(R.styleable.CMTimePicker_item_text_size, 24).toFloat()
        } finally {
            a.recycle()
        }

        (context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(
            R.layout.cm_time_picker, this, true /* attachToRoot */
        )
        hourPicker = findViewById(R.id.bbk_hour)

        minutePicker = findViewById(R.id.bbk_minute)
        amPmPicker = findViewById(R.id.bbk_ampm)
        hourPicker.setScrollItemTextSize(itemTextSize)
        minutePicker.setScrollItemTextSize(itemTextSize)
        amPmPicker.setScrollItemTextSize(itemTextSize)
        val aDefault = Locale.getDefault()
        // When the default language is "mk", the AM/PM column gets zero width and a weight of 1.5,
        // so it takes a larger share of the row.
        if ("mk" == aDefault.language) {
            val mkLayoutParams = LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1.5f
            )
            mkLayoutParams.gravity = Gravity.CENTER
            amPmPicker.setLayoutParams(mkLayoutParams)
        }
        // use24HourText always returns true, so the unit suffix is always empty and the per_hour
        // and per_min strings are never used.
        if (use24HourText()) {
            hourPicker.setPickText("")
        } else {
            hourPicker.setPickText(context.getString(R.string.per_hour))
        }
        hourPicker.setOnSelectChangedListener(object : ScrollNumberPicker.OnChangedListener {
            override fun onChanged(oldVal: String?, newVal: String?) {
                // Picker values are decimal strings such as "07", so parsing gives 7.
                this@CmTimePicker.mCurrentHour = Integer.valueOf(newVal!!)

                // In 12-hour mode this maps the shown hour to an hour of day. For example, "12"
                // with AM becomes 0, and "3" with PM becomes 15.
                if (!this@CmTimePicker.is24HourView) {
                    if (this@CmTimePicker.mCurrentHour == 12) {
                        this@CmTimePicker.mCurrentHour = 0
                    }

                    if (!this@CmTimePicker.isAm) {
                        this@CmTimePicker.mCurrentHour = this@CmTimePicker.mCurrentHour + 12
                    }
                }

                notifyTimeChanged()
            }
        })

        // Builds zero-padded labels from "00" to "59", so the index matches the minute value.
        val minuteArray = arrayOfNulls<String>(60)
        for (i in 0 until 60) {
            val toString = if (i < 10) "0$i" else i.toString()
            minuteArray[i] = toString
        }
        minutePicker.setRange(minuteArray, 5)
        if (use24HourText()) {
            minutePicker.setPickText("")
        } else {
            minutePicker.setPickText(context.getString(R.string.per_min))
        }
        minutePicker
            .setOnSelectChangedListener(object : ScrollNumberPicker.OnChangedListener {
                override fun onChanged(oldVal: String?, newVal: String?) {
                    this@CmTimePicker.mCurrentMinute = Integer.valueOf(newVal)

                    notifyTimeChanged()
                }
            })
        // Must run before the AM/PM setup below, since it decides whether that column is visible
        // and fills the hour range.
        updateHourLayout()

        setOnTimeChangedListener(EMPTY_LISTENER)

        // mCurrentHour is still 0 at this point, so the picker starts on AM.
        isAm = mCurrentHour < 12
        amPmPicker.setRange(amPmStrings, 5)
        if (isAm) {
            amPmPicker.setScrollItemPositionByRange(amPmStrings[0])
        } else {
            amPmPicker.setScrollItemPositionByRange(amPmStrings[1])
        }
        amPmPicker.setOnSelectChangedListener(object : ScrollNumberPicker.OnChangedListener {
            override fun onChanged(oldVal: String?, newVal: String?) {
                // The flag still holds the old half of the day here, so being AM means switching
                // to PM: 9 becomes 21, and 21 going back to AM becomes 9. The flag is flipped only
                // after the hour has been shifted.
                if (this@CmTimePicker.isAm) {
                    if (this@CmTimePicker.mCurrentHour < 12) {
                        this@CmTimePicker.mCurrentHour = this@CmTimePicker.mCurrentHour + 12
                    }
                } else {
                    if (this@CmTimePicker.mCurrentHour >= 12) {
                        this@CmTimePicker.mCurrentHour = this@CmTimePicker.mCurrentHour - 12
                    }
                }
                this@CmTimePicker.isAm = !this@CmTimePicker.isAm
                notifyTimeChanged()
            }
        })
    }

    private fun notifyTimeChanged() {
        // Sent before the listener call, so accessibility services hear about the change even when
        // the listener is EMPTY_LISTENER.
        sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED)
        if (onTimeChangedListener != null) onTimeChangedListener!!.onTimeChanged(
            this,
            getCurrentHour(),
            getCurrentMinute()
        )
    }

    fun getCurrentHour(): Int {
        return mCurrentHour
    }

    fun getCurrentMinute(): Int {
        return mCurrentMinute
    }

    private fun updateHourLayout() {
        // The doubled start padding is placed on the outer sides of the hour and minute columns,
        // but only in 24-hour mode, where the AM/PM column is hidden.
        val padding = context.getResources()
            .getDimensionPixelSize(R.dimen.time_picker_padding_start) * 2
        if (is24HourView) {
            amPmPicker.visibility = View.GONE
            hourPicker.setPaddingRelative(padding, paddingTop, paddingEnd, paddingBottom)
            minutePicker.setPaddingRelative(paddingEnd, paddingTop, padding, paddingBottom)
            // Produces labels "00" to "23"; in 12-hour mode the numeric range 1 to 12 is used
            // instead.
            val values = arrayOfNulls<String>(24)
            for (i in 0 until 24) {
                val toString = if (i < 10) "0$i" else i.toString()
                values[i] = toString
            }
            hourPicker.setRange(values, 5)
        } else {
            amPmPicker.visibility = View.VISIBLE
            hourPicker.setRange(1, 12, 5)
            hourPicker.setPaddingRelative(0, paddingTop, 0, paddingBottom)
            minutePicker.setPaddingRelative(0, paddingTop, 0, paddingBottom)
        }
    }

    fun setTimePickerTopBackgroundResource(resid: Int) {
    }

    fun setSelectedItemTextColor(resid: Int) {
        hourPicker.setSelectedItemTextColor(resid)
        minutePicker.setSelectedItemTextColor(resid)
        amPmPicker.setSelectedItemTextColor(resid)
    }

    @SuppressLint("MissingSuperCall")
    override fun dispatchPopulateAccessibilityEvent(event: AccessibilityEvent?): Boolean {
        onPopulateAccessibilityEvent(event)
        return true
    }

    override fun onPopulateAccessibilityEvent(event: AccessibilityEvent?) {
        super.onPopulateAccessibilityEvent(event)
        val flags = if (is24HourView) {
            DateUtils.FORMAT_SHOW_TIME or DateUtils.FORMAT_24HOUR
        } else {
            DateUtils.FORMAT_SHOW_TIME or DateUtils.FORMAT_12HOUR
        }
        // calendar is set in the constructor, so the non-null assertion holds. Only the hour and
        // minute are changed here, and the date part is left as it was.
        calendar!![Calendar.HOUR_OF_DAY] = getCurrentHour()
        calendar!![Calendar.MINUTE] = getCurrentMinute()
        val selectedDateUtterance = DateUtils.formatDateTime(
            getContext(), calendar!!.getTimeInMillis(),
            flags
        )
        event!!.text.add(selectedDateUtterance)
    }

    /**
     * Sets the callback that indicates the current time is changed.
     *
     * @param onTimeChangedListener the callback, should not be null.
     */
    fun setOnTimeChangedListener(onTimeChangedListener: OnTimeChangedListener) {
        this.onTimeChangedListener = onTimeChangedListener
    }

    /**
     * Takes an hour of day. The hour and AM/PM pickers are repositioned from it, and then the
     * listener is told about the change.
     */
    fun setCurrentHour(currentHour: Int) {
        this.mCurrentHour = currentHour
        updateHourPosition()
        updateAmPmPosition()
        notifyTimeChanged()
    }

    fun setIs24HourView(is24HourView: Boolean) {
        // Returns early when the mode is unchanged, which avoids rebuilding the hour range.
        if (this.is24HourView == is24HourView) {
            return
        }
        this.is24HourView = is24HourView
        updateHourLayout()
        updateHourPosition()
        updateAmPmPosition()
    }

    fun setCurrentMinute(currentMinute: Int) {
        this.mCurrentMinute = currentMinute
        minutePicker.setScrollItemPositionByRange(this.mCurrentMinute)
        notifyTimeChanged()
    }

    private fun updateHourPosition() {
        // Converts to the 12-hour label in 12-hour mode: 0 shows as 12, 15 shows as 3, and 12
        // stays 12.
        var currentHour = this.mCurrentHour
        if (!this.is24HourView) {
            if (currentHour > 12) {
                currentHour -= 12
            } else if (currentHour == 0) {
                currentHour = 12
            }
        }
        hourPicker.setScrollItemPositionByRange(currentHour)
    }

    private fun updateAmPmPosition() {
        // Recomputed from the hour so that the flag used by the listeners matches the picker after
        // a programmatic change.
        isAm = mCurrentHour < 12
        if (isAm) {
            amPmPicker.setScrollItemPositionByRange(amPmStrings[0])
        } else {
            amPmPicker.setScrollItemPositionByRange(amPmStrings[1])
        }
    }

    private fun use24HourText(): Boolean {
        return true
    }

    companion object {
        /**
         * Used as the default listener so that notifyTimeChanged has a target before a caller
         * registers its own.
         */
        private val EMPTY_LISTENER: OnTimeChangedListener = object : OnTimeChangedListener {
            override fun onTimeChanged(
                view: CmTimePicker,
                hourOfDay: Int,
                minuteOfHour: Int
            ) {

            }
        }
    }
}
