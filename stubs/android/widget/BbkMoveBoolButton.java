package android.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the phone maker's on/off switch (android.widget.BbkMoveBoolButton), here a stock
 * Switch whose change listener is set through setOnBBKCheckedChangeListener.
 */
public class BbkMoveBoolButton extends Switch {

    /** Called after the switch changed, by a tap or by setChecked. */
    public interface OnCheckedChangeListener {
        void onCheckedChanged(BbkMoveBoolButton button, boolean isChecked);
    }

    public BbkMoveBoolButton(Context context) {
        super(context);
    }

    public BbkMoveBoolButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BbkMoveBoolButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnBBKCheckedChangeListener(final OnCheckedChangeListener listener) {
        if (listener == null) {
            setOnCheckedChangeListener(null);
        } else {
            setOnCheckedChangeListener((button, isChecked) -> listener.onCheckedChanged(this, isChecked));
        }
    }
}
