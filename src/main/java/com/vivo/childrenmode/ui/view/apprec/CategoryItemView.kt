/*
 * Shows one recommended-app category as a titled card with a single four-column grid row, driven
 * by a LiveData of category entities. The observer fills the title and description, shows a "more"
 * link when the category holds more apps than one row fits, and asks the view model for the next
 * page while too few listed apps are uninstalled and more pages exist. While isNeedSetData is set,
 * it puts uninstalled apps first, keeps the first four as sortedLists, and hands them to the
 * nested adapter, whose holders let PortraitRecAppItemView bind each cell. Exposure reporting
 * through refreshSortedLists waits on pendingRefresh until sortedLists exist.
 */
package com.vivo.childrenmode.ui.view.apprec

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.navigation.Navigation
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vivo.childrenmode.R
import com.vivo.childrenmode.bean.RecommendApp
import com.vivo.childrenmode.bean.apprec.CategoryItemEntity
import com.vivo.childrenmode.common.analytics.report.ReportManager
import com.vivo.childrenmode.common.util.DeviceUtils
import com.vivo.childrenmode.manager.AppInstallManager
import com.vivo.childrenmode.model.AppRecViewModel
import com.vivo.childrenmode.ui.activity.RecAppStoreActivity
import kotlinx.android.synthetic.main.category_item.view.*

class CategoryItemView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {
    private lateinit var adapter: CategoryAdapter
    private lateinit var gridLayoutManager: GridLayoutManager

    private var categoryItem: CategoryItemEntity? = null
    // Set when refreshSortedLists runs before sorted data exists; the observer clears it and
    // repeats the report once sortedLists is bound.
    private var pendingRefresh = false

    init {
        // Inflation must come before the synthetic view accessors below, which look up children of
        // this layout.
        LayoutInflater.from(context).inflate(R.layout.category_item, this)
        gridLayoutManager = GridLayoutManager(context, COLUMN_TOTAL)
        mRecAppItemsView!!.layoutManager = gridLayoutManager
        adapter = CategoryAdapter(context)
        mRecAppItemsView!!.adapter = adapter
        applyRecyclerMargins()
        // Starts in the loading state; the observer switches to the grid only after data is bound.
        showContent(false)
    }

    private fun applyRecyclerMargins() {
        val screenWidth = DeviceUtils.getScreenWidth(context)
        val itemIconSize =
            context.resources.getDimensionPixelSize(R.dimen.rec_app_item_icon_size)
        val itemPadding =
            context.resources.getDimensionPixelSize(R.dimen.landscrope_rec_app_item_padding)
        val count = COLUMN_TOTAL //列表默认展示4个应用
        // Width of four icons plus padding on both sides of each, minus the screen width; e.g.
        // icon 100px, padding 20px, screen 480px gives 400 + 160 - 480 = 80, and 80 / 6 = 13px
        // (integer division) per side. A screen wider than the content gives a negative result.
        val x = itemIconSize * count + itemPadding * count * 2 - screenWidth
        val applyWidth = x / 6
        // The cast requires the grid's parent in category_item to be a LinearLayout, or it throws
        // ClassCastException.
        val params = mRecAppItemsView!!.layoutParams as LinearLayout.LayoutParams
        params.marginStart = applyWidth
        params.marginEnd = applyWidth
        mRecAppItemsView!!.layoutParams = params
    }

    // Reports exposure of the apps now shown. If no sorted data has arrived yet, it only records
    // the request so the observer can repeat it. The context must be a RecAppStoreActivity.
    fun refreshSortedLists() {
        if (categoryItem == null || categoryItem!!.sortedLists == null) {
            pendingRefresh = true
            return
        }
        ReportManager.getInstance()
            .reportCategoryExposure(
                categoryItem!!, categoryItem!!.sortedLists!!, ReportManager.getCurrentPage(),
                (context as RecAppStoreActivity).from
            )
    }

    fun observeCategory(categoriesItemEntityLiveData: LiveData<CategoryItemEntity>) {
        // Drops every observer this activity has on this LiveData, so observing the same LiveData
        // again leaves just the new observer.
        categoriesItemEntityLiveData.removeObservers(context as AppCompatActivity)
        categoriesItemEntityLiveData.observe(context as AppCompatActivity, Observer { categoryItemEntity ->
            this.categoryItem = categoryItemEntity
            mCategoriesTitle!!.text = categoryItemEntity.categoryTitle
            mCategoriesDes!!.text = categoryItemEntity.categoryDesc
            val appsItemEntity = categoryItemEntity.appsItemEntity
            val totalRows = 1

            // With COLUMN_TOTAL 4 and one row, 5 apps show "more"; 4 or fewer hide it as
            // INVISIBLE, which keeps its space in the layout.
            if (appsItemEntity!!.appList.size > COLUMN_TOTAL * totalRows) { //大于1行才显示“更多”
                mCategoriesMore!!.visibility = View.VISIBLE
                DeviceUtils.applyStyle(mCategoriesMore!!)
                mCategoriesMore!!.setOnClickListener { v: View? ->
                    val bundle = Bundle()
                    bundle.putInt("categoryId_args", categoryItemEntity.categoryId)
                    // The destination reads the category id from the "categoryId_args" key.
                    Navigation.findNavController(v!!).navigate(R.id.action_mainFragment_to_moreFragment, bundle)
                }
            } else {
                mCategoriesMore!!.setOnClickListener(null)
                mCategoriesMore!!.visibility = View.INVISIBLE
            }

            val uninstallAppSize: Int = countNotInstalled(appsItemEntity.appList)
            // Example: hasNext with only 3 uninstalled apps requests the next page and returns
            // before binding, so the loading view stays until a later emission passes this check.
            if (appsItemEntity.isHasNext
                && uninstallAppSize < COLUMN_TOTAL * totalRows) { //未安装数量 < 总数量，获取下一页数据
                AppRecViewModel.getAppRecViewModel(context as AppCompatActivity)
                    .requestNextPage(categoryItemEntity)
                return@Observer
            }

            // Sorting and trimming happen once per entity; later emissions reuse the stored
            // sortedLists.
            if (categoryItem!!.isNeedSetData) {  // 第1次，获取数据后，未安装应用排序在前，已安装的排序在后
                val dataList: MutableList<RecommendApp> = ArrayList(appsItemEntity.appList)
                // Boolean.compareTo orders false before true, so uninstalled apps come first; the
                // sort is stable, so each group keeps its original order. Every pkgName must be
                // non-null.
                if (dataList.size > 1) dataList.sortWith { o1: RecommendApp, o2: RecommendApp ->
                    val installed1: Boolean = AppInstallManager.getInstance()
                        .isInstalled(o1.pkgName!!)
                    val installed2: Boolean =
                        AppInstallManager.getInstance().isInstalled(o2.pkgName!!)
                    installed1.compareTo(installed2)
                }
                // subList is a view over the copied list; it takes at most four apps, e.g. 2 apps
                // keep both.
                categoryItemEntity.sortedLists = dataList.subList(0, Math.min(COLUMN_TOTAL * totalRows, dataList.size))
                categoryItem!!.isNeedSetData = false
            }

            adapter.setData(categoryItemEntity, categoryItemEntity.sortedLists!!)
            // Replays a report that arrived before sortedLists existed.
            if (pendingRefresh) {
                pendingRefresh = false
                refreshSortedLists()
            }
            showContent(true)
        })
    }

    private fun showContent(finished: Boolean) {
        if (finished) {
            mRecAppItemsView!!.visibility = View.VISIBLE
            mLoadingView!!.visibility = View.GONE
        } else {
            mRecAppItemsView!!.visibility = View.GONE
            mLoadingView!!.visibility = View.VISIBLE
        }
    }

    // Asks AppInstallManager about each app in turn; every pkgName must be non-null.
    private fun countNotInstalled(appList: List<RecommendApp>) : Int{
        var count = 0
        for (app in appList) {
            val installed = AppInstallManager.getInstance().isInstalled(app.pkgName!!)
            if (!installed) {
                count++
            }
        }
        return count
    }

    // Holds the current category and its list. setData replaces both and redraws every cell.
    // getItemCount returns 0 until then, so bindItem's non-null assertions are not reached before
    // data exists.
    class CategoryAdapter(private val mContext: Context) :
        RecyclerView.Adapter<CategoryViewHolder>() {
        private var mAppList: MutableList<RecommendApp>? = null
        private var categoryItem: CategoryItemEntity? = null

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
            return createItemViewHolder(parent, viewType)
        }

        override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
            bindItem(holder, position)
        }

        fun setData(categoryItemEntity: CategoryItemEntity, dataList: MutableList<RecommendApp>) {
            categoryItem = categoryItemEntity
            mAppList = dataList
            notifyDataSetChanged()
        }

        fun createItemViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
            val itemView = PortraitRecAppItemView(parent.context)
            return CategoryViewHolder(itemView)
        }

        override fun getItemCount(): Int {
            return mAppList?.size ?: 0
        }

        fun bindItem(holder: CategoryViewHolder, position: Int) {
            holder.bindData(categoryItem!!, mAppList!!, position)
        }
    }

    // Passes the whole list and the position on, so the item view picks its own entry.
    class CategoryViewHolder(private val appView: PortraitRecAppItemView) :
        RecyclerView.ViewHolder(
            appView
        ) {
        fun bindData(
            categoryItem: CategoryItemEntity,
            showLists: MutableList<RecommendApp>,
            position: Int
        ) {
            appView.bindData(categoryItem, showLists, position)
        }
    }

    companion object {
        /**
         * Grid column count; it is also the number of apps shown and the threshold for both "more"
         * and next-page requests.
         */
        private const val COLUMN_TOTAL = 4
    }
}
