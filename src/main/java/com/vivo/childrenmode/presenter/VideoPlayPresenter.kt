/*
 * Loads what the player needs from the content server and records its plays in the provider.
 * Server answers reach the view through callback(), which turns two lambdas into a
 * ResponseCallback. loadEpisodes and saveRecord work on the thread pool, because they touch the
 * provider. Before the episode list is asked for, the series' play_record row is read, so the view
 * gets the list and the resume point together. saveRecord updates that row by serial_id and
 * inserts it only when no row changed, so each series keeps one row.
 */
package com.vivo.childrenmode.presenter

import android.content.ContentValues
import android.content.Context
import android.widget.Toast
import com.vivo.childrenmode.R
import com.vivo.childrenmode.bean.EpisodeBean
import com.vivo.childrenmode.bean.EpisodeListBean
import com.vivo.childrenmode.bean.PlayRecordBean
import com.vivo.childrenmode.bean.SeriesDetailBean
import com.vivo.childrenmode.bean.VideoRecordBean
import com.vivo.childrenmode.contract.VideoPlayContract
import com.vivo.childrenmode.manager.ProviderContract
import com.vivo.childrenmode.manager.ThreadPoolManager
import com.vivo.childrenmode.net.VideoRequest
import com.vivo.childrenmode.net.callback.ResponseCallback

/**
 * Loads what the player shows from the content server and keeps its plays in the provider: one
 * row of video_record per play, and one row of play_record per series (the episode last played,
 * its position and when), which the play history lists and the player resumes from.
 */
class VideoPlayPresenter(context: Context, private val view: VideoPlayContract.View) : VideoPlayContract.Presenter {
    /**
     * The application context is kept, so the presenter does not hold the caller's context; the
     * toast in toggleFavorite uses it.
     */
    private val context = context.applicationContext
    private val resolver = context.contentResolver

    /**
     * The error message is dropped; only the code reaches the error lambda.
     */
    private fun callback(answer: (Any) -> Unit, error: (Int) -> Unit) = object : ResponseCallback {
        override fun onResponse(responseBean: Any) = answer(responseBean)

        override fun onError(errorCode: Int, message: String?) = error(errorCode)
    }

    /**
     * The detail and favorite requests run side by side. A favorite error is ignored, and a detail
     * error other than taken-down shows nothing.
     */
    override fun loadSeries(seriesId: Int) {
        VideoRequest.requestSeriesDetail(seriesId, callback({ view.showSeriesDetail(it as SeriesDetailBean) }) {
            if (it == VideoRequest.ERROR_TAKEN_DOWN) view.showTakenDown()
        })
        VideoRequest.requestFavorite(seriesId, callback({ view.showFavorite(it as Boolean) }) {})
    }

    override fun loadEpisodes(seriesId: Int) {
        // readRecord queries the provider, so this runs off the caller's thread; the record can be
        // null, meaning no play yet.
        ThreadPoolManager.getInstance().execute(Runnable {
            val record = readRecord(seriesId)
            // Only page 1 is asked for; PAGE_SIZE is set high enough for a whole series.
            VideoRequest.requestEpisodes(seriesId, 1, PAGE_SIZE, callback({ view.showEpisodes(it as EpisodeListBean, record) }) {
                if (it == VideoRequest.ERROR_TAKEN_DOWN) view.showTakenDown() else view.showEpisodesError()
            })
        })
    }

    override fun loadPlayUrl(seriesId: Int, episode: EpisodeBean) {
        VideoRequest.requestPlayUrl(seriesId, episode.id, callback({ view.play(episode, it as String) }) { view.showPlayError() })
    }

    override fun toggleFavorite(seriesId: Int) {
        VideoRequest.toggleFavorite(seriesId, callback({ view.showFavorite(it as Boolean) }) {
            Toast.makeText(context, R.string.net_error_toast, Toast.LENGTH_SHORT).show()
        })
    }

    /**
     * Takes the first row for the series: its last played episode id and position. Returns null
     * when there is no row or the query gives no cursor; use closes the cursor.
     */
    private fun readRecord(seriesId: Int): PlayRecordBean? {
        resolver.query(ProviderContract.PlayRecord.CONTENT_URI, arrayOf("video_id", "pos"), "serial_id=?",
                arrayOf(seriesId.toString()), null)?.use {
            if (it.moveToFirst()) {
                return PlayRecordBean().apply {
                    this.seriesId = seriesId
                    videoId = it.getInt(0)
                    pos = it.getInt(1)
                }
            }
        }
        return null
    }

    override fun saveRecord(record: VideoRecordBean, coverPic: String?) {
        ThreadPoolManager.getInstance().execute(Runnable {
            // The video_record row for this play is written first, then the series' play_record
            // row below.
            record.save(resolver)
            val values = ContentValues()
            values.put("serial_id", record.seriesId)
            values.put("video_id", record.videoId)
            values.put("video_name", record.videoName)
            values.put("pos", record.pos)
            values.put("index_num", record.indexNum)
            values.put("start_time", record.startTime)
            values.put("series_name", record.seriesName)
            values.put("picture_url", coverPic)
            // An update or insert: if no row exists for this series, update changes 0 rows and the
            // same values are inserted. A null coverPic is stored as null.
            if (resolver.update(ProviderContract.PlayRecord.CONTENT_URI, values, "serial_id=?",
                            arrayOf(record.seriesId.toString())) == 0) {
                resolver.insert(ProviderContract.PlayRecord.CONTENT_URI, values)
            }
        })
    }

    companion object {
        /** All of a series' episodes come in one page. */
        private const val PAGE_SIZE = 100
    }
}
