package com.vivo.upgrade.library.callback;

/**
 * Stand-in for the upgrade SDK's download callback (com.vivo.upgrade.library.callback). Called on
 * the main thread.
 */
public interface OnDownloadListener {
    /** The apk is complete; filePath is where it lies. */
    int CODE_SUCCESS = 0;
    /** The download failed or was cancelled. */
    int CODE_FAILED = 2;
    /** The download started. */
    int CODE_DOWNLOADING = 6;
    /** There is not enough free space for the apk. */
    int CODE_DISK_NOT_ENOUGH = 7;
    /** The downloaded file does not have the listed size. */
    int CODE_FILE_INCOMPLETE = 8;

    /** progress runs from 0 to 1. */
    void onProgress(float progress);

    /** filePath is null unless code is CODE_SUCCESS. */
    void onApkDownload(int code, String filePath);
}
