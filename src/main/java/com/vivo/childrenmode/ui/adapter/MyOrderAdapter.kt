/*
 * Adapts order records to a list of MyOrderView rows with a load-more footer. Each row is wrapped
 * in OrderViewHolder: bindOrder fills in the row and refreshOrder sets its buttons from the
 * order's status. A full bind goes through convert. A bind with OrderInfoBean payloads applies
 * those payloads instead and falls back to the full bind when none apply.
 */
package com.vivo.childrenmode.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.vivo.childrenmode.R
import com.vivo.childrenmode.bean.OrderInfoBean
import com.vivo.childrenmode.ui.activity.MyOrderActivity
import com.vivo.childrenmode.ui.view.AppLoadMoreView
import com.vivo.childrenmode.ui.view.MyOrderView
import com.vivo.childrenmode.util.LogUtil2

class MyOrderAdapter(
    layoutResId: Int, data: MutableList<OrderInfoBean>?, mView: MyOrderActivity
) : BaseQuickAdapter<OrderInfoBean, BaseViewHolder>(layoutResId, data), LoadMoreModule {

    /**
     * Used only as the context for inflating rows.
     */
    private val activity: MyOrderActivity = mView
    private val loadMoreView: AppLoadMoreView = AppLoadMoreView()


    init {
        loadMoreModule.loadMoreView = loadMoreView
    }

    override fun convert (
        baseViewHolder: BaseViewHolder, orderInfoEntity: OrderInfoBean
    ) {
        // The footer, and any other holder that is not an OrderViewHolder, is left untouched here.
        LogUtil2.i("CM.MyOrderAdapter", "convert orderInfoEntity=${orderInfoEntity.title}")
        when {
            baseViewHolder is OrderViewHolder -> {
                baseViewHolder.bindOrder(orderInfoEntity)
                baseViewHolder.refreshOrder(orderInfoEntity)
            }
        }
    }

    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        // The row is inflated with no parent, so the layout root's own layout params are dropped.
        // The root must be a MyOrderView or the cast throws.
        val view = LayoutInflater.from(activity).inflate(R.layout.order_view_layout, null)
        val orderView = view as MyOrderView
        return OrderViewHolder(orderView)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
    }

    override fun onBindViewHolder(
        holder: BaseViewHolder, position: Int, payloads: MutableList<Any>
    ) {
        // An empty payload list, or one without OrderInfoBean entries, returns false and triggers
        // the full bind below.
        val updateByPayload = bindViewByPayload(holder, position, payloads)
        LogUtil2.i("CM.MyOrderAdapter", "onBindViewHolder position=$position payloads=${payloads}  updateByPayload=${updateByPayload}")
        if (!updateByPayload) {
            onBindViewHolder(holder, position)
        }
    }

    fun bindViewByPayload(
        holder: BaseViewHolder?, position: Int, payloads: List<Any>
    ): Boolean {
        var updateByPayload = false
        LogUtil2.i("CM.MyOrderAdapter", "bindViewByPayload pos = $position")
        // Each OrderInfoBean payload is applied in order, so when there are several the last one
        // decides what the row shows; other payload types are skipped.
        for (payload in payloads) {
            if (payload is OrderInfoBean) {
                if (holder is OrderViewHolder) {
                    holder.bindOrder(payload)
                    holder.refreshOrder(payload)
                    updateByPayload = true
                }
            }
        }
        return updateByPayload
    }

    /**
     * Only the footer view is updated; the load-more module's own state stays as it was.
     */
    fun setLoadMoreEnabled(enabled: Boolean) {
        loadMoreView.setLoadMoreEnabled(enabled)
    }

    fun refreshLoadMore() {
        // Makes the footer's enabled state match loadMoreModule.isEnableLoadMore.
        setLoadMoreEnabled(loadMoreModule.isEnableLoadMore)
    }

    inner class OrderViewHolder(myOrderView: MyOrderView) :
        BaseViewHolder(myOrderView) {
        private var orderView: MyOrderView = myOrderView
        fun bindOrder(entity: OrderInfoBean) {
            orderView.bindOrderInfo(entity)
        }

        fun refreshOrder(entity: OrderInfoBean) {
            orderView.updateButtonsByStatus(entity)
        }
    }

    companion object
}
