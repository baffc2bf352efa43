/*
 * Builds the main page of the recommended-app store: a collapsing header above a vertical list of
 * categories, with an error panel and an empty panel swapped in by visibility. The whole view tree
 * is inflated once in onCreate, and onCreateView only detaches it from any old parent and returns
 * it. Category data comes from AppRecViewModel, observed in observeCategories. Each emission
 * refills the adapter, loads the header image and installs a fresh scroll listener that reports
 * item exposure. On the first scroll, that listener asks ScrollHelper whether to lock scrolling of
 * the list and the app bar.
 */
package com.vivo.childrenmode.ui.fragment

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.vivo.childrenmode.R
import com.vivo.childrenmode.common.report.ExposureHelper
import com.vivo.childrenmode.common.analytics.report.ReportManager
import com.vivo.childrenmode.common.util.DeviceUtils
import com.vivo.childrenmode.manager.ModeManager
import com.vivo.childrenmode.model.AppRecViewModel
import com.vivo.childrenmode.receiver.NetworkStateReceiver
import com.vivo.childrenmode.ui.activity.RecAppStoreActivity
import com.vivo.childrenmode.ui.adapter.CategoryItemDecoration
import com.vivo.childrenmode.ui.adapter.RecAppMainQuickAdapter
import com.vivo.childrenmode.ui.adapter.ScrollHelper
import com.vivo.childrenmode.ui.view.NetErrorView
import com.vivo.childrenmode.ui.view.apprec.CategoryItemView
import com.vivo.childrenmode.util.ImageLoader as ImageLoader3
import com.vivo.childrenmode.util.LogUtil2
import com.vivo.childrenmode.util.NetWorkUtils

class RecAppMainFragment : Fragment() {
    private lateinit var contentView: View
    private lateinit var scrollTopView: View
    private lateinit var appBarLayout: AppBarLayout
    private lateinit var collapsingToolbarLayout: CollapsingToolbarLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var headImage: ImageView
    private lateinit var backTitle: TextView
    private lateinit var backImage: ImageView
    private lateinit var contentLayout: View
    private lateinit var emptyLayout: View
    private lateinit var listLayout: View
    private lateinit var netErrorView: NetErrorView
    private lateinit var netErrorBackView: TextView
    private lateinit var appRecViewModel: AppRecViewModel
    /**
     * Read in onCreate from the host activity, so this fragment must sit in a RecAppStoreActivity
     * or the cast throws ClassCastException.
     */
    private lateinit var from: String
    private var cachedViews: HashMap<Int, View>? = null


    private val adapter = RecAppMainQuickAdapter()
    /**
     * Read by layoutManager on every canScrollVertically call, so setting it to false freezes the
     * list without swapping the manager.
     */
    private var scrollEnabled = true
    private val handler = Handler()


    private val layoutManager = object : LinearLayoutManager(context, RecyclerView.VERTICAL, false) {
        override fun canScrollVertically(): Boolean = scrollEnabled
    }


    /**
     * All views are inflated and wired here, before onCreateView, because onCreateView only hands
     * back contentView; the list panel is shown before any data arrives.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.from = (requireActivity() as RecAppStoreActivity).from

        initViews()
        showContent()

        loadDataOrRetry()

        ReportManager.getInstance().setFrom(from)
    }

    /**
     * When offline, observeCategories is tried once more after 1000 ms; that delayed call does not
     * check the network again.
     */
    private fun loadDataOrRetry() {
        if (NetWorkUtils.isNetworkConnected(activity)) {
            observeCategories()
        } else {
            handler.postDelayed({ observeCategories() }, 1000)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        NetworkStateReceiver.unregister(networkListener)
    }

    private fun initViews() {
        // Inflated with no parent so the same tree can be attached to whatever container
        // onCreateView receives.
        contentView = LayoutInflater.from(context).inflate(R.layout.rec_app_store_content_layout,null)
        scrollTopView = contentView.findViewById(R.id.icon_return)
        appBarLayout = contentView.findViewById(R.id.mAppBarLayout)
        collapsingToolbarLayout = contentView.findViewById(R.id.mCollapsingToolbarLayout)
        headImage = contentView.findViewById(R.id.mHeadImage)
        backTitle = contentView.findViewById(R.id.mBackATitle)
        backImage = contentView.findViewById(R.id.mBackAImage)
        emptyLayout = contentView.findViewById(R.id.mEmptyTextLayout)
        netErrorView = contentView.findViewById(R.id.mNetErrorView)
        contentLayout = contentView.findViewById(R.id.mOtherLayout)
        listLayout = contentView.findViewById(R.id.mListView)
        netErrorBackView = contentView.findViewById(R.id.mNetErrorBackView)
        recyclerView = contentView.findViewById(R.id.mCategoriesRecycleViews)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
        recyclerView.addItemDecoration(CategoryItemDecoration())


        DeviceUtils.adaptView(backImage)
        DeviceUtils.adaptView(backTitle)

        // Tapping the top icon expands the app bar with animation and smooth-scrolls the list back
        // to position 0.
        scrollTopView.setOnClickListener {
            appBarLayout.setExpanded(true, true)
            recyclerView.smoothScrollToPosition(0)

        }

        // activity!! throws if the fragment is detached when the tap is handled.
        backImage.setOnClickListener { activity!!.finish() }

        netErrorBackView.setOnClickListener { activity!!.finish() }

        // Retry switches back to the list panel and asks the view model again; this relies on
        // observeCategories having already set appRecViewModel.
        netErrorView.setOnClickListener {
            showContent()
            appRecViewModel.requestMainPage()
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // 复用的contentView可能还挂在旧的parent上，需先移除
        contentView.parent?.let {
            it as ViewGroup
            // endViewTransition is called before removeView so that a view still held by a
            // disappearing animation is really released and can be added to the new container.
            it.endViewTransition(contentView)
            it.removeView(contentView)
        }
        return contentView
    }

    /**
     * Each of the three state methods sets all four panels, so calling one fully replaces the
     * previous state; error and content keep contentLayout visible, while empty hides it.
     */
    private fun showError() {
        contentLayout.visibility = View.VISIBLE
        netErrorView.visibility = View.VISIBLE
        listLayout.visibility = View.GONE
        emptyLayout.visibility = View.GONE
    }

    private fun showContent() {
        contentLayout.visibility = View.VISIBLE
        listLayout.visibility = View.VISIBLE
        netErrorView.visibility = View.GONE
        emptyLayout.visibility = View.GONE
    }

    private fun showEmptyState() {
        contentLayout.visibility = View.GONE
        listLayout.visibility = View.GONE
        netErrorView.visibility = View.GONE
        emptyLayout.visibility = View.VISIBLE
    }

    /**
     * 监听首页所有分类数据变化
     */
    private fun observeCategories() {
        // Returns while detached and leaves appRecViewModel unset, which is the condition
        // NetworkListener checks before trying again.
        val activity = this.activity ?: return
        appRecViewModel = AppRecViewModel.getAppRecViewModel(activity).apply {
            moduleId = "1"
            // The observer is bound to the activity's lifecycle, not to the fragment's view
            // lifecycle.
            categoryItemMaps.observe(activity, Observer {
                LogUtil2.d(TAG, "main page data changed")
                // A null or empty map shows the error panel and leaves the adapter's old list in
                // place.
                if (null == it || it.values.isEmpty()) {
                    showError()
                    return@Observer
                }

                showContent()

                val categories = it.values.toMutableList()
                adapter.setList(categories)

                // The image is loaded only while attached; the default head drawable depends on
                // whether preschool mode is on.
                if (isAdded) {
                    ImageLoader3.loadImage(this@RecAppMainFragment.activity, homePic, headImage, if (ModeManager.isPreschoolMode()) R.drawable.store_preschool_head_new else R.drawable.store_school_head)
                }
                // Clearing first means each emission leaves exactly one exposure listener instead
                // of stacking them; any other scroll listener on the list is removed as well.
                recyclerView.clearOnScrollListeners()
                // 分类item曝光
                recyclerView.addOnScrollListener(object : ExposureHelper(exposureListener) {
                    // Belongs to each listener instance, so every new emission runs the check
                    // again on its next scroll.
                    private var firstScroll = true
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        super.onScrolled(recyclerView, dx, dy)
                        // 第一次滑动时探测cutLine
                        if (firstScroll) {
                            firstScroll = false
                            // Posted so the measurement runs after the pending layout pass; the
                            // count passed in is the size of the map captured from this emission.
                            this@RecAppMainFragment.recyclerView.post {
                                val needCutWithLine =
                                    ScrollHelper.needCutWithLine(
                                        this@RecAppMainFragment.recyclerView, CategoryItemDecoration.getTopSpace(), 0,
                                        CategoryItemDecoration.getItemSpace(), it.values.size)

                                // If needCutWithLine returns true, scrollEnabled becomes false, so
                                // the layout manager and the app bar both stop scrolling, and the
                                // same flag is passed to loadMoreEnd.
                                scrollEnabled = !needCutWithLine
                                ScrollHelper.setAppBarEnabled(appBarLayout,
                                    scrollEnabled)
                                adapter.loadMoreModule.loadMoreEnd(needCutWithLine)
                            }
                        }
                    }
                })


            })
        }
    }


    private val networkListener = NetworkListener()

    private val exposureListener = object : ExposureHelper.ExposureListener {
        override fun onExposed(firstVisiblePosition: Int, lastVisiblePosition: Int) {
            // The range is inclusive; a position with no laid-out view gives null from
            // findViewByPosition and fails the type check, so only visible CategoryItemView rows
            // are refreshed.
            for (adapterPosition in firstVisiblePosition..lastVisiblePosition) {
                val item = recyclerView.layoutManager!!.findViewByPosition(adapterPosition)
                if (item is CategoryItemView) {
                    item.refreshSortedLists()
                }
            }
        }
    }

    fun clearCache() {
        // Safe-call, so this does nothing when the map was never created.
        cachedViews?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }

    companion object {
        private const val TAG = "CM.RecAppMainFragment"
    }

    inner class NetworkListener : NetworkStateReceiver.NetworkStateListener {
        override fun onNetworkChanged(currNetStatus: NetWorkUtils.NetworkStatus) {
            // Any status other than NETWORK_NONE starts observing, but only while the view model
            // is still unset; the listener then unregisters itself, so it starts observation at
            // most once.
            if (currNetStatus != NetWorkUtils.NetworkStatus.NETWORK_NONE
                    && !this@RecAppMainFragment::appRecViewModel.isInitialized) {
                observeCategories()
                NetworkStateReceiver.unregister(this)
            }
        }
    }
}
