/*
 * Shows one category's recommended apps in a scrolling list under a header image, title and
 * description, and reports apps as they scroll into view. When the activity is created, the
 * fragment builds the list, gets the activity's view model and observes the LiveData for the
 * category id in its arguments; onDestroy removes that observer. If an update is flagged as not
 * yet requested, paging is reset and the next page is fetched. Otherwise the header and adapter
 * are filled, exposure tracking is attached and scrolling is re-evaluated. canScroll is shared by
 * the layout manager, the app bar and the adapter's loading-more state.
 */
package com.vivo.childrenmode.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.vivo.childrenmode.R
import com.vivo.childrenmode.bean.RecommendApp
import com.vivo.childrenmode.bean.apprec.CategoryItemEntity
import com.vivo.childrenmode.common.report.ExposureHelper
import com.vivo.childrenmode.common.report.tracker.ExposureTracker
import com.vivo.childrenmode.manager.ModeManager
import com.vivo.childrenmode.model.AppRecViewModel
import com.vivo.childrenmode.ui.activity.RecAppStoreActivity
import com.vivo.childrenmode.ui.adapter.ItemSpacingDecoration
import com.vivo.childrenmode.ui.adapter.RecAppMoreQuickAdapter
import com.vivo.childrenmode.ui.adapter.ScrollHelper
import com.vivo.childrenmode.ui.view.RoundCornerTextView
import com.vivo.childrenmode.util.ImageLoader as ImageLoader3
import com.vivo.childrenmode.util.LogUtil2

class RecAppMoreFragment : Fragment(R.layout.rec_app_more_layout) {

    private var viewModel: AppRecViewModel? = null
    private var category: CategoryItemEntity? = null
    private var adapter: RecAppMoreQuickAdapter? = null
    private var source: String? = null
    /**
     * Written after layout in updateAppBarState and read on every scroll check by layoutManager;
     * false also switches the adapter into loading-more.
     */
    private var canScroll = true
    /**
     * Apps already reported, kept for the fragment's lifetime so each app is reported at most once
     * even if it scrolls into view again.
     */
    private val exposedApps = mutableListOf<RecommendApp>()

    // Scrolling of the list is only allowed while canScroll is set
    private val layoutManager: LinearLayoutManager =
        object : LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false) {
            override fun canScrollVertically(): Boolean {
                return canScroll
            }
        }

    /**
     * Holds no state, so one shared object serves every fragment; it navigates up in whichever nav
     * graph the clicked view belongs to.
     */
    private object BackClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            Navigation.findNavController(v).navigateUp()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Assumes the host is RecAppStoreActivity; its from value becomes the source passed with
        // every exposure report.
        source = (activity as RecAppStoreActivity).from
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        LogUtil2.debug("CM.RecAppMoreFragment", "onActivityCreated")
        setupRecyclerView()
        initViewModel()
        // setupRecyclerView must run first because onChanged dereferences adapter. The map must
        // already hold an entry for this category id. The activity is the lifecycle owner, so the
        // observer is removed by hand in onDestroy.
        viewModel!!.categoryItemMaps.value!![requireArguments().getInt("categoryId_args")]!!
            .observe(requireActivity(), categoryObserver)
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtil2.debug("CM.RecAppMoreFragment", "onDestroy")
        viewModel!!.categoryItemMaps.value!![requireArguments().getInt("categoryId_args")]!!
            .removeObserver(categoryObserver)
    }

    private fun initViewModel() {
        viewModel = AppRecViewModel.getAppRecViewModel(requireActivity())
        // The view model is shared through the activity, so this moduleId stays set for its other
        // users too.
        viewModel!!.moduleId = "3"
    }

    private fun setupExposureListener(categoryItemEntity: CategoryItemEntity?) {
        if(categoryItemEntity == null){
            return
        }
        val exposureListener = object : ExposureHelper.ExposureListener {
            override fun onExposed(start: Int, end: Int) {
                val exposedAppList = mutableListOf<RecommendApp>()
                // Example: with start 2, end 5 and four apps, indices 2 and 3 are checked and 4
                // and 5 fail the size test. A report is still sent when nothing new was exposed.
                for (i in start..end) {
                    val appList = category?.appsItemEntity?.appList
                    if (appList != null) {
                        if (i < appList.size && !exposedApps.contains(appList[i])) {
                            exposedApps.add(appList[i])
                            exposedAppList.add(appList[i])
                        }
                    }
                }
                ExposureTracker.getInstance().reportExposure(
                    category,
                    exposedAppList,
                    ExposureTracker.getPageName(),
                    source!!
                )
            }
        }

        // Each call adds another scroll listener; they all share exposedApps, so an app reported
        // by one is skipped by the others.
        view?.findViewById<RecyclerView>(R.id.mCategoryAppsRecycleView)!!
            .addOnScrollListener(ExposureScrollListener(exposureListener, exposureListener))
    }

    private val categoryObserver = object : Observer<CategoryItemEntity> {

        override fun onChanged(categoryItemEntity: CategoryItemEntity) {
            // Resetting requestStart and currentPage makes the fetch begin at the first page.
            // Clearing the flag afterwards sends a later delivery to the display branch.
            if (categoryItemEntity.isMorePageNotRequest) {
                categoryItemEntity.requestStart = 0
                categoryItemEntity.appsItemEntity!!.currentPage = 0
                viewModel!!.requestNextPage(categoryItemEntity)
                categoryItemEntity.isMorePageNotRequest = false
            } else {
                category = categoryItemEntity
                val mBackTv = view?.findViewById<TextView>(R.id.mBackTv)
                mBackTv?.text = category!!.categoryTitle
                val mHeadTv = view?.findViewById<RoundCornerTextView>(R.id.mHeadTv)
                mHeadTv?.text = category!!.categoryDesc
                adapter!!.setCategory(categoryItemEntity)
                setupExposureListener(categoryItemEntity)
                updateAppBarState()
                // Posting defers the image load. isAdded guards against the fragment being
                // detached before it runs. The placeholder depends on preschool mode.
                view?.findViewById<ImageView>(R.id.mHeadView)!!.post {
                    if (isAdded) {
                        ImageLoader3.loadImage(
                            activity,
                            category!!.categoryPic,
                            view?.findViewById(R.id.mHeadView),
                            if (ModeManager.isPreschoolMode()) R.drawable.store_preschool_head_new
                            else R.drawable.store_school_head)

                    }
                }
            }
        }
    }

    private fun updateAppBarState() {
        if (category == null) {
            return
        }
        view?.findViewById<ImageView>(R.id.mHeadView)!!.post {
            // Posted so it runs after pending layout. canScroll is the negation of needCutWithLine
            // for the list's spacing and app count; the same value enables the app bar, and its
            // inverse sets loading-more.
            canScroll = !ScrollHelper
                .needCutWithLine(
                    view?.findViewById<RecyclerView>(R.id.mCategoryAppsRecycleView)!!,
                    ItemSpacingDecoration.instance.topSpacing(),
                    0,
                    ItemSpacingDecoration.instance.bottomSpacing(),
                    category!!.appsItemEntity!!.appList.size
                )
            ScrollHelper.setAppBarEnabled(view?.findViewById<AppBarLayout>(R.id.mAppBarLayout)!!, canScroll)
            adapter?.setLoadingMore(!canScroll)
        }
    }

    private fun setupRecyclerView() {
        adapter = RecAppMoreQuickAdapter(requireActivity())
        // The layoutManager field is attached here, so each fragment instance drives a single
        // list.
        view?.findViewById<RecyclerView>(R.id.mCategoryAppsRecycleView)!!.layoutManager = layoutManager
        view?.findViewById<RecyclerView>(R.id.mCategoryAppsRecycleView)!!.adapter = adapter
        view?.findViewById<RecyclerView>(R.id.mCategoryAppsRecycleView)!!
            .addItemDecoration(ItemSpacingDecoration())
        view?.findViewById<ImageView>(R.id.mBackIv)!!.setOnClickListener(BackClickListener)
        // Tapping the title expands the app bar with animation and jumps the list back to the
        // first item.
        view?.findViewById<TextView>(R.id.mBackTv)!!.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                view?.findViewById<AppBarLayout>(R.id.mAppBarLayout)!!.setExpanded(true,true)
                view?.findViewById<RecyclerView>(R.id.mCategoryAppsRecycleView)!!.scrollToPosition(0)
            }
        })
    }

    /**
     * Only exposureListener reaches ExposureHelper; the call site passes the same object for both
     * parameters.
     */
    class ExposureScrollListener(
        private val listener: ExposureHelper.ExposureListener,
        exposureListener: ExposureHelper.ExposureListener
    ) :
        ExposureHelper(exposureListener)
}
