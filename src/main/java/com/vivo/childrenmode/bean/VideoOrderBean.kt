/*
 * Holds one payment order's fields and carries them across a Parcel. writeToParcel and the Parcel
 * constructor must list the fields in the same order, since a Parcel is read back in the order it
 * was written. CREATOR sends each incoming parcel to that constructor. orderStatus is neither
 * written nor read, so a rebuilt copy always has 0 there.
 */
package com.vivo.childrenmode.bean

import android.os.Parcel
import android.os.Parcelable

class VideoOrderBean : Parcelable {
    var orderId: Long = 0
    var orderStatus: Int = 0
    /**
     * These have no initializers because each of the two constructors assigns every one of them.
     */
    var appId: String?
    var payOrderId: String?
    var orderAmount: Int = 0
    var productName: String?
    var signature: String?
    var notifyUrl: String?
    var createTime: String?
    var timestampStr: String?

    constructor(appId: String, payOrderId: String, orderAmount: Int, productName: String,
                signature: String, notifyUrl: String, createTime: String,
                timestampStr: String) {
        this.appId = appId
        this.payOrderId = payOrderId
        this.orderAmount = orderAmount
        this.productName = productName
        this.signature = signature
        this.notifyUrl = notifyUrl
        this.createTime = createTime
        this.timestampStr = timestampStr
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them. Swapping any two lines would
     * assign the wrong values or misread types. orderStatus stays 0.
     */
    constructor(source: Parcel) {
        payOrderId = source.readString()
        orderId = source.readLong()
        appId = source.readString()
        orderAmount = source.readInt()
        productName = source.readString()
        signature = source.readString()
        notifyUrl = source.readString()
        createTime = source.readString()
        timestampStr = source.readString()
    }

    /**
     * Returns payOrderId, not the Long orderId field.
     */
    fun getOrderId(): String? {
        return payOrderId
    }

    /**
     * Writes payOrderId; the Long orderId field is left as it was.
     */
    fun setOrderId(payOrderId: String) {
        this.payOrderId = payOrderId
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(payOrderId)
        dest.writeLong(orderId)
        dest.writeString(appId)
        dest.writeInt(orderAmount)
        dest.writeString(productName)
        dest.writeString(signature)
        dest.writeString(notifyUrl)
        dest.writeString(createTime)
        dest.writeString(timestampStr)

    }

    /**
     * 0 means the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VideoOrderBean> = object : Parcelable.Creator<VideoOrderBean> {
            override fun createFromParcel(source: Parcel): VideoOrderBean {
                return VideoOrderBean(source)
            }

            override fun newArray(size: Int): Array<VideoOrderBean?> {
                return arrayOfNulls(size)
            }
        }
    }
}
