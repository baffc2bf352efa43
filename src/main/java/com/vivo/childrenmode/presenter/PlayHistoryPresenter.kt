/*
 * Loads every play record from the provider, newest start_time first, and deletes chosen records
 * by _id. Both run on ThreadPoolManager's pool, off the caller's thread. Loaded records go to the
 * callback on that pool thread, while deletes report nothing back.
 */
package com.vivo.childrenmode.presenter

import android.content.Context
import com.vivo.childrenmode.bean.PlayRecordBean
import com.vivo.childrenmode.contract.PlayHistoryContract
import com.vivo.childrenmode.manager.ProviderContract
import com.vivo.childrenmode.manager.ThreadPoolManager

/**
 * Reads and deletes the play records (table play_record: one row per series, the episode last
 * played and its position) on the shared pool.
 */
class PlayHistoryPresenter(private val context: Context, private val callback: PlayHistoryContract.PlayHistoryCallback) :
        PlayHistoryContract.Presenter {
    /**
     * Read from the context at each use, not kept.
     */
    private val resolver get() = context.contentResolver

    override fun loadRecords() {
        ThreadPoolManager.getInstance().execute(Runnable {
            val list = ArrayList<PlayRecordBean>()
            // The getter indexes in the block below follow COLUMNS' order. If the query returns
            // null, an empty list is still delivered, and use closes the cursor.
            resolver.query(ProviderContract.PlayRecord.CONTENT_URI, COLUMNS, null, null, "start_time DESC")?.use { c ->
                while (c.moveToNext()) {
                    list.add(PlayRecordBean().apply {
                        id = c.getInt(0)
                        seriesId = c.getInt(1)
                        videoId = c.getInt(2)
                        videoName = c.getString(3)
                        pos = c.getInt(4)
                        indexNum = c.getInt(5)
                        date = c.getString(6)
                        seriesName = c.getString(7)
                        coverPicUrl = c.getString(8)
                    })
                }
            }
            // Called even with an empty list, so the screen can show its empty state.
            callback.onPlayRecordsLoaded(list)
        })
    }

    /** The provider tells the history's observer, which reloads. */
    override fun deleteRecords(records: List<PlayRecordBean>) {
        // One "?" per id is built for the selection; for example, ids 3 and 7 give "_id IN (?,?)"
        // with the arguments "3" and "7".
        val ids = records.map { it.id.toString() }.toTypedArray()
        ThreadPoolManager.getInstance().execute(Runnable {
            resolver.delete(ProviderContract.PlayRecord.CONTENT_URI,
                    "_id IN (" + ids.joinToString(",") { "?" } + ")", ids)
        })
    }

    companion object {
        /**
         * The order matters: loadRecords reads the cursor by position, 0 through 8.
         */
        private val COLUMNS = arrayOf("_id", "serial_id", "video_id", "video_name", "pos", "index_num",
                "start_time", "series_name", "picture_url")
    }
}
