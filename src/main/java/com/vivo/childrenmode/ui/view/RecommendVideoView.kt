/*
 * Shows a ViewPager of category pages for one group, filled from the categories and series
 * LiveData in MainViewModel. attachFragment must be called first, because it inflates the layout
 * and builds the adapter from the KnowledgeFragment's child fragment manager. loadData then
 * observes the categories and switches between the loading, error and data views through the
 * fragment. On success it also fetches video tags and game recommendations and hands them to the
 * page fragments. While the view is attached it takes deep links and reloads when the refresh
 * content URI changes. categoriesSeries and mLoadError are the shared state that gate reloads,
 * deep-link readiness and series selection.
 */
package com.vivo.childrenmode.ui.view

import android.content.Context
import android.database.ContentObserver
import android.os.Handler
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelStoreOwner
import androidx.viewpager.widget.ViewPager

import com.vivo.childrenmode.R
import com.vivo.childrenmode.bean.CategoriesSeriesBean
import com.vivo.childrenmode.bean.GamesListBean
import com.vivo.childrenmode.bean.VideoTagListBean
import com.vivo.childrenmode.common.analytics.Analytics
import com.vivo.childrenmode.common.report.analytics.Analytics2
import com.vivo.childrenmode.common.deeplink.DeepLinkManager
import com.vivo.childrenmode.common.deeplink.info.DeepLinkInfo
import com.vivo.childrenmode.common.deeplink.info.SeriesDeepLinkInfo
import com.vivo.childrenmode.common.deeplink.info.SeriesSelectionInfo
import com.vivo.childrenmode.common.util.DeviceUtils
import com.vivo.childrenmode.manager.ModeManager
import com.vivo.childrenmode.manager.provider.ContentUrl
import com.vivo.childrenmode.model.MainViewModel
import com.vivo.childrenmode.model.PreferenceModel
import com.vivo.childrenmode.net.ContentNetClient
import com.vivo.childrenmode.net.callback.ResponseCallback
import com.vivo.childrenmode.ui.TabIndicatorHelper
import com.vivo.childrenmode.ui.activity.MainActivity
import com.vivo.childrenmode.ui.adapter.PageFragmentAdapter
import com.vivo.childrenmode.ui.fragment.KnowledgeFragment
import com.vivo.childrenmode.ui.fragment.PageFragment
import com.vivo.childrenmode.util.LogUtil2

import kotlinx.android.synthetic.main.recommend_video_layout.view.*

import kotlin.math.min

class RecommendVideoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr), DeepLinkManager.DeepLinkListener {

    companion object {
        private const val TAG = "RecommendVideoView"
        private const val MAX_PAGES = 4
    }

    /**
     * Starts at -1, so no group counts as loaded yet; together with mLoadError it decides whether
     * loadData may skip a reload.
     */
    private var groupId: Int = -1

    /**
     * View.getHandler() is null before the view is attached, so this observer may be built without
     * a handler; RecommendContentObserver therefore posts its work back to the view.
     */
    private val contentObserver = RecommendContentObserver(handler)

    /**
     * Maps a series id to its tag name. When two tags list the same series id, the one applied
     * later overwrites the earlier.
     */
    private var seriesTagMap = mutableMapOf<Int, String>()

    private var pagerAdapter: PageFragmentAdapter? = null

    private var categoriesSeries: CategoriesSeriesBean? = null
    private var gamesList: GamesListBean? = null
    private var loadingView: NewLoadingView? = null
    private lateinit var knowledgeFragment: KnowledgeFragment

    /**
     * Starts true so the first loadData always loads. Only showDataView sets it to false; the
     * error paths and dismissContentLayout set it back to true.
     */
    var mLoadError = true

    /**
     * Holds the last state reported by the pager's scroll listener; other classes can read it but
     * not set it.
     */
    var pageScrollState = 0
        private set

    private var mainViewModel: MainViewModel? = null

    /**
     * Kept so the next loadData can remove this observer before adding a new one; otherwise
     * earlier observers would still fire on every categories update.
     */
    private var categoriesObserver: Observer<CategoriesSeriesBean>? = null

    /**
     * Must run before loadData and any other method that touches the inflated views or
     * knowledgeFragment, which is lateinit.
     */
    fun attachFragment(knowledgeFragment: KnowledgeFragment) {
        this.knowledgeFragment = knowledgeFragment
        this.initViewPager()
    }

    /**
     * Both registrations are undone in onDetachedFromWindow, so the view only gets deep links and
     * refreshes while attached.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        DeepLinkManager.getInstance().registerListener(this)
        context.contentResolver.registerContentObserver(ContentUrl.getRefreshContentUri(), false, contentObserver)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        DeepLinkManager.getInstance().unregisterListener(this)
        context.contentResolver.unregisterContentObserver(contentObserver)
    }

    private fun initViewPager() {
        LayoutInflater.from(context).inflate(R.layout.recommend_video_layout, this)
        mViewPager.overScrollMode = View.OVER_SCROLL_NEVER
        // The adapter uses the fragment's child fragment manager, so the page fragments belong to
        // knowledgeFragment.
        pagerAdapter = PageFragmentAdapter(knowledgeFragment.childFragmentManager)
        mViewPager.adapter = pagerAdapter
        pagerAdapter!!.initPages()
        pagerAdapter?.refreshPages()

        mViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Starts and at once ends the timing, which records the tab id of the page just
            // selected.
            override fun onPageSelected(position: Int) {
                Analytics.startTiming("custom_layout_time")
                Analytics.endTiming("custom_layout_time", getCurrentTabId())
            }

            override fun onPageScrollStateChanged(state: Int) {
                LogUtil2.d(TAG, "onPageScrollStateChanged state: $state")
                pageScrollState = state
            }
        })
    }

    /**
     * load data
     */
    fun loadData(newGroupId: Int, loadingView: NewLoadingView, viewModelStoreOwner: ViewModelStoreOwner, lifecycleOwner: LifecycleOwner,
                 onDataLoadCallback: KnowledgeFragment.RefreshStateListener) {
        this.loadingView = loadingView
        // Skips the reload only when it is the same group and the last load succeeded. For
        // example, a second loadData(3, …) after a successful load of group 3 only stores the new
        // loadingView.
        if (groupId == newGroupId && !mLoadError) {
            LogUtil2.d(TAG, " initData the same groupId return")
            return
        }
        groupId = newGroupId
        showLoadingView()
        Analytics2.setGroupId(newGroupId)

        // get mainViewModel and refresh categories and series
        categoriesObserver?.let { mainViewModel?.mCategoriesSeriesBean?.removeObserver(it) }
        mainViewModel = MainViewModel.getMainViewModel(viewModelStoreOwner)
        mainViewModel!!.refreshCategoriesSiries()

        // observe CategoriesSeries from mainViewModel
        categoriesObserver = object : Observer<CategoriesSeriesBean> {
            override fun onChanged(categoriesSeriesBean: CategoriesSeriesBean?) {
                // A null bean counts as a failed load. This branch dispatches the pending deep
                // link, while the empty-data branch below does not.
                if (categoriesSeriesBean == null) {
                    mLoadError = true
                    showNetErrorView()
                    onDataLoadCallback.onDataLoaded(false)
                    Analytics2.getInstance().setContentLoadResult("0")
                    DeepLinkManager.getInstance().dispatchPendingDeepLink()
                } else {
                    val categories = categoriesSeriesBean.categories
                    val series = categoriesSeriesBean.series

                    // Both the categories and the series must be non-empty for the data view to be
                    // shown.
                    if (categories.isNullOrEmpty() || series.isNullOrEmpty()) {
                        mLoadError = true
                        showNetErrorView()
                        onDataLoadCallback.onDataLoaded(false)
                        Analytics2.getInstance().setContentLoadResult("0")

                    } else {
                        showDataView()
                        onDataLoadCallback.onDataLoaded(true)

                        //load video tag
                        loadVideoTags()

                        // Once stored, this enables readyToHandleDeepLink and the series lookup in
                        // selectCategoryForSeries.
                        categoriesSeries = categoriesSeriesBean
                        pagerAdapter!!.setCategoriesSeries(categoriesSeriesBean)
                        // The tab strip is hidden when the bean reports only one category.
                        mTabIndicator.visibility = if (categoriesSeriesBean.hasNotOnlyOneCategories()) View.VISIBLE else View.GONE

                        TabIndicatorHelper.bind(context, mTabIndicator, mViewPager, object : TabIndicatorHelper.OnTabChangeListener {
                            override fun onTabSelected(position: Int) {

                            }

                            override fun onTabReselected(position: Int) {
                                isCurrentPageReady()
                            }
                        })

                        // Game recommendations are requested only for groups found in
                        // ModeManager's modes.
                        if (ModeManager.getModes().get(groupId) != null) {
                            loadGameRecommendations()
                        }

                        Analytics.startTiming("custom_layout_time")
                        // Posted so it runs after the pager has laid out its current page. It
                        // marks that page visible and updates the pages, then dispatches the
                        // pending deep link. The pending series selection is applied last, so it
                        // can override the tab the deep link chose.
                        mViewPager.post(object : Runnable {
                            override fun run() {
                                Analytics.endTiming("custom_layout_time", getCurrentTabId())
                                val position = mViewPager.currentItem
                                val pageFragment = pagerAdapter!!.getPage(position) as PageFragment
                                pageFragment.setUserVisibleHint(true)
                                updatePagerAdapter()

                                DeepLinkManager.getInstance().dispatchPendingDeepLink()
                                selectSeriesFromResult(DeepLinkManager.getInstance().getPendingSelection())
                            }
                        })
                        Analytics2.getInstance().setContentLoadResult("1")
                    }
                }
            }
        }
        mainViewModel!!.mCategoriesSeriesBean.observe(lifecycleOwner, categoriesObserver!!)
    }

    /**
     * Goes through the selections, whose keys are series ids, and stops at the first series that
     * matches a category. The pending selection is cleared whether or not anything matched.
     */
    private fun selectSeriesFromResult(selectionInfo: SeriesSelectionInfo?) {
        if (selectionInfo == null) return
        var seriesSelection = selectionInfo.getSelections()
        for (i in 0 until seriesSelection.size()) {
            val key = seriesSelection.keyAt(i);
            val value = seriesSelection.valueAt(i);
            val matched = selectCategoryForSeries(key, value)
            if (matched) break
        }
        DeepLinkManager.getInstance().setPendingSelection(null)
    }

    /**
     * The series map is keyed by category id, which is converted with toInt. For example, with
     * series {"12": [id 7]} and seriesId 7, it selects the tab for category 12 and returns true.
     * It expects categoriesSeries to be set, which loadData's post block ensures.
     */
    private fun selectCategoryForSeries(seriesId: Int, type: Int): Boolean {
        val series = categoriesSeries!!.series
        series?.forEach {
            val categoryId = it.key
            val seriesBeans = it.value
            seriesBeans!!.forEach { seriesBean ->
                if (seriesBean.id == seriesId) {
                    selectTabForSeries(categoryId.toInt())
                    return true
                }
            }
        }
        return false
    }

    /**
     * show loading page
     */
    private fun showLoadingView() {
        LogUtil2.d(TAG, " showLoadingView ")
        knowledgeFragment.showLoading()
        mDataLayout.visibility = View.GONE
    }

    /**
     * show data error page
     */
    private fun showNetErrorView() {
        LogUtil2.d(TAG, " showNetErrorView ")
        mDataLayout.visibility = View.GONE
        knowledgeFragment.hideNoNetworkAndLoading()
        knowledgeFragment.showNoNetwork()
    }

    /**
     * Setting mLoadError means the next loadData reloads even for the same group.
     */
    fun dismissContentLayout() {
        LogUtil2.d(TAG, " dismissContentLayout ")
        mDataLayout.visibility = View.GONE
        mLoadError = true
    }

    fun clearContent() = dismissContentLayout()

    /** Nothing plays on these pages: the series play in their own screen. */
    fun pauseVideo() {}

    /**
     * success
     */
    private fun showDataView() {
        LogUtil2.d(TAG, " showDataView")
        mDataLayout.visibility = View.VISIBLE
        knowledgeFragment.hideNoNetworkAndLoading()
        mLoadError = false
        // The navigation bar colour is updated 100 ms after the data becomes visible.
        postDelayed({
            MainActivity.getInstance()?.updateNavigationBarColor()
        }, 100)
    }

    fun isDataShown(): Boolean {
        return !mLoadError
    }

    /**
     * load recommend game data
     */
    private fun loadGameRecommendations() {
        // Nothing is requested, and the empty-games preference is left unchanged, when games are
        // disabled on the device.
        if (!DeviceUtils.isGameEnabled(context.applicationContext)) return

        ContentNetClient.requestRecommendGames(object : ResponseCallback {
            override fun onResponse(responseBean: Any) {
                if (responseBean !is GamesListBean) return
                LogUtil2.d(TAG, "game responseBean = $responseBean")

                gamesList = responseBean

                // The game page is the last page when there are more categories, otherwise the
                // first. For example, with 4 pages and more categories it is page 3;
                // refreshContent makes the same choice.
                val pageFragment = pagerAdapter!!.getPage(if (categoriesSeries?.hasMoreCategories() == true) pagerAdapter!!.count - 1 else 0) as PageFragment
                pageFragment.setGamesList(gamesList)
                // Records whether the game list is empty; a failed request records true.
                PreferenceModel.getInstance().setBooleanValue("recommend_game_empty", gamesList?.games.isNullOrEmpty())
            }

            override fun onError(errorCode: Int, message: String?) {
                LogUtil2.d(TAG, "game errorCode = $errorCode message = $message")
                PreferenceModel.getInstance().setBooleanValue("recommend_game_empty", true)
            }
        })
    }

    /**
     * Flattens every tag's series ids into seriesTagMap, then gives the whole map to every page. A
     * tag with a null name throws at tagName!!.
     */
    private fun loadVideoTags() {
        ContentNetClient.requestVideoTags(object : ResponseCallback {
            override fun onResponse(responseBean: Any) {
                if (responseBean !is VideoTagListBean) return
                responseBean.data?.forEach { tagInfo ->
                    tagInfo.seriesIds?.forEach { id ->
                        seriesTagMap[id] = tagInfo.tagName!!
                    }
                }
                LogUtil2.d(TAG, "video tag responseBean = $responseBean")
                for (i in 0 until pagerAdapter!!.count) {
                    val pageFragment = pagerAdapter!!.getPage(i) as PageFragment
                    pageFragment.setSeriesTitles(seriesTagMap)
                }
            }

            override fun onError(errorCode: Int, message: String?) {
                LogUtil2.d(TAG, "video tag errorCode = $errorCode message = $message")
            }
        })
    }

    fun refreshPageFragments() {
        for (i in 0 until pagerAdapter!!.count) {
            val pageFragment = pagerAdapter!!.getPage(i) as PageFragment
            pageFragment.refreshList()
        }
    }

    /**
     * Returns -2 when the pager has no child views or the adapter has no pages yet, for example
     * before the first layout.
     */
    fun getCurrentTabId(): Int {
        if (mViewPager.childCount > 0 && pagerAdapter!!.count > 0) {
            val pageFragment = pagerAdapter!!.getPage(mViewPager.currentItem) as PageFragment
            return pageFragment.getTabId()
        }
        return -2
    }

    /**
     * refresh the pages and hand the cached game data to the game page
     */
    fun refreshContent() {
        // Does nothing until categories have loaded. After refreshing the pages it hands the
        // cached games, which may still be null, back to the game page.
        if (pagerAdapter == null || categoriesSeries == null) return
        pagerAdapter!!.refreshPages()
        if (categoriesSeries?.hasMoreCategories() == true) {
            (pagerAdapter!!.getPage(pagerAdapter!!.count - 1) as PageFragment).setGamesList(gamesList)
        } else {
            (pagerAdapter!!.getPage(0) as PageFragment).setGamesList(gamesList)
        }
    }

    /**
     * Its onChange may run off the UI thread, so the refresh is posted to the view.
     */
    inner class RecommendContentObserver(handler: Handler?) : ContentObserver(handler) {
        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            this@RecommendVideoView.post(Runnable {
                refreshContent()
            })
        }
    }

    /**
     * A link to a tab of series, once the series are loaded.
     */
    override fun readyToHandleDeepLink(deepLinkInfo: DeepLinkInfo): Boolean {
        // Only type 1 links are taken, and only once categories and series are loaded; until then
        // the manager keeps the link pending.
        return deepLinkInfo.getType() == 1 && categoriesSeries != null
    }

    override fun handleDeepLink(deepLinkInfo: DeepLinkInfo) {
        // Maps the tab index: -1 and 0 go to page 0, 1 goes to page 1, and anything else is
        // clamped to the last page (9 with 4 pages gives 3). The result code is "4" when the
        // age-dialog flag is unset; otherwise it is "1" or "5", depending on isDeepLinkSupported.
        // The page still switches either way, and onDeepLinkHandled runs for every link, including
        // other types.
        if (deepLinkInfo.getType() == 1 && deepLinkInfo is SeriesDeepLinkInfo && mViewPager != null) {
            val index = when (deepLinkInfo.getTabIndex()) {
                -1, 0 -> 0
                1 -> 1
                else -> min(deepLinkInfo.getTabIndex(), (pagerAdapter!!.count - 1))
            }
            if (PreferenceModel.getInstance().getBooleanValue("select_age_dialog_display", false)) {
                if (isDeepLinkSupported(deepLinkInfo)) {
                    deepLinkInfo.setResultCode("1")
                } else {
                    deepLinkInfo.setResultCode("5")
                }
            } else {
                deepLinkInfo.setResultCode("4")
            }
            mViewPager.currentItem = index
        }
        DeepLinkManager.getInstance().onDeepLinkHandled(deepLinkInfo)
    }

    /**
     * An index of -1 is supported only when there are not more categories; 0 and 1 only when there
     * are. Any other index is unsupported.
     */
    private fun isDeepLinkSupported(deepLinkInfo: SeriesDeepLinkInfo): Boolean {
        val index = deepLinkInfo.getTabIndex()
        if (index == -1) {
            return if (categoriesSeries!!.hasMoreCategories()) false else true
        } else if (index == 0 || index == 1) {
            return if (categoriesSeries!!.hasMoreCategories()) true else false
        }
        return false
    }

    /**
     * Acts only when there are more categories. It searches each top-level category's children for
     * the id and selects the first top-level index that contains it; a category with null children
     * throws.
     */
    private fun selectTabForSeries(categoryId: Int) {
        if (mViewPager != null) {
            if (categoriesSeries!!.hasMoreCategories()) {
                var values = categoriesSeries!!.categories
                values?.forEachIndexed { index, categoriesBean ->
                    categoriesBean.children!!.forEach { child ->
                        if (child.id == categoryId) {
                            mViewPager.currentItem = index
                            return
                        }
                    }
                }
            }
        }
    }

    /**
     * update pager adapter
     */
    private fun updatePagerAdapter() {
        pagerAdapter?.updatePages()
    }

    /**
     * Returns false when there is no adapter yet.
     */
    fun isCurrentPageReady(): Boolean {
        return pagerAdapter?.isPageReady(mViewPager.currentItem) ?: false
    }

}
