/*
 * Sets up a centred, single-line text view for bottom list menu items. Text that is too long is
 * cut with an ellipsis at the end.
 */
package com.vivo.frameworksupportLib.widget.component;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.vivo.childrenmode.common.util.DeviceUtils;

public class BottomListMenuItemTextView extends TextView {
    /**
     * 文字大小优先取系统的 vivo_context_list_item_text_size, 取不到时为18
     * @see TextView#TextView(Context)
     */
    public BottomListMenuItemTextView(Context context) {
        super(context);
        int textSizeId = context.getResources().getIdentifier("vivo:dimen/vivo_context_list_item_text_size", null, null);

        // 获取px
        float fontSize;
        // getIdentifier returns 0 when the named resource is absent, so the fallback branch runs
        // in that case.
        if (textSizeId != 0) {
            fontSize = context.getResources().getDimension(textSizeId);
        } else {
            fontSize = DeviceUtils.spToPx(context, 18.0F);
        }
        // Both branches yield pixels, so the size is set in px units to avoid scaling it a second
        // time.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        setGravity(Gravity.CENTER);
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.END);
    }
}
