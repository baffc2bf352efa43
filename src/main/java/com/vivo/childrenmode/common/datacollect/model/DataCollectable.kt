package com.vivo.childrenmode.common.datacollect.model

import org.json.JSONObject

/**
 * An item that can describe itself for data collection: the JSON holds the fields a report sends
 * about it.
 */
interface DataCollectable {
    fun getDataCollectJson(): JSONObject
}
