package com.vivo.childrenmode.ui.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.vivo.childrenmode.bean.CategoriesSeriesBean
import com.vivo.childrenmode.ui.fragment.PageFragment

/**
 * The pages of the home tab's series: one per top category when the categories have children
 * (the tabs), else one page with every category. New series make new pages.
 */
class PageFragmentAdapter(fragmentManager: FragmentManager) : FragmentStatePagerAdapter(fragmentManager) {
    private val pages = ArrayList<PageFragment>()
    private val titles = ArrayList<String?>()

    /** Starts with one empty page until the series come. */
    fun initPages() {
        pages.clear()
        titles.clear()
        pages.add(PageFragment())
        titles.add(null)
    }

    fun setCategoriesSeries(bean: CategoriesSeriesBean) {
        val categories = bean.categories!!
        pages.clear()
        titles.clear()
        if (bean.hasMoreCategories()) {
            categories.forEachIndexed { index, tab ->
                titles.add(tab.name)
                pages.add(PageFragment().apply {
                    setTabName(tab.name)
                    setTabData(tab, index, tab.children!!, bean.series, bean.foldedCategoryList)
                })
            }
        } else {
            titles.add(null)
            pages.add(PageFragment().apply { setCategoryData(categories, bean.series, bean.foldedCategoryList) })
        }
        notifyDataSetChanged()
    }

    /** Shows the pages' lists again (e.g. after what was bought changed). */
    fun refreshPages() {
        pages.forEach { it.refreshList() }
    }

    /** Makes the pager read its pages again. */
    fun updatePages() {
        notifyDataSetChanged()
    }

    fun getPage(position: Int): Fragment = pages[position]

    /** The page's list is shown and at its top. */
    fun isPageReady(position: Int): Boolean = position < pages.size && pages[position].isAtTop

    override fun getItem(position: Int): Fragment = pages[position]

    override fun getCount(): Int = pages.size

    override fun getItemPosition(item: Any): Int = if (pages.contains(item)) pages.indexOf(item) else POSITION_NONE

    override fun getPageTitle(position: Int): CharSequence? = titles[position]
}
