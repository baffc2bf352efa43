/*
 * Holds one order-payment request as nine nullable strings and makes it Parcelable so it can
 * travel between Android components. writeToParcel writes the fields in declaration order, and the
 * Parcel constructor reads them back positionally in that same order, so both lists must change
 * together. CREATOR hands the Parcel constructor to the Parcelable machinery.
 */
package com.vivo.childrenmode.bean

import android.os.Parcel
import android.os.Parcelable

data class OrderPayBean(
    //支付渠道
    var tradeType: String? = null,

        //商家订单号
    var merchantOrderNo: String? = null,

    //商户订单描述
    var commodityDesc: String? = null,

    //商品类型
    var commodityType: String? = null,

    //支付金额
    var tradeAmount: String? = null,

    //订单有效期
    var expiredTime: String? = null,

    //passnotify url
    var notifyUrl : String? = null,

    //pagenotify url
    var pageNotifyUrl: String? = null,

    var enablePaycoupon: String? = null
) : Parcelable {


    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OrderPayBean> = object : Parcelable.Creator<OrderPayBean> {
            override fun createFromParcel(source: Parcel): OrderPayBean = OrderPayBean(source)
            override fun newArray(size: Int): Array<OrderPayBean?> = arrayOfNulls(size)
        }
    }

    /**
     * Reads the nine strings in exactly the order writeToParcel wrote them. A null written for a
     * field comes back as null, which the nullable fields accept.
     */
    constructor(source: Parcel) : this(
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString()
    )

    /**
     * Returns 0 because the parcel carries only strings and no special objects.
     */
    override fun describeContents() = 0

    /**
     * Ignores flags. Adding, removing or reordering a write here needs the same change in the
     * Parcel constructor, or every later field shifts into the wrong property.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(tradeType)
        writeString(merchantOrderNo)
        writeString(commodityDesc)
        writeString(commodityType)
        writeString(tradeAmount)
        writeString(expiredTime)
        writeString(notifyUrl)
        writeString(pageNotifyUrl)
        writeString(enablePaycoupon)
    }

    /**
     * Labels the output OrderPayEntity and quotes every field. A null field prints as the text
     * null inside the quotes, for example tradeType='null'.
     */
    override fun toString(): String {
        return "OrderPayEntity{" +
                "tradeType='" + tradeType + '\''.toString() +
                ", merchantOrderNo='" + merchantOrderNo + '\''.toString() +
                ", commodityDesc='" + commodityDesc + '\''.toString() +
                ", commodityType='" + commodityType + '\''.toString() +
                ", tradeAmount='" + tradeAmount + '\''.toString() +
                ", expiredTime='" + expiredTime + '\''.toString() +
                ", notifyUrl='" + notifyUrl + '\''.toString() +
                ", pageNotifyUrl='" + pageNotifyUrl + '\''.toString() +
                ", enablePaycoupon='" + enablePaycoupon + '\''.toString() +
                '}'.toString()
    }
}
