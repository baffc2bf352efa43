package com.vivo.upgrade.library.callback;

/**
 * Stand-in for the upgrade SDK's install callback (com.vivo.upgrade.library.callback). Called on
 * the main thread.
 */
public interface OnInstallListener {
    /** The apk was handed to the system installer. */
    int CODE_STARTED = 0;
    /** No downloaded apk to install. */
    int CODE_NO_FILE = 1;
    /** The system installer did not take the apk. */
    int CODE_FAILED = 2;

    void onInstallResult(int code);
}
