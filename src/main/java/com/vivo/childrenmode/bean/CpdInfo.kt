package com.vivo.childrenmode.bean

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

import com.vivo.childrenmode.util.UrlConverter

/**
 * id: CPD table auto generate id
 * */
@Entity(tableName = "cpd_info")
data class CpdInfo(@ColumnInfo(name = "time") val time: Long, @ColumnInfo(name = "url") val url: String) {

    /**
     * if CPD is uploading,it uploadState is UPLOADING
     * else it uploadState is DEFAULT.
     * */

    companion object{
        const val DEFAULT = 0
        const val UPLOADING = 1
    }

    @PrimaryKey(autoGenerate = true)
    var id: Int = 0

    /**
     * Starts equal to time but is stored in its own column.
     */
    @ColumnInfo(name = "event_time")
    var eventTime: Long = time

    /**
     * Room ignores this field, so it is rebuilt from url by UrlConverter whenever an instance is
     * created.
     */
    @Ignore
    @ColumnInfo(name = "convert_url")
    var convertUrl: String = UrlConverter.INSTANCE.convert(url)

    /**
     * Holds DEFAULT or UPLOADING.
     */
    @ColumnInfo(name = "upload_state")
    var uploadState: Int = DEFAULT

    override fun toString(): String {
        return "CpdInfo(id=$id, eventTime=$eventTime, convertUrl='$convertUrl')"
    }
}
