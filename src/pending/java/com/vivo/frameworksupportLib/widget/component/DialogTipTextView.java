/*
 * A tip text view coloured and padded from DialogThemeHelper, with no top padding and centred
 * text. Its setTextGravity uses the same mapping as the message view.
 */
package com.vivo.frameworksupportLib.widget.component;

import theme.DialogThemeHelper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

public class DialogTipTextView extends TextView {
    public DialogTipTextView(Context context) {
        super(context);

        context.getResources();

        // The single-argument setTextSize treats 12 as scaled sp, unlike the message view, which
        // sets a pixel size from the theme.
        setTextSize(12.0F);
        setTextColor(DialogThemeHelper.getInstance(context).getTipTextColor());
        setPadding(
                DialogThemeHelper.getInstance(context).getPaddingStart(),
                0,
                DialogThemeHelper.getInstance(context).getPaddingEnd(),
                DialogThemeHelper.getInstance(context).getPaddingBottom());

        setGravity(Gravity.CENTER);
    }

    @SuppressLint("RtlHardcoded")
    public void setTextGravity(int gravity) {
        // Unlisted values such as TOP keep the current gravity.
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
