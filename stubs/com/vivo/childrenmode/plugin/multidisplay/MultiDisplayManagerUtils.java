package com.vivo.childrenmode.plugin.multidisplay;

import android.app.Activity;
import android.content.Context;
import android.view.Display;

/**
 * Stand-in for the phone maker's multi-display plugin (phones with a second screen), which can't
 * be had here. The real one names the display that has the input focus; stock Android has no such
 * query, so this one names the display the screen asking is shown on (0 is the main display).
 */
public class MultiDisplayManagerUtils {
    private static final MultiDisplayManagerUtils sInstance = new MultiDisplayManagerUtils();

    public static MultiDisplayManagerUtils getInstance() {
        return sInstance;
    }

    public int getFocusedDisplayId(Context context) {
        Display display = context instanceof Activity ? ((Activity) context).getDisplay() : null;
        return display == null ? Display.DEFAULT_DISPLAY : display.getDisplayId();
    }
}
