/*
 * A dialog container that forwards gravity requests to its tip and message text views. It skips
 * either view while that view is null.
 */
package com.vivo.frameworksupportLib.widget.component;

import android.content.Context;
import android.widget.LinearLayout;

public class CustomDialogLayout extends LinearLayout {
    /**
     * 提示信息（小Tip）
     */
    private DialogTipTextView tipTextView;

    /**
     * 消息内容TextView
     */
    private DialogMessageTextView messageTextView;

    /**
     * The value is passed on unchanged, and DialogMessageTextView decides which gravity constants
     * take effect.
     */
    public void setMessageGravity(int messageGravity) {
        if (messageTextView != null) {
            messageTextView.setTextGravity(messageGravity);
        }
    }

    public void setTipGravity(int tipGravity) {
        if (tipTextView != null) {
            tipTextView.setTextGravity(tipGravity);
        }
    }

    protected CustomDialogLayout(Context context) {
        super(context);
    }
}
