/*
 * Builds one page per order status in TYPES, shows the pages in a ViewPager tied to an
 * OrderTitleStrip, and asks OrderPresenter to load every type at creation and again on each
 * restart. The presenter reports back through getPage, onListUpdated and onLoadFailed, which find
 * a page by its type. While the screen is resumed, a one-second ticker asks the presenter to
 * refresh the remaining times; onPause stops it.
 */
package com.vivo.childrenmode.ui.activity

import android.app.AlertDialog
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.vivo.childrenmode.R
import com.vivo.childrenmode.presenter.OrderPresenter
import com.vivo.childrenmode.ui.activity.view.OrderTitleStrip
import com.vivo.childrenmode.ui.view.MyOrderPagerItemLayout
import com.vivo.childrenmode.ui.view.MyOrderView
import com.vivo.childrenmode.ui.view.OrderListLayoutView
import com.vivo.common.BbkTitleView

/**
 * My orders: four pages (all, unpaid, paid, cancelled) under a title strip, each a list of
 * orders with its loading and network-error views; unpaid orders count down their 30 minutes.
 * Coming back to it (from an order's detail) loads the lists again.
 */
class MyOrderActivity : FragmentActivity() {
    private lateinit var presenter: OrderPresenter
    /**
     * pageItems and pages are filled in TYPES order, one pair per type. Page i of the pager
     * therefore shows the orders of TYPES[i].
     */
    private val pageItems = ArrayList<MyOrderPagerItemLayout>()
    private val pages = ArrayList<OrderListLayoutView>()
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Posts itself again 1000 ms after each refresh, so it keeps running until onPause removes it.
     */
    private val ticker = object : Runnable {
        override fun run() {
            presenter.refreshRemainTime()
            handler.postDelayed(this, 1000)
        }
    }

    fun getPresenter(): OrderPresenter = presenter

    /** What the lists' load-more asks. */
    fun getViewModel(): OrderPresenter = presenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_order)
        presenter = OrderPresenter(this)
        val title = findViewById<BbkTitleView>(R.id.mOrderTitle)
        title.showLeftButton()
        title.setLeftButtonIcon(BbkTitleView.TITLE_BTN_BACK)
        title.setLeftButtonClickListener { finish() }
        title.setCenterText(getString(R.string.my_order))
        val strip = findViewById<OrderTitleStrip>(R.id.mOrderTitleStrip)
        val pager = findViewById<ViewPager>(R.id.mOrderPager)
        for (type in TYPES) {
            // Inflated with no parent; the pager supplies the layout parameters when the adapter
            // adds it.
            val item = LayoutInflater.from(this).inflate(R.layout.my_order_pager_item, null) as MyOrderPagerItemLayout
            item.status = type
            val list = OrderListLayoutView(this, ArrayList(), type)
            // At index 0 the list comes before the item's existing children, which are drawn over
            // it.
            item.addView(list, 0)
            // Retry: hides the error, shows loading and reloads only this page's type.
            // onListUpdated or onLoadFailed later hides the loading view.
            item.setNetErrorClickListener(View.OnClickListener {
                item.setNetErrorVisibility(View.GONE)
                item.setLoadingViewVisibility(View.VISIBLE)
                presenter.loadOrders(type)
            })
            pageItems.add(item)
            pages.add(list)
        }
        pager.adapter = object : PagerAdapter() {
            override fun getCount() = pageItems.size

            // instantiateItem returns the page view itself as the key, so an identity check is
            // enough.
            override fun isViewFromObject(view: View, any: Any) = view === any

            // The views are made once in onCreate and only added to and removed from the container
            // here, never rebuilt.
            override fun instantiateItem(container: ViewGroup, position: Int): Any =
                    pageItems[position].also { container.addView(it) }

            override fun destroyItem(container: ViewGroup, position: Int, any: Any) = container.removeView(any as View)
        }
        strip.setViewPager(pager)
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) =
                    strip.onPageScrolled(position, positionOffset, positionOffsetPixels)

            override fun onPageSelected(position: Int) = strip.onPageSelected(position, true)
        })
        // Loads all four types at once; each page keeps its loading view until its own result
        // arrives.
        TYPES.forEach { presenter.loadOrders(it) }
    }

    override fun onRestart() {
        super.onRestart()
        // onRestart runs only when a stopped activity comes back, for example from an order's
        // detail, and not on the first start.
        TYPES.forEach { presenter.loadOrders(it) }
    }

    override fun onResume() {
        super.onResume()
        // The first tick runs one second after resuming. removeCallbacks in onPause keeps ticks
        // from piling up over several resumes.
        handler.postDelayed(ticker, 1000)
    }

    override fun onPause() {
        super.onPause()
        handler.removeCallbacks(ticker)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onDestroy()
    }

    /**
     * Returns null for a type with no page, such as 3.
     */
    fun getPage(type: Int): OrderListLayoutView? = pages.firstOrNull { it.type == type }

    /** A list of [type] was shown: its loading and error views go. */
    fun onListUpdated(type: Int, success: Boolean) {
        // A type with no page is ignored.
        val item = pageItems.firstOrNull { it.status == type } ?: return
        item.setLoadingViewVisibility(View.GONE)
        item.setNetErrorVisibility(if (success) View.GONE else View.VISIBLE)
    }

    /**
     * A failed load-more leaves the list showing and marks only its load-more state. A failed
     * first load hides the loading view and shows the network error.
     */
    fun onLoadFailed(type: Int, loadingMore: Boolean) {
        if (loadingMore) {
            getPage(type)?.showLoadMoreFailed()
        } else {
            onListUpdated(type, false)
        }
    }

    fun showDeleteOrderDialog(view: MyOrderView) {
        // Does nothing if the view has no order.
        val order = view.orderInfoEntity ?: return
        AlertDialog.Builder(this)
                .setMessage(R.string.order_delete_confirm)
                .setPositiveButton(R.string.order_button_delete) { _, _ -> presenter.deleteOrder(order) }
                .setNegativeButton(android.R.string.cancel, null)
                .show()
    }

    /** The reasons to cancel an order; [onChosen] gets the one picked. */
    fun showCancelReasonDialog(reasons: List<String>, onChosen: (String) -> Unit) {
        AlertDialog.Builder(this)
                .setTitle(R.string.order_cancel_reason_title)
                .setItems(reasons.toTypedArray()) { _, which -> onChosen(reasons[which]) }
                .setNegativeButton(android.R.string.cancel, null)
                .show()
    }

    companion object {
        private val TYPES = intArrayOf(0, 1, 2, 4)
    }
}
