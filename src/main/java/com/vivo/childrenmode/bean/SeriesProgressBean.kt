/*
 * Pairs a story id with its playback completion percentage.
 */
package com.vivo.childrenmode.bean

data class SeriesProgressBean (
    /**
     * 播放完成的百分比，即完播率
     */
    var progressStatus: Int,
    /**
     * 故事id
     */
    var scenariosId: Long,
)
