/*
 * Builds and applies the child-mode backup for a cloud backup service. The no-argument override
 * stores the backup manager's data under one key, tagged with the package name. The one-argument
 * override parses that key back into a JSONObject and hands it to the manager to restore. Both
 * overrides refuse to act while the child mode state reads "true". When the service is destroyed,
 * the child mode manager is refreshed.
 */
package com.vivo.childrenmode.common.easytransfer

import android.content.Intent
import android.os.IBinder
import android.text.TextUtils
import com.evmerel.cloud.sdk.BBKCloudService
import com.evmerel.cloud.sdk.CloudDataInfo
import com.vivo.childrenmode.manager.ChildModeManager
import com.vivo.childrenmode.manager.ChildModeSettings
import com.vivo.childrenmode.util.LogUtil2 as LogUtil
import org.json.JSONException
import org.json.JSONObject

class BBKCloudBackUpService : BBKCloudService() {
    override fun a(): CloudDataInfo? {
        LogUtil.d(TAG, "backUpAppData")
        // Only the exact string "true" blocks the backup. Any other value, including null, lets it
        // go ahead. Returning null means no data is offered.
        if (TextUtils.equals("true", ChildModeSettings.getChildModeState(this))) {
            return null
        }
        val info = CloudDataInfo()
        info.a(packageName)
        val manager = ChildrenmodeBackUpManager(this)
        info.a(KEY_DATA_BACKUP, manager.getChildBackUpDatas())
        return info
    }

    override fun a(cloudDataInfo: CloudDataInfo?): Boolean {
        LogUtil.d(TAG, "restoreAppData")
        if (TextUtils.equals("true", ChildModeSettings.getChildModeState(this))) {
            return false
        }
        if (cloudDataInfo == null) {
            return false
        } else try {
            // The stored value is turned back into text and parsed again. A malformed or
            // non-object value throws JSONException, and the restore then reports false.
            val jsonObject = JSONObject(cloudDataInfo.b(KEY_DATA_BACKUP).toString())
            val manager = ChildrenmodeBackUpManager(this)
            manager.restoreChildBackUpDatas(jsonObject)
            return true
        } catch (e: JSONException) {
            e.printStackTrace()
            return false
        }

    }

    override fun onBind(intent: Intent): IBinder? {
        LogUtil.d(TAG, "onBind")
        return super.onBind(intent)
    }

    override fun onCreate() {
        super.onCreate()
        LogUtil.d(TAG, "onCreate")
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtil.d(TAG, "onDestroy")
        // This refreshes the child mode manager once the service is torn down. The !! throws if
        // getInstance yields null.
        ChildModeManager.getInstance(this)!!.refresh()
    }

    companion object {
        private const val TAG = "CM.BBKCloudBackUpService"
        private const val KEY_DATA_BACKUP = "key_child_backup_data"
    }
}
