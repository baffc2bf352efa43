package com.vivo.childrenmode.util

import android.app.role.RoleManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build

/**
 * Device-level housekeeping for child mode: making this app the home screen, and dropping the
 * app's disposable data when the phone shuts down.
 */
object DataCleaner {
    private const val TAG = "ChildrenMode.DataCleaner"

    /**
     * Makes this app's home activity the preferred home, as choosing it with "always" in the
     * system's home chooser does: the preference covers every installed home activity, so the home
     * key opens the child desktop. Nothing changes when the app already holds the home role or
     * has no home activity. Setting the preference needs SET_PREFERRED_APPLICATIONS, which only a
     * system build of the app holds; elsewhere the refusal is logged.
     */
    @JvmStatic
    fun setDefaultLauncher(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val roleManager = context.getSystemService(RoleManager::class.java)
            if (roleManager != null && roleManager.isRoleHeld(RoleManager.ROLE_HOME)) {
                LogUtil2.d(TAG, "setDefaultLauncher: already the home app")
                return
            }
        }
        val pm = context.packageManager
        val homeIntent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
        val homes = pm.queryIntentActivities(homeIntent, PackageManager.MATCH_DEFAULT_ONLY)
        val set = Array(homes.size) { ComponentName(homes[it].activityInfo.packageName, homes[it].activityInfo.name) }
        val own = set.firstOrNull { it.packageName == context.packageName }
        if (own == null) {
            LogUtil2.w(TAG, "setDefaultLauncher: no home activity in " + context.packageName)
            return
        }
        // The chooser records the preference with the best match among the candidates.
        val bestMatch = homes.maxOf { it.match }
        val filter = IntentFilter(Intent.ACTION_MAIN)
        filter.addCategory(Intent.CATEGORY_HOME)
        filter.addCategory(Intent.CATEGORY_DEFAULT)
        try {
            pm.addPreferredActivity(filter, bestMatch, set, own)
            LogUtil2.d(TAG, "setDefaultLauncher: $own among ${homes.size} home activities")
        } catch (e: SecurityException) {
            LogUtil2.w(TAG, "setDefaultLauncher refused", e)
        }
    }

    /**
     * Deletes the app's cache (the files in its cache directory), the part of its data that can
     * always be made again. The database and preferences stay.
     */
    @JvmStatic
    fun clearAppData(context: Context) {
        val files = context.cacheDir?.listFiles() ?: return
        for (file in files) {
            if (!file.deleteRecursively()) {
                LogUtil2.w(TAG, "clearAppData: could not delete " + file.path)
            }
        }
    }
}
