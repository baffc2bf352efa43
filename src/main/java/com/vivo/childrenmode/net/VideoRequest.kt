package com.vivo.childrenmode.net

import com.vivo.childrenmode.bean.EpisodeListBean
import com.vivo.childrenmode.bean.SeriesDetailBean
import com.vivo.childrenmode.bean.VideoMoreListBean
import com.vivo.childrenmode.net.callback.ResponseCallback

/** The video series on the content server: lists, details, episodes, play addresses, favourites. */
object VideoRequest {
    /** Error of a series that is taken down. */
    const val ERROR_TAKEN_DOWN = 20010

    /** One page (from 1) of a category's series for an age group: VideoMoreListBean. */
    fun requestVideoMore(categoryId: Int, kidsGroupId: Int, pageNo: Int, pageSize: Int, callback: ResponseCallback) {
        ContentNetClient.get("series/more", mapOf("categoryId" to categoryId, "kidsGroupId" to kidsGroupId,
                "pageNo" to pageNo, "pageSize" to pageSize), VideoMoreListBean::class.java, callback)
    }

    /** A series with its sale package and introduction: SeriesDetailBean. */
    fun requestSeriesDetail(seriesId: Int, callback: ResponseCallback) {
        ContentNetClient.get("series/detail", mapOf("seriesId" to seriesId), SeriesDetailBean::class.java, callback)
    }

    /** A page of a series' episodes, with whether the account bought the series: EpisodeListBean. */
    fun requestEpisodes(seriesId: Int, pageNo: Int, pageSize: Int, callback: ResponseCallback) {
        ContentNetClient.get("series/episodes", mapOf("seriesId" to seriesId, "pageNo" to pageNo,
                "pageSize" to pageSize), EpisodeListBean::class.java, callback)
    }

    /** The address an episode plays from: String. */
    fun requestPlayUrl(seriesId: Int, episodeId: Int, callback: ResponseCallback) {
        ContentNetClient.get("series/play", mapOf("seriesId" to seriesId, "episodeId" to episodeId), String::class.java, callback)
    }

    /** Whether the series is among the account's favourites: Boolean. */
    fun requestFavorite(seriesId: Int, callback: ResponseCallback) {
        ContentNetClient.get("favorite/state", mapOf("seriesId" to seriesId), Boolean::class.javaObjectType, callback)
    }

    /** Adds the series to the account's favourites or takes it out: whether it is one now (Boolean). */
    fun toggleFavorite(seriesId: Int, callback: ResponseCallback) {
        ContentNetClient.post("favorite/toggle", mapOf("seriesId" to seriesId), Boolean::class.javaObjectType, callback)
    }
}
