package com.vivo.childrenmode.contract

import android.app.Activity
import android.content.Intent

/**
 * What every presenter offers its screen. The base activities forward results, permission answers
 * and their end to it, and run the upgrade dialog through it. A presenter without an upgrade flow
 * keeps the empty defaults: its screen never shows the upgrade dialog.
 */
interface BasePresenter {
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {}

    fun onDestroy() {}

    /**
     * Asks for a newer version. [useMobileData] allows the check over mobile data; [isAuto] marks
     * a check the app started by itself rather than the user.
     */
    fun checkUpgrade(activity: Activity, useMobileData: Boolean, isAuto: Boolean) {}

    fun startDownload() {}

    fun cancelDownload() {}

    fun installApk() {}
}
