/*
 * Describes one episode by cover, index, text and duration, plus mutable playback and progress
 * state declared outside the constructor.
 */
package com.vivo.childrenmode.bean

data class EpisodeBean(
    var id: Int = 0,
    var coverPic: String? = null,
    var indexNo: Int = 0,
    var title: String? = null,
    var content: String? = null,
    var duration: String? = null) {
    /**
     * IDLE, PLAY and PAUSE are the values used for playStatus.
     */
    companion object {
        const val IDLE = 0
        const val PLAY = 1
        const val PAUSE = 2

        const val STUDY_STATUS_DOING = 1
        const val STUDY_STATUS_DONE = 2
    }
    /**
     * Declared in the body, these fields are not part of equals, hashCode or copy.
     */
    var progressStatus = 0
    var isNeedReport = true
    var playPos: Long = 0
    var playDuration: Long = 0
    var playStatus = IDLE
    /**
     * progressStatus and playPos are left out.
     */
    override fun toString(): String {
        return "EpisodeBean{" +
                "id=" + id +
                ", coverPic='" + coverPic + '\''.toString() +
                ", indexNo=" + indexNo +
                ", title='" + title + '\''.toString() +
                ", content='" + content + '\''.toString() +
                ", duration='" + duration + '\''.toString() +
                ", needReport=" + isNeedReport +
                ", playDuration=" + playDuration +
                ", playStatus=" + playStatus +
                '}'.toString()
    }
}
