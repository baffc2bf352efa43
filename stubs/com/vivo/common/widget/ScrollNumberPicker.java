package com.vivo.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

/**
 * Stand-in for the phone maker's scroll wheel (com.vivo.common.widget.ScrollNumberPicker): a stock
 * NumberPicker over a list of labels, with a unit text (the "pick text") beside it. The stock wheel
 * always shows three rows, so the visible-row count the range setters take is not used.
 */
public class ScrollNumberPicker extends LinearLayout {

    /** Called with the labels of the old and the new selection. */
    public interface OnChangedListener {
        void onChanged(String oldVal, String newVal);
    }

    private final NumberPicker mPicker;
    private final TextView mPickText;
    private String[] mValues = new String[0];

    public ScrollNumberPicker(Context context) {
        this(context, null);
    }

    public ScrollNumberPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollNumberPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        mPicker = new NumberPicker(context);
        mPicker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        addView(mPicker);
        mPickText = new TextView(context);
        addView(mPickText);
    }

    /** Labels to choose from, in order. */
    public void setRange(String[] values, int visibleCount) {
        mValues = values;
        mPicker.setDisplayedValues(null);
        mPicker.setMinValue(0);
        mPicker.setMaxValue(values.length - 1);
        mPicker.setDisplayedValues(values);
    }

    /** The numbers min..max as labels. */
    public void setRange(int min, int max, int visibleCount) {
        String[] values = new String[max - min + 1];
        for (int i = min; i <= max; i++) {
            values[i - min] = String.valueOf(i);
        }
        setRange(values, visibleCount);
    }

    /** Selects the given label. */
    public void setScrollItemPositionByRange(String value) {
        for (int i = 0; i < mValues.length; i++) {
            if (mValues[i].equals(value)) {
                mPicker.setValue(i);
                return;
            }
        }
    }

    /** Selects the label that reads as the given number ("07" for 7). */
    public void setScrollItemPositionByRange(int value) {
        for (int i = 0; i < mValues.length; i++) {
            try {
                if (Integer.parseInt(mValues[i]) == value) {
                    mPicker.setValue(i);
                    return;
                }
            } catch (NumberFormatException e) {
                // a label that is no number never matches
            }
        }
    }

    public void setOnSelectChangedListener(final OnChangedListener listener) {
        mPicker.setOnValueChangedListener((picker, oldVal, newVal) ->
                listener.onChanged(mValues[oldVal], mValues[newVal]));
    }

    /** Text size of the labels, in pixels. */
    public void setScrollItemTextSize(float size) {
        mPicker.setTextSize(size);
    }

    public void setSelectedItemTextColor(int color) {
        mPicker.setTextColor(color);
    }

    /** The unit shown beside the selection; empty hides it. */
    public void setPickText(String text) {
        mPickText.setText(text);
        mPickText.setVisibility(text == null || text.isEmpty() ? GONE : VISIBLE);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mPicker.setEnabled(enabled);
    }
}
