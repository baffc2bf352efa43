/*
 * Drives the growth report's past-report list, week footprint and series detail activities under
 * Robolectric, while ContentServerRule answers their requests. adapterOf reaches the adapter
 * behind each LoadingListView wrapper, and views walks view trees to find the title icons and the
 * dialog's date picker. The first test pages the past reports, filters them to one month through
 * the date-picker dialog, then resets the filter. The second starts at MainActivity and follows
 * the report tile into weeks, series and episodes, then pages and filters to a month without
 * reports. Data that comes from the server is checked through the rule's await rather than read at
 * once.
 */
package com.vivo.childrenmode.ui.activity

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.HeaderViewListAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.vivo.childrenmode.R
import com.vivo.childrenmode.bean.report.SeriesItemBean
import com.vivo.childrenmode.bean.report.WeekReportBean
import com.vivo.childrenmode.model.PreferenceModel
import com.vivo.childrenmode.net.ContentServerRule
import com.vivo.childrenmode.ui.view.BBKDatePicker
import com.vivo.childrenmode.ui.view.LoadingListView
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The growth report's screens over the content-server stand-in's reports and watch records: past
 * reports as the home tab's menu opens them, the footprint of a week and a series' episodes in it,
 * reached from the app's start through the report tile and a week's row.
 */
@RunWith(RobolectricTestRunner::class)
class GrowthReportTest {
    @get:Rule
    val server = ContentServerRule()
    private val context = RuntimeEnvironment.getApplication()

    /**
     * The LoadingListView's first child is taken as the ListView. Its adapter is a
     * HeaderViewListAdapter, so the one returned is the adapter it wraps. The cast to T is
     * unchecked, so a wrong type argument fails only where the result is used.
     */
    private fun <T> adapterOf(view: View, id: Int): T {
        val list = (view.findViewById<LoadingListView>(id)).getChildAt(0) as ListView
        @Suppress("UNCHECKED_CAST")
        return (list.adapter as HeaderViewListAdapter).wrappedAdapter as T
    }

    /**
     * Depth-first, parent before children, in child order. filterIsInstance therefore keeps layout
     * order, which the destructuring of the title icons into filter and reset relies on.
     */
    private fun views(root: View): List<View> =
            if (root is ViewGroup) listOf(root) + (0 until root.childCount).flatMap { views(root.getChildAt(it)) } else listOf(root)

    @Test
    fun pastReportsByFifteenFilteredByMonthAndReset() {
        val intent = Intent().setClassName(context, GrowthPastReportActivity::class.java.name)
        val activity = Robolectric.buildActivity(GrowthPastReportActivity::class.java, intent).setup().get()
        val adapter = adapterOf<android.widget.BaseAdapter>(activity.window.decorView, R.id.past_report_lv)
        // Rows mix String month headers with WeekReportBean reports. rows() rereads the adapter on
        // each call, so the checks made after an await see the current data.
        fun rows() = (0 until adapter.count).map { adapter.getItem(it) }
        fun reports() = rows().filterIsInstance<WeekReportBean>()
        // The first page holds 15 reports under four month headers, newest month first.
        server.await { reports().size == 15 }
        assertEquals(listOf("2024-05", "2024-04", "2024-03", "2024-02"), rows().filterIsInstance<String>())
        // Calling onNextPageLoad directly asks for the next page; with it the total reaches 20.
        activity.onNextPageLoad()
        server.await { reports().size == 20 }

        // The title's icons: the filter, then the reset (hidden until a filter is on).
        val (filter, reset) = views(activity.findViewById(R.id.mBbkTitleView)).filterIsInstance<ImageView>()
        // The first ImageView is the filter and the second the reset, and the reset starts hidden.
        assertEquals(View.GONE, reset.visibility)
        filter.performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The month is zero-based: 2 gives the single 2024-03 header asserted below, holding 4
        // reports.
        views(dialog.window!!.decorView).filterIsInstance<BBKDatePicker>().first().updateDate(2024, 2, 1)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        server.await { reports().size == 4 }
        assertEquals(listOf("2024-03"), rows().filterIsInstance<String>())
        // The month's list is whole: its end asks for no unfiltered page in its place.
        activity.onNextPageLoad()
        // The sleep gives a background request time to finish, and idle() runs what it posted to
        // the main looper. Without both, an unwanted page could arrive after these checks and go
        // unnoticed.
        Thread.sleep(500)
        shadowOf(activity.mainLooper).idle()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.result_fail).visibility)
        assertEquals(4, reports().size)
        assertEquals(View.VISIBLE, reset.visibility)
        // Resetting goes straight back to the 20 reports loaded before the filter, with no await,
        // and hides the reset icon again.
        reset.performClick()
        assertEquals(20, reports().size)
        assertEquals(View.GONE, reset.visibility)
    }

    @Test
    fun fromTheReportTileAWeeksFootprintItsSeriesEpisodesThenAnEmptyMonthAfterPaging() {
        // Both preferences are set before MainActivity is built, so its first-run state is already
        // past when the report tile is clicked.
        PreferenceModel.getInstance().setLicenseAccept(true)
        PreferenceModel.getInstance().setCreateRoleGuideShow(true)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        main.findViewById<View>(R.id.mGrowthReportMenuLinearLayout).performClick()
        // Robolectric does not launch started activities. The intent MainActivity started is taken
        // from its shadow and built by hand, and each later screen is reached the same way.
        val past = Robolectric.buildActivity(GrowthPastReportActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val weeks = adapterOf<android.widget.BaseAdapter>(past.window.decorView, R.id.past_report_lv)
        server.await { weeks.count > 0 }
        // Finds the row whose WeekReportBean has the given week number and clicks that row's view.
        // It then builds the footprint activity from the started intent and returns it paired with
        // its series adapter.
        fun seriesOf(week: Int): Pair<GrowthReportFootPrintActivity, android.widget.BaseAdapter> {
            val i = (0 until weeks.count).first { (weeks.getItem(it) as? WeekReportBean)?.week == week }
            weeks.getView(i, null, past.findViewById(R.id.past_report_lv)).performClick()
            val footprint = Robolectric.buildActivity(GrowthReportFootPrintActivity::class.java, shadowOf(past).nextStartedActivity).setup().get()
            return footprint to adapterOf(footprint.window.decorView, R.id.footprint_lv)
        }
        fun titles(series: android.widget.BaseAdapter) = (0 until series.count).map { (series.getItem(it) as SeriesItemBean).title }
        // Week 16 holds one series and week 19 holds three. Week 19's footprint is kept for the
        // header and detail checks.
        val (_, pigs) = seriesOf(16)
        server.await { pigs.count > 0 }
        assertEquals(listOf("Three Pigs"), titles(pigs))
        val (footprint, series) = seriesOf(19)
        server.await { series.count > 0 }
        assertEquals(listOf("Little Fish Day", "Sleepy Moon", "Twinkle Star"), titles(series))
        val list = footprint.findViewById<LoadingListView>(R.id.footprint_lv).getChildAt(0) as ListView
        // list.adapter is the wrapping HeaderViewListAdapter, so position 0 here is the header
        // text, not a series.
        assertEquals("The series your child watched in this period", (list.adapter.getView(0, null, list) as TextView).text.toString())
        // Position 2 in the wrapped series adapter is Twinkle Star, the third title asserted
        // above.
        val row = series.getView(2, null, footprint.findViewById(R.id.footprint_lv))
        assertEquals("• 2 videos watched", row.findViewById<TextView>(R.id.series_watch_count).text.toString())

        row.performClick()
        val detail = Robolectric.buildActivity(GrowthReportSeriesDetailActivity::class.java, shadowOf(footprint).nextStartedActivity).setup().get()
        val episodes = adapterOf<android.widget.BaseAdapter>(detail.window.decorView, R.id.serial_detail_lv)
        // Twinkle Star has two episodes, matching the 2 videos on its footprint row, viewed 2 and
        // 1 times.
        server.await { episodes.count == 2 }
        assertEquals("Twinkle Star", detail.findViewById<TextView>(R.id.serial_name).text.toString())
        val text = { i: Int, id: Int -> episodes.getView(i, null, detail.findViewById(R.id.serial_detail_lv)).findViewById<TextView>(id).text.toString() }
        assertEquals("Twinkle Star 1", text(0, R.id.episode_title))
        assertEquals("8 min · views: 2", text(0, R.id.episode_watch))
        assertEquals("5 min · views: 1", text(1, R.id.episode_watch))

        // Back on the reports: the second page, then a month without reports.
        past.onNextPageLoad()
        server.await { weeks.count == 25 } // 20 reports under 5 months
        views(past.findViewById(R.id.mBbkTitleView)).filterIsInstance<ImageView>().first().performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Month 5 is June, later than every month the loaded pages hold, and the list shows the
        // empty-state text instead of rows.
        views(dialog.window!!.decorView).filterIsInstance<BBKDatePicker>().first().updateDate(2024, 5, 1)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val empty = past.findViewById<TextView>(R.id.result_fail)
        server.await { empty.visibility == View.VISIBLE }
        assertEquals("No reports in this month", empty.text.toString())
    }
}
