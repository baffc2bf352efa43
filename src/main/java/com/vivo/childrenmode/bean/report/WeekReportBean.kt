/*
 * Carries one weekly report and moves it through Android Parcels. writeToParcel and the Parcel
 * constructor must handle fields in the same order: userId, the three certification strings, both
 * string lists, week, the two time strings, materials, id, then read as a byte. CREATOR is where
 * Android rebuilds instances, and it hands the Parcel to that constructor.
 */
package com.vivo.childrenmode.bean.report

import android.os.Parcel
import android.os.Parcelable
import java.util.HashMap

data class WeekReportBean(
        var userId : String? = null,
        var id: Int = 0,
        /**
         * 能力认证标题,如:wx_bishunsunyu
         */
        var certificationTitle: String? = null,
        /**
         * 能力认证简介
         */
        var certificationDesc: String? = null,
        /**
         * 能力认证封面图
         */
        var certificationImage: String? = null,
        /**
         * 查看状态
         */
        var read: Boolean = false,
        /**
         * 能力名,如:语言能力,审美能力
         */
        var abilityNames: List<String>? = null,
        /**
         * 能力id
         */
        var abilityCodes: List<String>? = null,
        /**
         * 第几周
         */
        var week: Int = 0,
        /**
         * 周的开始时间
         */
        var startTime: String? = null,
        /**
         * 周的结束时间
         */
        var endTime: String? = null,
        /**
         * 用户作品素材图
         */
        var materials: Map<String, String>? = null) : Parcelable {
    /**
     * Starts from all defaults, then reads fields back in the exact order writeToParcel wrote
     * them; swapping any two reads would misalign every later value.
     */
    constructor(source: Parcel) : this() {
        userId = source.readString()
        certificationTitle = source.readString()
        certificationDesc = source.readString()
        certificationImage = source.readString()
        abilityNames = source.createStringArrayList()
        abilityCodes = source.createStringArrayList()
        week = source.readInt()
        startTime = source.readString()
        endTime = source.readString()
        @Suppress("UNCHECKED_CAST")
        materials = (source.readHashMap(HashMap::class.java.classLoader) as? Map<String, String>) ?: HashMap()
        id = source.readInt()
        // Any nonzero byte counts as true, matching the 1 or 0 that writeToParcel writes.
        read = source.readByte() != 0.toByte()
    }

    /**
     * Joins start and end with a colon, and a null side prints as null; for example startTime "A"
     * and endTime null give "A:null".
     */
    fun getReportTime(): String {
        return startTime + ":" + endTime
    }

    override fun toString(): String {
        return "WeekReportBean{" +
                "userId='" + userId + '\'' +
                ", id=" + id +
                ", certificationTitle='" + certificationTitle + '\'' +
                ", certificationDesc='" + certificationDesc + '\'' +
                ", certificationImage='" + certificationImage + '\'' +
                ", read=" + read +
                ", abilityCodes=" + abilityCodes +
                ", week=" + week +
                ", startTime='" + startTime + '\'' +
                ", endTime='" + endTime + '\'' +
                ", materials=" + materials +
                ", abilityNames=" + abilityNames + '}'
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(userId)
        dest.writeString(certificationTitle)
        dest.writeString(certificationDesc)
        dest.writeString(certificationImage)
        dest.writeStringList(abilityNames)
        dest.writeStringList(abilityCodes)
        dest.writeInt(week)
        dest.writeString(startTime)
        dest.writeString(endTime)
        dest.writeMap(materials)
        dest.writeInt(id)
        // read is stored as a byte, 1 for true and 0 for false.
        dest.writeByte((if (read) 1 else 0).toByte())
    }


    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which is where the Android Parcelable
         * machinery looks for it.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<WeekReportBean> = object : Parcelable.Creator<WeekReportBean> {
            override fun createFromParcel(source: Parcel): WeekReportBean {
                return WeekReportBean(source)
            }

            // Returns an array of nulls of the requested size for the caller to fill.
            override fun newArray(size: Int): Array<WeekReportBean?> {
                return arrayOfNulls(size)
            }
        }
    }
}
