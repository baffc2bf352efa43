package com.vivo.childrenmode.contract

import com.vivo.childrenmode.bean.EpisodeBean
import com.vivo.childrenmode.bean.EpisodeListBean
import com.vivo.childrenmode.bean.PlayRecordBean
import com.vivo.childrenmode.bean.SeriesDetailBean
import com.vivo.childrenmode.bean.VideoRecordBean

/**
 * The player of a series (VideoPlayActivity): its detail, episodes and favourite from the content
 * server, the address each episode plays from, and the play records it keeps.
 */
interface VideoPlayContract {
    interface View {
        fun showSeriesDetail(detail: SeriesDetailBean)

        /** [record]: the series' play record (the episode last played and where), null when none. */
        fun showEpisodes(episodes: EpisodeListBean, record: PlayRecordBean?)

        fun showEpisodesError()

        fun showTakenDown()

        fun play(episode: EpisodeBean, url: String)

        fun showPlayError()

        fun showFavorite(favorite: Boolean)
    }

    interface Presenter {
        /** The detail and favourite of the series. */
        fun loadSeries(seriesId: Int)

        fun loadEpisodes(seriesId: Int)

        fun loadPlayUrl(seriesId: Int, episode: EpisodeBean)

        fun toggleFavorite(seriesId: Int)

        /** Keeps one play of an episode in video_record and the series' place in play_record. */
        fun saveRecord(record: VideoRecordBean, coverPic: String?)
    }
}
