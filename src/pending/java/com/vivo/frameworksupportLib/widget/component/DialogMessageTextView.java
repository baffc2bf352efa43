/*
 * A dialog message text view styled from the shared DialogThemeHelper instance, which supplies the
 * pixel text size, colour and padding. It has a 50dp minimum height and centred text, and
 * setTextGravity can later change the alignment to one of a limited set of values.
 */
package com.vivo.frameworksupportLib.widget.component;

import theme.DialogThemeHelper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import util.DimensionUtils;

public class DialogMessageTextView extends TextView {
    public DialogMessageTextView(Context context) {
        super(context);

        context.getResources();

        setTextSize(TypedValue.COMPLEX_UNIT_PX, DialogThemeHelper.getInstance(context).getMessageTextSize());
        setTextColor(DialogThemeHelper.getInstance(context).getMessageTextColor());
        int paddingTop = DialogThemeHelper.getInstance(context).getPaddingTop();
        int paddingBottom = DialogThemeHelper.getInstance(context).getPaddingBottom();
        setPadding(
                DialogThemeHelper.getInstance(context).getPaddingStart(),
                paddingTop,
                DialogThemeHelper.getInstance(context).getPaddingEnd(),
                paddingBottom);

        setMinHeight(DimensionUtils.dpToPx(context, 50.0F));
        setGravity(Gravity.CENTER);
    }

    @SuppressLint("RtlHardcoded")
    public void setTextGravity(int gravity) {
        // LEFT and RIGHT become START and END so alignment follows layout direction. START, END
        // and CENTER pass through as given, and any other value leaves the current gravity
        // unchanged; for example, TOP is ignored.
        switch (gravity) {
            case Gravity.LEFT:
                setGravity(Gravity.START);
                break;

            case Gravity.RIGHT:
                setGravity(Gravity.END);
                break;

            case Gravity.START:
            case Gravity.END:
            case Gravity.CENTER:
                setGravity(gravity);
                break;

            default:
                break;
        }
    }
}
