package com.vivo.vivowidget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Stand-in for the phone maker's animated button (com.vivo.vivowidget.AnimButton): a stock Button,
 * without the maker's press animation.
 */
public class AnimButton extends Button {

    public AnimButton(Context context) {
        super(context);
    }

    public AnimButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
