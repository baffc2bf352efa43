/*
 * Adapts subscription records to SubscriptionView rows laid out with a given span count, plus a
 * load-more footer. Rows are inflated from a layout, wrapped in SubscriptionHolder and bound in
 * two steps: first bind with the span count, then bindEntity. isLoadMoreEnabled reads its answer
 * from the footer's enabled flag.
 */
package com.vivo.childrenmode.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.vivo.childrenmode.R
import com.vivo.childrenmode.bean.SubscriptionInfoBean
import com.vivo.childrenmode.ui.fragment.PurchasedFragment
import com.vivo.childrenmode.ui.view.AppLoadMoreView
import com.vivo.childrenmode.ui.view.SubscriptionView
import com.vivo.childrenmode.util.LogUtil2

class PurchasedAdapter(
    layoutResId: Int, data: MutableList<SubscriptionInfoBean>?, fragment: Fragment, spanCount: Int
) : BaseQuickAdapter<SubscriptionInfoBean, BaseViewHolder>(layoutResId, data), LoadMoreModule {

    /**
     * Passed to each row's bind call.
     */
    private val spanCount: Int
    private var fragment: PurchasedFragment
    private val loadMoreView: AppLoadMoreView = AppLoadMoreView()


    init {
        this.spanCount = spanCount
        // Any fragment other than a PurchasedFragment makes this cast throw during construction.
        this.fragment = fragment as PurchasedFragment
        loadMoreModule.loadMoreView = loadMoreView
    }

    override fun convert(holder: BaseViewHolder, entity: SubscriptionInfoBean) {
        LogUtil2.i("CM.PurchasedAdapter", "convert title = $entity")
        if (holder is SubscriptionHolder) {
            holder.bindSubscription(entity)
            holder.updateSubscription(entity)
        }
    }

    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        // The fragment must be attached so its context is non-null, and the layout root must be a
        // SubscriptionView or the cast throws.
        val view = LayoutInflater.from(fragment.context).inflate(R.layout.subscription_view_layout, null)
        val subscriptionView = view as SubscriptionView
        return SubscriptionHolder(subscriptionView)
    }

    /**
     * Reports the footer view's flag, not the module's isEnableLoadMore.
     */
    fun isLoadMoreEnabled(): Boolean {
        return loadMoreView.isLoadMoreEnabled()
    }

    /**
     * Enabling and disabling both call loadMoreModule.loadMoreEnd(true) after updating the footer.
     */
    fun setLoadMoreEnabled(enabled: Boolean) {
        loadMoreView.setLoadMoreEnabled(enabled)
        loadMoreModule.loadMoreEnd(true);
    }

    inner class SubscriptionHolder(mSubscriptionView: SubscriptionView) :
        BaseViewHolder(mSubscriptionView) {
        private var subscriptionView: SubscriptionView = mSubscriptionView
        /**
         * Called before updateSubscription in convert, with the adapter's span count.
         */
        fun bindSubscription(entity: SubscriptionInfoBean) {
            this.subscriptionView.bind(entity, spanCount)
        }

        fun updateSubscription(entity: SubscriptionInfoBean) {
            subscriptionView.bindEntity(entity)
        }
    }

    companion object
}
