/*
 * Feeds a ListView-style list of watched series from a list handed in by setData. getView fills
 * each row's title, view count and cover, and wires a tap that starts the detail screen. The tap
 * passes the series' id, cover, count and title, plus the adapter's own start and end times, as
 * extras. setData only swaps the list and does not notify, so the caller must call
 * notifyDataSetChanged afterwards for the list to redraw.
 */
package com.vivo.childrenmode.ui.adapter

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.vivo.childrenmode.R
import com.vivo.childrenmode.bean.report.SeriesItemBean
import com.vivo.childrenmode.ui.activity.GrowthReportSeriesDetailActivity
import com.vivo.childrenmode.util.ImageLoader

/**
 * The series watched from [startTime] to [endTime] (GrowthReportFootPrintActivity); a tap opens the
 * series' episodes watched in that period (GrowthReportSeriesDetailActivity).
 */
class FootPrintAdapter(private val activity: Activity, private val startTime: String?, private val endTime: String?) : BaseAdapter() {
    private var items: List<SeriesItemBean> = emptyList()

    /**
     * Keeps the caller's list itself, not a copy, so later changes the caller makes to it show up
     * on the next redraw.
     */
    fun setData(items: MutableList<SeriesItemBean>) {
        this.items = items
    }

    override fun getCount(): Int = items.size

    override fun getItem(position: Int): SeriesItemBean = items[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val item = items[position]
        // A recycled convertView still shows the previous series, so every field below must be set
        // on each call.
        val view = convertView ?: LayoutInflater.from(activity).inflate(R.layout.item_footprint, parent, false)
        view.findViewById<TextView>(R.id.series_title).text = item.title
        view.findViewById<TextView>(R.id.series_watch_count).text = activity.getString(R.string.watch_count_video, item.viewCounts)
        ImageLoader.loadImage(activity, item.coverPic, view.findViewById<ImageView>(R.id.series_cover), R.drawable.story_cover_default)
        // A new listener replaces the old one on each bind, so a recycled row opens the series it
        // shows now, not the one it was inflated for.
        view.setOnClickListener {
            val intent = Intent(activity, GrowthReportSeriesDetailActivity::class.java)
            intent.putExtra("seriesId", item.resourceId)
            intent.putExtra("img", item.coverPic)
            intent.putExtra("seriesWatchCount", item.viewCounts)
            intent.putExtra("seriesName", item.title)
            intent.putExtra("startTime", startTime)
            intent.putExtra("endTime", endTime)
            activity.startActivity(intent)
        }
        return view
    }
}
