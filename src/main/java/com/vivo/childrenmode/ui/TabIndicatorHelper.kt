package com.vivo.childrenmode.ui

import android.content.Context
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout

/** Joins a tab strip to a pager: one tab per page, named by the page's title. */
object TabIndicatorHelper {
    interface OnTabChangeListener {
        fun onTabSelected(position: Int)

        fun onTabReselected(position: Int)
    }

    fun bind(context: Context, tabLayout: TabLayout, viewPager: ViewPager, listener: OnTabChangeListener) {
        tabLayout.setupWithViewPager(viewPager)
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
}
