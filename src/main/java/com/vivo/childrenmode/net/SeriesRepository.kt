package com.vivo.childrenmode.net

import com.vivo.childrenmode.bean.RandomSeriesBean
import com.vivo.childrenmode.model.PreferenceModel
import com.vivo.childrenmode.net.callback.ResponseCallback

/**
 * The parent-child activity series offered for the child's age group: refresh() asks the server
 * for one (it picks one of the group's activities) and keeps it; the group has activities while
 * one is kept.
 */
object SeriesRepository {
    @Volatile
    private var randomSeries: RandomSeriesBean? = null

    /** [listener] is told on the main thread once the answer is kept. */
    fun refresh(listener: (() -> Unit)? = null) {
        val groupId = PreferenceModel.getInstance().getIntValue(PreferenceModel.GROUP_ID, 3)
        ContentNetClient.requestRandomSeries(groupId, object : ResponseCallback {
            override fun onResponse(responseBean: Any) {
                randomSeries = responseBean as? RandomSeriesBean
                listener?.invoke()
            }

            override fun onError(errorCode: Int, message: String?) {
                randomSeries = null
                listener?.invoke()
            }
        })
    }

    fun getAvailability(): Boolean = randomSeries != null

    fun getRandomSeries(): RandomSeriesBean? = randomSeries
}
