/*
 * Tracks one playback of a video. The caller adds time with updateDuration, save writes the record
 * through a ContentResolver, createJsonObject builds the report payload, and setUploadFailed
 * clears the upload flag. id ties the object to its database row. While id is 0, the next save
 * inserts a full row and keeps the new row id. Every later save changes only the upload column.
 */
package com.vivo.childrenmode.bean

import android.content.ContentResolver
import android.content.ContentValues
import com.vivo.childrenmode.manager.ProviderContract
import com.vivo.childrenmode.util.LogUtil2
import org.json.JSONException
import org.json.JSONObject

/**
 * 播放的每一个视频记录对象，包含了必要的打点信息
 */
class VideoRecordBean {
    var id: Int = 0 //这个视频记录在视频数据库中的id
    var seriesId: Long = 0 //视频所属剧集id
    var videoId: Long = 0 //视频id
    var seriesName: String? = null //剧集名称
    var videoName: String? = null //剧集中该视频的名称
    var indexNum: Int = 0 //剧集中该视频对应序号
    var picUrl: String? = null //视频cover图片url
    var kidsGroup: Int = 0 //目标观看群
    var pos: Long = 0 //播放进度
    var startTime: String? = null //本片开始播放的记录
    var durationSec: Long = 0 //播放时长，单位秒
    var isValid: Boolean = false //是否是有效的播放
    var progressStatus: Int = 0 //播放进度状况
    var dataPurpose: Int = 0 //数据上报目的权限，1表示增长数据，2表示保存视频历史

    companion object {
        /**
         * Each updateDuration call adds this much, so three calls from 0 give durationSec 3.
         */
        const val DEFAULT_DURATION_SEC: Long = 1L
        //播放进度不认为播放完成的偏差时间
        const val PROGRESS_LAST_DUR = 10000
        //标记播放进度有问题的进度
        const val PROGRESS_NOT_RECORD = 2000

        //播放进度状况，初始化
        const val PROGRESS_INIT = 0
        //播放进行中
        const val PROGRESS_IN = 1
        //播放进行结束
        const val PROGRESS_END = 2

        //数据读写权限，增长数据
        const val PERMISSION_GROWTH_REPORT = 1
        //播放数据保存
        const val PERMISSION_PLAY_SAVE = 2

        /**
         * Values stored in the "upload" column. save defaults to NORMAL, and setUploadFailed
         * writes NORMAL back.
         */
        private const val NORMAL = 0
        private const val UPLOADED = 1
    }

    fun updateDuration() {
        durationSec += DEFAULT_DURATION_SEC
    }

    /**
     * Gives Java callers a save(resolver) overload that uses upload = NORMAL.
     */
    @JvmOverloads
    fun save(resolver: ContentResolver, upload: Int = NORMAL) {
        LogUtil2.debug("CM.VRCenter", "saveVideoRecord = " + this.toString())
        val values: ContentValues = ContentValues()
        // The row already exists, so only upload is rewritten. Later changes to duration, pos or
        // progressStatus are not saved by this branch.
        if (id > 0) {
            LogUtil2.debug("CM.VRCenter", "VideoRecord already saved !")
            values.put("upload", upload)
            resolver.update(ProviderContract.VideoRecordTable.CONTENT_URI, values,
                    "_id=?", arrayOf(id.toString()))
        } else {
            // seriesName, indexNum, picUrl and isValid are not stored in the row.
            values.put("serial_id", seriesId)
            values.put("video_id", videoId)
            values.put("video_name", videoName)
            values.put("kids_group", kidsGroup)
            values.put("duration", durationSec)
            values.put("pos", pos)
            values.put("start_time", startTime)
            values.put("upload", upload)
            values.put("data_purpose", dataPurpose)
            values.put("progress_status", progressStatus)

            val url = resolver.insert(ProviderContract.VideoRecordTable.CONTENT_URI, values)
            // Takes the row id from the last segment of the returned URI, so ".../7" gives id 7. A
            // null URI makes the !! throw.
            id = url?.lastPathSegment!!.toInt()
        }
    }

    /**
     * Targets the row by id, so it only reaches a row after save has set id.
     */
    fun setUploadFailed(resolver: ContentResolver) {
        val values: ContentValues = ContentValues()
        values.put("upload", NORMAL)
        resolver.update(ProviderContract.VideoRecordTable.CONTENT_URI, values,
                "_id=?", arrayOf(id.toString()))
    }

    /**
     * videoId is sent under the key "scenarioId". seriesName, pos and isValid are not included.
     */
    @Throws(JSONException::class)
    fun createJsonObject(): JSONObject {
        val jsonObject = JSONObject()
        jsonObject.put("seriesId", seriesId)
        jsonObject.put("scenarioId", videoId)
        jsonObject.put("kidsGroup", kidsGroup)
        jsonObject.put("duration", durationSec)
        jsonObject.put("startTime", startTime)
        jsonObject.put("progressStatus", progressStatus)
        jsonObject.put("dataPurpose", dataPurpose)
        return jsonObject
    }

    /**
     * Printed by save's debug log. dataPurpose appears under the label dataPermission.
     */
    override fun toString(): String {
        return "VideoRecord{" +
                "mId=" + id +
                ", seriesId=" + seriesId +
                ", videoId=" + videoId +
                ", seriesName='" + seriesName + '\''.toString() +
                ", videoName='" + videoName + '\''.toString() +
                ", indexNum=" + indexNum +
                ", picUrl='" + picUrl + '\''.toString() +
                ", kidsGroup=" + kidsGroup +
                ", pos=" + pos +
                ", startTime='" + startTime + '\''.toString() +
                ", durationSec=" + durationSec +
                ", isValid=" + isValid +
                ", progressStatus=" + progressStatus +
                ", dataPermission=" + dataPurpose +
                '}'.toString()
    }
}
