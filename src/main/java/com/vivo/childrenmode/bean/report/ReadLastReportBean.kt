/*
 * Carries two flags, whether the last report was read and whether it exists, and makes them
 * Parcelable so they can travel in a Parcel. Each flag is written as one byte, 1 or 0, and any
 * nonzero byte reads back as true.
 */
package com.vivo.childrenmode.bean.report

import android.os.Parcel
import android.os.Parcelable

/**
 * 儿童周报已读bean
 */
data class ReadLastReportBean(var isRead: Boolean = false, var exist: Boolean = false) : Parcelable {

    /**
     * Reads in the same order writeToParcel writes, exist first and then isRead. Changing one
     * order without the other swaps the two flags.
     */
    constructor(source: Parcel) : this() {
        exist = source.readByte().toInt() != 0
        isRead = source.readByte().toInt() != 0
    }

    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("ReadLastReportBean{")
                .append("read=").append(isRead)
                .append(", exist=").append(exist)
                .append('}'.toString())
        return sb.toString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeByte((if (exist) 1 else 0).toByte())
        dest.writeByte((if (isRead) 1 else 0).toByte())
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<ReadLastReportBean?> = object : Parcelable.Creator<ReadLastReportBean?> {
            override fun createFromParcel(source: Parcel): ReadLastReportBean {
                return ReadLastReportBean(source)
            }

            override fun newArray(size: Int): Array<ReadLastReportBean?> {
                return arrayOfNulls(size)
            }
        }
    }
}
