package com.vivo.childrenmode.plugin.common;

import android.app.Activity;

/**
 * Stand-in for the system plugin's activity helper (the phone maker's framework bridge, which
 * can't be had here). On the maker's system, addHomeKeyControlFlag asks the window manager to let
 * this screen control the Home key. Stock Android has no such request; a Home press still reaches
 * the app as ACTION_CLOSE_SYSTEM_DIALOGS with reason "homekey", which the screens listen to, so
 * here the call leaves the window as it is.
 */
public final class ActivityUtils {
    private ActivityUtils() {
    }

    public static void addHomeKeyControlFlag(Activity activity) {
    }
}
