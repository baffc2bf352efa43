package com.vivo.childrenmode.bean

import android.content.res.Resources
import android.os.Parcel
import android.os.Parcelable
import com.vivo.childrenmode.ChildrenModeAppLication
import com.vivo.childrenmode.R
import com.vivo.childrenmode.common.datacollect.model.DataCollectable
import com.vivo.childrenmode.common.util.DeviceUtils
import com.vivo.childrenmode.util.TimeUtils
import org.json.JSONException
import org.json.JSONObject

data class OrderInfoBean(
    var payOrderId: String? = null,
    var orderId: Long = 0,
    var packageId: Int = 0,
    var payPrice: Int = 0,
    var orderStatus: Int = 0,
    var effectiveMonth: Int = 0,
    var payType: String? = null,
    var createTime: String? = null,
    var cancelTime: String? = null,
    var expireTime: String? = null,
    var payTime: String? = null,
    var resourceId: Long = 0,
    var resourceStatus: Int = 0,
    var title: String? = null,
    var coverPic: String? = null
) : Parcelable, DataCollectable {

    /**
     * Declared in the body, not the primary constructor, so the generated equals, hashCode and
     * copy ignore it. copy() leaves the deadline at 0.
     */
    private var mNotPaidCancelTime: Long = 0

    /**
     * Resolved when the object is built, including through CREATOR, so the application instance
     * must already exist.
     */
    private val mResources: Resources = ChildrenModeAppLication.getInstance().resources

    // Stored as an absolute time: the given remaining time is added to the current time.
    var notPaidCancelTime: Long
        get() = mNotPaidCancelTime
        set(remainCancelTime) {
            // Example: a remaining time of 900000 set at time T stores T + 900000.
            mNotPaidCancelTime = remainCancelTime + System.currentTimeMillis()
        }

    /**
     * Fields are read in exactly the order writeToParcel writes them, so a change to one side must
     * be made on the other. The deadline goes straight into the backing field; the setter would
     * add the current time a second time.
     */
    protected constructor(`in`: Parcel) : this() {
        this.payOrderId = `in`.readString()
        this.orderId = `in`.readLong()
        this.packageId = `in`.readInt()
        this.payPrice = `in`.readInt()
        this.orderStatus = `in`.readInt()
        this.effectiveMonth = `in`.readInt()
        this.payType = `in`.readString()
        this.createTime = `in`.readString()
        this.cancelTime = `in`.readString()
        this.expireTime = `in`.readString()
        this.payTime = `in`.readString()
        this.resourceId = `in`.readLong()

        this.resourceStatus = `in`.readInt()
        this.title = `in`.readString()
        this.coverPic = `in`.readString()
        this.mNotPaidCancelTime = `in`.readLong()
    }

    override fun toString(): String {
        return ("OrderInfoEntity: payOrderId=" + payOrderId + " orderId=" + orderId + " packageId=" + packageId + " payPrice=" + payPrice + " orderStatus=" + orderStatus + " effectiveMonth=" + effectiveMonth + " payType=" + payType + " createTime=" + createTime + " cancelTime=" + cancelTime + " expireTime=" + expireTime + " payTime=" + payTime + " resourceId=" + resourceId + " title=" + title + " coverPic=" + coverPic
                + " resourceStatus=" + resourceStatus + " mNotPaidCancelTime=" + mNotPaidCancelTime)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.payOrderId)
        dest.writeLong(this.orderId)
        dest.writeInt(this.packageId)
        dest.writeInt(this.payPrice)
        dest.writeInt(this.orderStatus)
        dest.writeInt(this.effectiveMonth)
        dest.writeString(this.payType)
        dest.writeString(this.createTime)
        dest.writeString(this.cancelTime)
        dest.writeString(this.expireTime)
        dest.writeString(this.payTime)
        dest.writeLong(this.resourceId)
        dest.writeInt(this.resourceStatus)
        dest.writeString(this.title)
        dest.writeString(this.coverPic)
        dest.writeLong(this.mNotPaidCancelTime)
    }

    val payOrderIdText: String
        get() = mResources.getString(R.string.order_id_text, this.payOrderId)

    val payPriceText: String
        get() = mResources.getString(if ((orderStatus == 1) || (orderStatus == 4)) R.string.order_not_paid_price else R.string.order_paid_price,
                DeviceUtils.fenToYuan(payPrice.toString()))

    val effectiveMonthText: String
        get() = mResources.getString(R.string.order_effective_month, this.effectiveMonth)

    val payTypeText: String
        get() = mResources.getString(R.string.detail_pay_type, this.payType)

    val createTimeText: String
        get() = mResources.getString(R.string.detail_create_time, this.createTime)

    val cancelTimeText: String
        get() = mResources.getString(R.string.detail_cancel_time, this.cancelTime)

    val expireTimeText: String
        get() = mResources.getString(R.string.order_expire_time, this.expireTime)

    /**
     * Recomputed on every read, so the value shrinks over time. After the deadline the difference
     * passed to formatDuration is negative.
     */
    val remainTimeToCancelText: String
        get() = mResources.getString(R.string.order_cancel_time, TimeUtils.formatDuration(this.mNotPaidCancelTime - System.currentTimeMillis()))

    val payTimeText: String
        get() = mResources.getString(R.string.detail_pay_time, this.payTime)

    // Maps the order status to the pay status used in data collection reports.
    fun convertOrderStatusToPayStatus(): String? {
        // Status 4 reports as "3". Any unlisted status gives null, and putting null into a
        // JSONObject leaves pay_status out.
        return when (orderStatus) {
            1 -> "1"
            2 -> "2"
            4 -> "3"
            else -> null
        }
    }

    override fun getDataCollectJson(): JSONObject {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("series_id", this.resourceId)
            jsonObject.put("series_name", this.title)
            jsonObject.put("pay_status", convertOrderStatusToPayStatus())
            jsonObject.put("order_id", this.payOrderId)

        } catch (exception: JSONException) {
            exception.printStackTrace()
        }

        return jsonObject
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OrderInfoBean> = object : Parcelable.Creator<OrderInfoBean> {
            override fun createFromParcel(source: Parcel): OrderInfoBean {
                return OrderInfoBean(source)
            }

            override fun newArray(size: Int): Array<OrderInfoBean?> {
                return arrayOfNulls(size)
            }
        }
    }
}
