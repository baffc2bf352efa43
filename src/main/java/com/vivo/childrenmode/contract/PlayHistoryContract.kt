package com.vivo.childrenmode.contract

import com.vivo.childrenmode.bean.PlayRecordBean

/** The play history (PlayHistoryActivity): the records the player keeps in the provider's play_record. */
interface PlayHistoryContract {
    interface PlayHistoryCallback {
        /** Told on a worker thread, newest record first. */
        fun onPlayRecordsLoaded(list: ArrayList<PlayRecordBean>)
    }

    interface Presenter {
        fun loadRecords()

        fun deleteRecords(records: List<PlayRecordBean>)
    }
}
