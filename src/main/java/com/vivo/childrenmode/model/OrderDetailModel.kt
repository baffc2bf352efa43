/*
 * Supplies order-cancellation reasons to the detail presenter and to any live MyOrderModel. The
 * reasons come from the given object or from the cancel_reasons string array.
 */
package com.vivo.childrenmode.model

import android.content.Context

import com.vivo.childrenmode.ChildrenModeAppLication
import com.vivo.childrenmode.R
import com.vivo.childrenmode.contract.OrderDetailContract
import com.vivo.childrenmode.presenter.OrderDetailPresenter

class OrderDetailModel(context: Context?) : BaseModel(context!!), OrderDetailContract.Model {
    private var mCancelReasons: List<String>? = null
    private var mPresenter: OrderDetailPresenter? = null
    /**
     * A List is cast without checking its elements, and setPresenter must run first. When
     * MyOrderModel.sInstance exists, it receives the list and this model drops its own reference.
     */
    override fun parseReasons(`object`: Any?) {
        mCancelReasons = if (`object` is List<*>) {
            `object` as List<String>
        } else {
            val strs =
                ChildrenModeAppLication.getInstance().resources.getStringArray(R.array.cancel_reasons)
            listOf(*strs)
        }
        mPresenter!!.setCancelReasons(mCancelReasons)
        if (null != MyOrderModel.sInstance) {
            MyOrderModel.sInstance!!.setCancelReasons(mCancelReasons!!)
            mCancelReasons = null
        }
    }

    fun setPresenter(presenter: OrderDetailPresenter?) {
        mPresenter = presenter
    }
}
