package com.vivo.childrenmode.common.datacollect.model

import org.json.JSONObject

/**
 * A bean that reports can describe: it gives the fields a report sends about it (series id and
 * name, order id...).
 */
interface DataCollectable {
    fun getDataCollectJson(): JSONObject
}
