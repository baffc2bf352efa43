/*
 * Checks the play-history screen against the play_record provider. A row inserted through the
 * content resolver shows up in the list. Tapping it starts VideoPlayActivity with the record's
 * series and position. A long click followed by the delete button empties both the provider and
 * the adapter. The screen fills its list and empty view only after the test has started waiting,
 * so a private helper keeps running the main looper until a condition holds.
 */
package com.vivo.childrenmode.ui.activity

import android.content.ContentValues
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.vivo.childrenmode.R
import com.vivo.childrenmode.manager.ProviderContract
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * J18: a record the player stored in play_record shows in the history and opens the player at its
 * position; deleting it empties the provider and the list. Started as the home tab's play-record
 * tile starts it.
 */
@RunWith(RobolectricTestRunner::class)
class PlayHistoryTest {
    /**
     * Checks the condition, then sleeps 10 ms and runs the activity's main looper, and repeats
     * until the condition holds. It fails with "timed out" once 10 seconds have passed.
     */
    private fun await(activity: PlayHistoryActivity, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
            // Idling after each sleep lets work posted to the main thread reach the views before
            // the next check.
            shadowOf(activity.mainLooper).idle()
        }
    }

    @Test
    fun storedRecordShowsOpensAtItsPositionAndIsDeleted() {
        val resolver = RuntimeEnvironment.getApplication().contentResolver
        // These values drive every check below: serial_id, pos, index_num and video_name each
        // reappear in an assertion.
        resolver.insert(ProviderContract.PlayRecord.CONTENT_URI, ContentValues().apply {
            put("serial_id", 112)
            put("video_id", 9)
            put("video_name", "Splash")
            put("index_num", 3)
            put("pos", 4200)
            put("start_time", "2024-05-01 09:30:00")
            put("series_name", "Little Fish Day")
        })
        val intent = Intent(RuntimeEnvironment.getApplication(), PlayHistoryActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        val activity = Robolectric.buildActivity(PlayHistoryActivity::class.java, intent).setup().visible().get()
        val list = activity.findViewById<RecyclerView>(R.id.mPlayHistoryRecycleView)
        // The list must hold at least two child views before the first one is read as the record's
        // row.
        await(activity) { list.childCount > 1 }
        val row = list.getChildAt(0)
        // The title joins index_num 3 and video_name "Splash" from the inserted row.
        assertEquals("Episode 3: Splash", row.findViewById<TextView>(R.id.history_video_name).text.toString())

        row.performClick()
        val play = shadowOf(activity).nextStartedActivity
        assertEquals(VideoPlayActivity::class.java.name, play.component!!.className)
        // The default of 0 makes a missing extra fail. Both expected values are the serial_id 112
        // and pos 4200 stored above.
        assertEquals(112, play.getIntExtra("seriesId", 0))
        assertEquals(4200, play.getIntExtra("record_pos", 0))

        // The long click comes before the delete button; the delete then runs on the row it was
        // made on.
        row.performLongClick()
        activity.findViewById<View>(R.id.mPlayHistoryDeleteBtn).performClick()
        val empty = activity.findViewById<View>(R.id.mNoPlayHistoryText)
        await(activity) { empty.isShown }
        // The provider itself must hold no rows, not just the adapter below.
        resolver.query(ProviderContract.PlayRecord.CONTENT_URI, null, null, null, null)!!.use { assertEquals(0, it.count) }
        assertTrue(activity.mAdapter.data.isEmpty())
    }
}
