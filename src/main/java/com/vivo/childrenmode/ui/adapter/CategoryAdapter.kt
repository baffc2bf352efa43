/*
 * Flattens categories, their series, the games and a footer into one list of mixed objects. The
 * view type, span and binding are all chosen from each entry's class. A category's series are
 * looked up in seriesMap under the category id as text, and each is tagged with its category and
 * tab before it is added. setGamesList rebuilds the list, while setSeriesTitles only rebinds. When
 * the first row attaches, the registered listeners learn that the page is shown.
 */
package com.vivo.childrenmode.ui.adapter

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Space
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.vivo.childrenmode.R
import com.vivo.childrenmode.bean.CategoriesBean
import com.vivo.childrenmode.bean.GamesListBean
import com.vivo.childrenmode.bean.SeriesPartBean
import com.vivo.childrenmode.common.report.analytics.Analytics2
import com.vivo.childrenmode.ui.activity.VideoMoreActivity
import com.vivo.childrenmode.ui.activity.VideoPlayActivity

/**
 * One page of the home tab's series in a two-column grid: for each category a header (1001: its
 * name, and "More" when it has more series than shown) and its series (1002: cover, title and the
 * tag the server gave the series), then the recommended games (a header and one cell each), and
 * a footer (1003). A series opens its player, "More" the category's full list; not in edit mode.
 */
class CategoryAdapter(
    private val tabCategory: CategoriesBean,
    private val tabPosition: Int,
    private val categories: List<CategoriesBean>?,
    private val seriesMap: Map<String, List<SeriesPartBean>>?,
    private val foldedCategories: ArrayList<Int>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface OnVisibleListener {
        /** The page's first row came on screen. */
        fun onTabShown()
    }

    /**
     * Entries in display order: CategoriesBean, SeriesPartBean, GamesListBean, GamesBean or
     * FOOTER.
     */
    private val items = ArrayList<Any>()
    private var gamesList: GamesListBean? = null
    /**
     * Tag texts keyed by series id, shown on the series cells.
     */
    private var seriesTitles: Map<Int, String>? = null
    /**
     * While true, taps on series, More and games do nothing.
     */
    private var editMode = false
    private val listeners = ArrayList<OnVisibleListener>()

    init {
        buildItems()
    }

    /**
     * Order: each category followed by its series, then the games header and games if set, then
     * the footer. With nothing loaded, only the footer remains.
     */
    private fun buildItems() {
        items.clear()
        categories?.forEach { category ->
            items.add(category)
            // Writes the category and tab into the series beans themselves, so that openSeries and
            // the click report can read them.
            seriesMap?.get(category.id.toString())?.forEach { series ->
                series.categoryId = category.id
                series.categoryName = category.name ?: ""
                series.tabId = tabCategory.id
                series.tabName = tabCategory.name ?: ""
                items.add(series)
            }
        }
        gamesList?.let { games ->
            items.add(games)
            games.games?.let { items.addAll(it) }
        }
        items.add(FOOTER)
    }

    override fun getItemCount(): Int = items.size

    /**
     * A GamesListBean is a header too and shares the category header's layout.
     */
    override fun getItemViewType(position: Int): Int = when (items[position]) {
        is CategoriesBean, is GamesListBean -> TYPE_HEADER
        FOOTER -> TYPE_FOOTER
        else -> TYPE_ITEM
    }

    /**
     * Headers and the footer span both grid columns, while series and games take one. A category
     * with 3 series fills a header row, a row of 2 cells and a row of 1 cell.
     */
    fun getSpanSize(position: Int): Int = if (getItemViewType(position) == TYPE_ITEM) 1 else 2

    /** The series among the first [lastPosition] + 1 rows. */
    fun getExposureList(lastPosition: Int): List<SeriesPartBean> =
            items.take(lastPosition + 1).filterIsInstance<SeriesPartBean>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            TYPE_HEADER -> HeaderHolder(inflater.inflate(R.layout.item_category_header, parent, false))
            // The footer is an empty Space.
            TYPE_FOOTER -> object : RecyclerView.ViewHolder(Space(parent.context)) {}
            else -> GridItemHolder(inflater.inflate(R.layout.item_category_series, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The More link shows for categories whose id is in foldedCategories; the games header
        // never has one.
        when (val item = items[position]) {
            is CategoriesBean -> (holder as HeaderHolder).bind(item.name, item.id in foldedCategories) { openMore(holder.itemView, item) }
            is GamesListBean -> (holder as HeaderHolder).bind(item.categoryTitle, false) {}
            is SeriesPartBean -> (holder as GridItemHolder).bind(item.coverPic, item.title, seriesTitles?.get(item.id)) { openSeries(holder.itemView, item) }
            is GamesListBean.GamesBean -> (holder as GridItemHolder).bind(item.icon, item.gameName, item.playCountDesc) { openGame(holder.itemView, item) }
        }
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        // Position 0 is the first category header, or the footer on an empty page.
        if (holder.adapterPosition == 0) listeners.forEach { it.onTabShown() }
    }

    private fun openSeries(view: View, series: SeriesPartBean) {
        if (editMode) return
        // Reports the click before the player opens.
        Analytics2.getInstance().reportSeriesClick(Analytics2.getClickEventId(), series, series.categoryId.toString(),
                series.title ?: "", series.tabId.toString(), series.tabName)
        // These extras are the keys VideoPlayActivity reads or reports when it opens.
        view.context.startActivity(Intent(view.context, VideoPlayActivity::class.java)
                .putExtra("seriesId", series.id).putExtra("seriesName", series.title)
                .putExtra("tabId", series.tabId).putExtra("tabName", series.tabName)
                .putExtra("categoryId", series.categoryId).putExtra("categoryName", series.categoryName)
                .putExtra("epsi_num", series.scenarioNum).putExtra("need_charge", series.needCharge))
    }

    private fun openMore(view: View, category: CategoriesBean) {
        if (editMode) return
        // The kids group comes from the category's first series, or 0 when it has none.
        val group = seriesMap?.get(category.id.toString())?.firstOrNull()?.kidsGroup ?: 0
        view.context.startActivity(Intent(view.context, VideoMoreActivity::class.java)
                .putExtra("first page title", category.name).putExtra("tab_id", tabCategory.id)
                .putExtra("tab_name", tabCategory.name).putExtra("categroy id", category.id)
                .putExtra("categroy name", category.name).putExtra("kids group id", group))
    }

    private fun openGame(view: View, game: GamesListBean.GamesBean) {
        if (editMode) return
        // Without a package name it returns at once; a package with no launch intent does nothing.
        view.context.packageManager.getLaunchIntentForPackage(game.pkgName ?: return)?.let { view.context.startActivity(it) }
    }

    fun setGamesList(games: GamesListBean?) {
        gamesList = games
        // Rebuilds from scratch so that the games always follow the categories.
        buildItems()
        notifyDataSetChanged()
    }

    fun setSeriesTitles(titles: Map<Int, String>?) {
        seriesTitles = titles
        // A rebind is enough because the tags are read at bind time.
        notifyDataSetChanged()
    }

    fun setEditMode(editMode: Boolean) {
        // No rebind is needed, because the flag is read when a cell is tapped.
        this.editMode = editMode
    }

    fun addOnVisibleListener(listener: OnVisibleListener) {
        listeners.add(listener)
    }

    fun removeOnVisibleListener(listener: OnVisibleListener) {
        listeners.remove(listener)
    }

    fun release() {
        listeners.clear()
        items.clear()
    }

    class HeaderHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val title = view.findViewById<TextView>(R.id.mCategoryTitle)
        private val more = view.findViewById<TextView>(R.id.mCategoryMore)

        /**
         * The listener is set on every bind, so a recycled header calls the action of its current
         * item.
         */
        fun bind(name: String?, hasMore: Boolean, onMore: () -> Unit) {
            title.text = name
            more.visibility = if (hasMore) View.VISIBLE else View.GONE
            more.setOnClickListener { onMore() }
        }
    }

    open class GridItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val cover = view.findViewById<ImageView>(R.id.mSeriesCover)
        private val title = view.findViewById<TextView>(R.id.mSeriesTitle)
        private val tag = view.findViewById<TextView>(R.id.mSeriesTag)

        /**
         * A null or empty tag hides the tag view.
         */
        fun bind(picture: String?, name: String?, tagText: String?, onClick: () -> Unit) {
            Glide.with(cover).load(picture).into(cover)
            title.text = name
            tag.text = tagText
            tag.visibility = if (tagText.isNullOrEmpty()) View.GONE else View.VISIBLE
            itemView.setOnClickListener { onClick() }
        }
    }

    /** A cell in list form; this page shows none (its cells are all GridItemHolders). */
    class ListItemHolder(view: View) : GridItemHolder(view)

    companion object {
        private const val TYPE_HEADER = 1001
        private const val TYPE_ITEM = 1002
        private const val TYPE_FOOTER = 1003
        /**
         * A unique marker matched by identity in getItemViewType.
         */
        private val FOOTER = Any()
    }
}
