/*
 * Connects a Material TabLayout to a ViewPager or a ViewPager2 and reports tab selection and
 * reselection, by position, to an OnTabChangeListener. bind relies on setupWithViewPager to build
 * the tabs from the pager adapter and then puts its own selection listener in place of the rest.
 * attach relies on TabLayoutMediator to create and name the tabs, and adds its listener next to
 * the mediator's own.
 */
package com.vivo.childrenmode.ui

import android.content.Context
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.vivo.childrenmode.ui.adapter.CategoryPagerAdapter

/** Joins a tab strip to a pager: one tab per page, named by the page's title. */
object TabIndicatorHelper {
    interface OnTabChangeListener {
        fun onTabSelected(position: Int)

        fun onTabReselected(position: Int)
    }

    fun bind(context: Context, tabLayout: TabLayout, viewPager: ViewPager, listener: OnTabChangeListener) {
        tabLayout.setupWithViewPager(viewPager)
        // Removes every selection listener, including the one setupWithViewPager just added to
        // move the pager. The listener below is then the only one, so it must set currentItem
        // itself, and calling bind again does not stack listeners.
        tabLayout.clearOnTabSelectedListeners()
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                viewPager.currentItem = tab.position
                listener.onTabSelected(tab.position)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}

            override fun onTabReselected(tab: TabLayout.Tab) = listener.onTabReselected(tab.position)
        })
    }

    /** For a pager of categories (CategoryPagerAdapter). */
    fun attach(context: Context, tabLayout: TabLayout, viewPager: ViewPager2, listener: OnTabChangeListener) {
        // The adapter must be a CategoryPagerAdapter; with any other adapter the cast throws when
        // a tab is set up.
        TabLayoutMediator(tabLayout, viewPager) { tab, position ->
            tab.text = (viewPager.adapter as CategoryPagerAdapter).getPageTitle(position)
        }.attach()
        // This adds a listener and does not replace any: the mediator's listener still moves the
        // pager, and each call to attach adds another one.
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) = listener.onTabSelected(tab.position)

            override fun onTabUnselected(tab: TabLayout.Tab) {}

            override fun onTabReselected(tab: TabLayout.Tab) = listener.onTabReselected(tab.position)
        })
    }
}
