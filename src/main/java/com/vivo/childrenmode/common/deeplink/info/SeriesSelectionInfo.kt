package com.vivo.childrenmode.common.deeplink.info

import android.util.SparseIntArray

/** The series a link asked to show, by series id (the value: the series' type). */
class SeriesSelectionInfo(private val selections: SparseIntArray) {
    fun getSelections(): SparseIntArray = selections
}
