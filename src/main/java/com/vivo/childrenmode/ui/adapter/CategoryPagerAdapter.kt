package com.vivo.childrenmode.ui.adapter

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.vivo.childrenmode.bean.ChildActivityCategoryBean
import com.vivo.childrenmode.ui.fragment.StoryFragment

/**
 * The pages of the parent-child activities: one StoryFragment per category, given the category's
 * id and name and its position as fragmentId.
 */
class CategoryPagerAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {
    private var categories: List<ChildActivityCategoryBean?> = emptyList()
    private val fragments = HashMap<Int, StoryFragment>()

    fun setCategories(list: List<ChildActivityCategoryBean?>) {
        categories = list
        notifyDataSetChanged()
    }

    fun getPageTitle(position: Int): CharSequence = categories[position]?.name ?: ""

    /** The page's fragment once the pager has made it, else null. */
    fun getFragment(position: Int): Fragment? = fragments[position]

    /** Lets the pages' lists load more only while the pager is not being swiped. */
    fun setScrollable(scrollable: Boolean) {
        fragments.values.forEach { it.setLoadMoreEnabled(scrollable) }
    }

    override fun getItemCount(): Int = categories.size

    override fun createFragment(position: Int): Fragment {
        val fragment = StoryFragment()
        val args = Bundle()
        args.putLong("categoryId", categories[position]?.id ?: -1)
        args.putString("categoryName", categories[position]?.name ?: "")
        args.putInt("fragmentId", position)
        fragment.arguments = args
        fragments[position] = fragment
        return fragment
    }
}
