/*
 * Backs a ListView that draws two kinds of rows from one list of Any: WeekReportBean items become
 * report rows, and anything else becomes a header drawn with toString. getItemViewType and
 * getViewTypeCount keep the kinds apart, so a recycled convertView always has its own kind's
 * layout. setItems swaps the list without notifying, so the caller triggers the redraw.
 */
package com.vivo.childrenmode.ui.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.vivo.childrenmode.R
import com.vivo.childrenmode.bean.report.WeekReportBean
import com.vivo.childrenmode.ui.activity.GrowthReportFootPrintActivity

/**
 * Past weekly reports (GrowthPastReportActivity): a row per month header (its key, a String) and a
 * row per report, in the order given. A report row opens the footprint of its week
 * (GrowthReportFootPrintActivity).
 */
class PastReportAdapter(private val context: Context) : BaseAdapter() {
    private var items: List<Any> = emptyList()

    fun setItems(items: MutableList<Any>) {
        this.items = items
    }

    override fun getCount(): Int = items.size

    override fun getItem(position: Int): Any = items[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getViewTypeCount(): Int = 2

    /**
     * Types must lie in 0 until getViewTypeCount(): headers are 0 and reports are 1.
     */
    override fun getItemViewType(position: Int): Int = if (items[position] is WeekReportBean) 1 else 0

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val item = items[position]
        // The header layout's root must itself be a TextView, since the cast below relies on it.
        if (item !is WeekReportBean) {
            val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.item_past_report_month, parent, false)
            (view as TextView).text = item.toString()
            return view
        }
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.item_past_report, parent, false)
        view.findViewById<TextView>(R.id.report_title).text = item.certificationTitle
        view.findViewById<TextView>(R.id.report_time).text =
                context.getString(R.string.growth_report_week, item.week, item.startTime, item.endTime)
        // Each bind sets a fresh listener that captures this row's report, so a recycled row opens
        // the week it now shows, with that week's start and end time as extras.
        view.setOnClickListener {
            context.startActivity(Intent(context, GrowthReportFootPrintActivity::class.java)
                    .putExtra("start_time", item.startTime).putExtra("end_time", item.endTime))
        }
        return view
    }
}
