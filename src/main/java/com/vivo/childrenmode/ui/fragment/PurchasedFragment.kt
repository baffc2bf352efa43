/*
 * Builds two PurchasedLayoutView pages, status 1 and status 2, inside a ViewPager, links the pager
 * and the title strip both ways, and asks a presenter to load both statuses. The presenter answers
 * through the PurchasedView callbacks, each of which carries a status that picks the page. A
 * replaced list refreshes that page, an appended list adds to it, and a failed load ends its load
 * more. The presenter is created in onViewCreated, so getViewModel throws if called before the
 * view exists.
 */
package com.vivo.childrenmode.ui.fragment

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.vivo.childrenmode.R
import com.vivo.childrenmode.bean.SubscriptionInfoBean
import com.vivo.childrenmode.contract.PurchasedContract
import com.vivo.childrenmode.presenter.PurchasedPresenter
import com.vivo.childrenmode.ui.view.PurchasedLayoutView
import com.vivo.childrenmode.ui.view.PurchasedTitleStrip
import com.vivo.childrenmode.util.LogUtil2

/**
 * The purchased tab: the series the account bought in two pages, learning (status 1) and learned
 * (status 2), under a title strip; each page loads more as it scrolls.
 */
class PurchasedFragment : Fragment(R.layout.purchased_fragment_layout), PurchasedContract.PurchasedView {
    /**
     * Null until onViewCreated; the private setter means only this fragment creates it.
     */
    var presenter: PurchasedPresenter? = null
        private set
    private val pages = ArrayList<PurchasedLayoutView>()

    fun getViewModel(): PurchasedContract.PurchasedPresenterContract = presenter!!

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        presenter = PurchasedPresenter(this)
        // Cleared first, so a view created again holds exactly the two pages, not four.
        pages.clear()
        pages.add(PurchasedLayoutView(this, ArrayList(), 1))
        pages.add(PurchasedLayoutView(this, ArrayList(), 2))
        val strip = view.findViewById<PurchasedTitleStrip>(R.id.mPurchasedTitleStrip)
        val pager = view.findViewById<ViewPager>(R.id.mPurchasedPager)
        pager.adapter = object : PagerAdapter() {
            override fun getCount() = pages.size

            // The pages themselves are the pager's keys, so a view matches only the object
            // instantiateItem returned for it.
            override fun isViewFromObject(view: View, any: Any) = view === any

            // The page views live in the pages list, so removing one from the container in
            // destroyItem keeps its data for when it is added back.
            override fun instantiateItem(container: ViewGroup, position: Int): Any =
                    pages[position].also { container.addView(it) }

            override fun destroyItem(container: ViewGroup, position: Int, any: Any) = container.removeView(any as View)
        }
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) =
                    strip.onPageScrolled(position, positionOffset, positionOffsetPixels)

            override fun onPageSelected(position: Int) = strip.select(position)
        })
        // Positions 0 and 1 follow the order the pages were added: learning first, learned second.
        strip.mTitleLearning!!.setOnClickListener { pager.currentItem = 0 }
        strip.mTitleLearned!!.setOnClickListener { pager.currentItem = 1 }
        presenter!!.loadData(1)
        presenter!!.loadData(2)
    }

    /** Both lists again from their first page (a series was bought). */
    fun refresh() {
        presenter?.refresh()
    }

    /**
     * Finds a page by status, not by position; an unknown status gives null, and the callbacks
     * below then do nothing.
     */
    private fun page(status: Int): PurchasedLayoutView? = pages.firstOrNull { it.status == status }

    override fun onListReplaced(status: Int, hasMore: Boolean, list: List<SubscriptionInfoBean>) {
        page(status)?.refreshData(list, hasMore)
    }

    override fun onListAppended(status: Int, hasMore: Boolean, list: List<SubscriptionInfoBean>) {
        page(status)?.addData(list, hasMore)
    }

    override fun onDataLoaded(status: Int, success: Boolean) {
        LogUtil2.d(TAG, "onDataLoaded status=$status success=$success")
        // A failed load ends the page's pending load more; a successful one is only logged here.
        if (!success) {
            page(status)?.finishLoadMore()
        }
    }

    companion object {
        private const val TAG = "CM.PurchasedFragment"
    }
}
