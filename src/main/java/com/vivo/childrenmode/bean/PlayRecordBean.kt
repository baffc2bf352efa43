/*
 * Records one played video of a series, with list selection state and position, and exposes
 * analytics JSON through DataCollectable.
 */
package com.vivo.childrenmode.bean

import com.vivo.childrenmode.common.datacollect.model.DataCollectable

import org.json.JSONException
import org.json.JSONObject

class PlayRecordBean : DataCollectable {
    var id = 0
    var videoId = 0
    var indexNum = 0
    var videoName: String? = null
    var coverPicUrl: String? = null
    var seriesId = 0
    var seriesName: String? = null
    var date: String? = null
    var duration = 0
    var isSelect = false
    var pos = 0

    /**
     * Returns the identity-based hash from Any, so two records with equal fields still hash
     * differently.
     */
    override fun hashCode(): Int {
        return super.hashCode()
    }

    /**
     * Sends only the series id and name. A JSONException is printed rather than thrown. A null
     * seriesName leaves series_name out, because JSONObject.put with a null value removes the key.
     */
    override fun getDataCollectJson(): JSONObject {
        val obj = JSONObject()
        try {
            obj.put("series_id", seriesId)
            obj.put("series_name", seriesName)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return obj
    }

}
