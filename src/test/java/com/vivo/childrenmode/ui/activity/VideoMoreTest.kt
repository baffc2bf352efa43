/*
 * Checks the "more" list of a video category. It opens with the extras the category row passes,
 * and the content server supplies 17 series in pages of 10. Scrolling to the end of the settled
 * list loads the remaining 7. A tap on a row opens the player with that series' id and the tab
 * name passed through.
 */
package com.vivo.childrenmode.ui.activity

import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.vivo.childrenmode.R
import com.vivo.childrenmode.net.ContentServerRule
import com.vivo.childrenmode.ui.adapter.VideoMoreAdapter
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class VideoMoreTest {
    @get:Rule
    val server = ContentServerRule()

    @Test
    fun moreListPagesAndOpensASeriesInThePlayer() {
        val app = RuntimeEnvironment.getApplication()
        // The extra keys must match the ones the activity reads, character for character.
        val intent = Intent(app, VideoMoreActivity::class.java).putExtra("first page title", "Nursery rhymes")
            .putExtra("categroy id", 11).putExtra("categroy name", "Nursery rhymes").putExtra("kids group id", 2)
            .putExtra("tab_id", 1).putExtra("tab_name", "Songs")
        val more = Robolectric.buildActivity(VideoMoreActivity::class.java, intent).setup().visible().get()
        val list = more.findViewById<RecyclerView>(R.id.mRecycleViewInVideoMore)
        val adapter = list.adapter as VideoMoreAdapter
        // The first page holds 10 of the 17 series, and the header shows the server's total.
        server.await { adapter.data.size == 10 }
        assertEquals("17 series", more.headerTextView.text)

        // Scrolled to its end once it settled, the list asks for the next page.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        list.scrollToPosition(adapter.itemCount - 1)
        // The scroll listener runs on the next frames, so the looper is advanced before waiting
        // for the request.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        // 10 from the first page plus the last 7 gives 17.
        server.await { adapter.data.size == 17 }
        list.scrollToPosition(0)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        // Row 1 is series 111. The player gets the tab name taken from the tab_name extra.
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val next = shadowOf(more).nextStartedActivity
        assertEquals(VideoPlayActivity::class.java.name, next.component!!.className)
        assertEquals(111, next.getIntExtra("seriesId", -1))
        assertEquals("Songs", next.getStringExtra("tabName"))
    }
}
