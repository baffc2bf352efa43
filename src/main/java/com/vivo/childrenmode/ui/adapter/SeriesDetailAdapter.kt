/*
 * Backs a ListView with a list set by setData, which only swaps the reference and does not notify.
 * Each row shows an episode's title and a line built from its watch time in whole minutes and its
 * view count.
 */
package com.vivo.childrenmode.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.vivo.childrenmode.R
import com.vivo.childrenmode.bean.SeriesDetailItemBean

/** The episodes of a series watched in a period (GrowthReportSeriesDetailActivity): time and views. */
class SeriesDetailAdapter(private val context: Context) : BaseAdapter() {
    private var items: List<SeriesDetailItemBean> = emptyList()

    fun setData(items: MutableList<SeriesDetailItemBean>) {
        this.items = items
    }

    override fun getCount(): Int = items.size

    override fun getItem(position: Int): SeriesDetailItemBean = items[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val item = items[position]
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.item_series_detail, parent, false)
        view.findViewById<TextView>(R.id.episode_title).text = item.title
        // Minutes watched, rounded up: 61 seconds show as 2 minutes.
        view.findViewById<TextView>(R.id.episode_watch).text =
                context.getString(R.string.episode_watch, (item.viewDurations + 59) / 60, item.viewCounts)
        return view
    }
}
