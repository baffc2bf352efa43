package com.vivo.upgrade.library.callback;

import com.vivo.upgrade.library.data.AppUpgradeInfo;

/**
 * Stand-in for the upgrade SDK's check callback (com.vivo.upgrade.library.callback). Called on the
 * main thread.
 */
public interface OnCheckUpgradeListener {
    /** The server lists a newer version; info describes it. */
    int CODE_NEW_VERSION = 0;
    /** The installed version is the newest. */
    int CODE_NO_NEW_VERSION = 1;
    /** The server could not be asked or its answer not read. */
    int CODE_FAILED = 2;
    /** A newer version is listed and its apk is already downloaded. */
    int CODE_NEW_VERSION_DOWNLOADED = 7;

    /** info is null unless code is CODE_NEW_VERSION or CODE_NEW_VERSION_DOWNLOADED. */
    void onUpgradeResult(int code, AppUpgradeInfo info);
}
