/*
 * Holds one series' subscription state and exposes it as a data-collection JSON object through
 * DataCollectable. getDataCollectJson calls getSoldOutData and getExceed, which turn
 * resourceStatus and expireTime into "0"/"1" string flags.
 */
package com.vivo.childrenmode.bean

import com.vivo.childrenmode.common.datacollect.model.DataCollectable
import com.vivo.childrenmode.common.collect.time.TimeSync
import java.text.ParseException
import java.text.SimpleDateFormat
import org.json.JSONException
import org.json.JSONObject

/**
 *Description: 视频剧集信息bean
 */
data class SubscriptionInfoBean(
    var watchedProgress: String? = null,
    var resourceId: Long = 0L,
    var resourceStatus: Int = 0,
    var expireTime: String? = null,
    var packageId: Long = 0L,

    var title: String? = null,
    var coverPic: String? = null,
) : DataCollectable {

    override fun toString(): String {
        return "SubscriptionInfoEntity{watchedProgress='$watchedProgress', resourceId=$resourceId" +
                ", resourceStatus=$resourceStatus, expireTime='$expireTime', packageId=$packageId" +
                ", title='$title', coverPic='$coverPic'}"
    }

    override fun getDataCollectJson(): JSONObject {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("series_id", resourceId.toString())
            jsonObject.put("series_name", title)
            jsonObject.put("progress", watchedProgress)
            // A resourceStatus of 1 gives "0"; every other value, including the default 0, gives
            // "1".
            jsonObject.put("sold_out", getSoldOutData())
            jsonObject.put("exceed", getExceed())
        } catch (e: JSONException) {
            // A JSONException is only logged, so the object is still returned with the keys put so
            // far.
            e.printStackTrace()
        }
        return jsonObject
    }

    fun getSoldOutData(): String {
        return if (1 == resourceStatus) {
            "0"
        } else {
            "1"
        }
    }

    /**
     * Returns null when expireTime is null or does not match "yyyy-MM-dd HH:mm". Otherwise it
     * returns "0" while the expiry is later than the reference time and "1" once it is reached.
     */
    fun getExceed(): String? {
        // The pattern has minute precision and is parsed in the default time zone.
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm")
        try {
            val parse = format.parse(expireTime ?: return null)
            // Compare with the synced time when available, otherwise with the local clock
            val syncedTime = TimeSync.getSyncedTime()
            // A synced time of 0 is treated as unavailable.
            return if (syncedTime != 0L) {
                if (parse.time > TimeSync.getSyncedTime()) {
                    "0"
                } else {
                    "1"
                }
            } else {
                if (parse.time > System.currentTimeMillis()) {
                    "0"
                } else {
                    "1"
                }
            }
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return null
    }
}
