package com.vivo.childrenmode.ui.activity

import android.content.Intent
import android.widget.ListView
import android.widget.TextView
import com.vivo.childrenmode.R
import com.vivo.childrenmode.manager.AppListProvider
import com.vivo.childrenmode.manager.ProviderContract
import com.vivo.childrenmode.net.ContentServerRule
import com.vivo.childrenmode.net.VideoRequest
import com.vivo.childrenmode.net.callback.ResponseCallback
import com.vivo.childrenmode.ui.view.media.VideoPlayView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class VideoPlayTest {
    @get:Rule
    val server = ContentServerRule()

    @Before
    fun provider() {
        Robolectric.setupContentProvider(AppListProvider::class.java, ProviderContract.AUTHORITY)
    }

    /** The player as a series row opens it; the system then gives the video its surface. */
    private fun open(seriesId: Int, extras: Intent.() -> Unit = {}): ActivityController<VideoPlayActivity> {
        val intent = Intent(RuntimeEnvironment.getApplication(), VideoPlayActivity::class.java)
            .putExtra("seriesId", seriesId).putExtra("seriesName", "Twinkle Star").putExtra("page_from", "7").apply(extras)
        val controller = Robolectric.buildActivity(VideoPlayActivity::class.java, intent).setup()
        controller.get().findViewById<VideoPlayView>(R.id.mVideoPlayView)?.let { view ->
            shadowOf(view).fakeSurfaceHolder.callbacks.forEach { it.surfaceCreated(view.holder) }
        }
        return controller
    }

    private fun playView(c: ActivityController<VideoPlayActivity>) = c.get().findViewById<VideoPlayView>(R.id.mVideoPlayView)

    @Test
    fun pickedEpisodePlaysAndReopeningResumesWhereItWasLeft() {
        for (i in 1..6) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.server.url() + "video/1110$i.mp4"),
                ShadowMediaPlayer.MediaInfo(150000, 0))
        }
        val first = open(111)
        server.await { playView(first).isPlaying() }
        val episodes = first.get().findViewById<ListView>(R.id.mSeriListView)
        episodes.performItemClick(null, 1, 0)
        server.await { playView(first).isPlaying() && first.get().findViewById<TextView>(R.id.mControlTitle).text == "Twinkle Star 2" }
        ShadowLooper.idleMainLooper(40, java.util.concurrent.TimeUnit.SECONDS)
        first.pause().stop().destroy()

        val resolver = RuntimeEnvironment.getApplication().contentResolver
        val saved = { resolver.query(ProviderContract.PlayRecord.CONTENT_URI, arrayOf("video_id", "pos"), "serial_id=111", null, null)!!
            .use { if (it.moveToFirst()) it.getInt(0) to it.getInt(1) else null } }
        server.await { saved() != null }
        assertEquals(11102, saved()!!.first)
        assertTrue(saved()!!.second in 40000..41000)

        val again = open(111)
        server.await { playView(again).isPlaying() }
        assertEquals("Twinkle Star 2", again.get().findViewById<TextView>(R.id.mControlTitle).text)
        assertTrue(playView(again).getCurrentPosition() in 40000..41000)
    }

    @Test
    fun favouriteTogglesAndTheServerKeepsIt() {
        // 111 is among the account's favourites on the server.
        val player = open(111)
        val button = player.get().findViewById<TextView>(R.id.mFavoriteBtn)
        server.await { button.isSelected }
        button.performClick()
        server.await { !button.isSelected }
        assertTrue(shadowOf(player.get()).resultIntent.getBooleanExtra("used_favorite_btn", false))
        var kept: Any? = null
        VideoRequest.requestFavorite(111, object : ResponseCallback {
            override fun onResponse(responseBean: Any) { kept = responseBean }
            override fun onError(errorCode: Int, message: String?) { kept = errorCode }
        })
        server.await { kept != null }
        assertEquals(false, kept)
    }

    @Test
    fun takenDownSeriesSaysSo() {
        // As the play history opens a series it holds a record of.
        val player = open(1128) { putExtra("from_play_history", true).putExtra("record_pos", 5000) }
        server.await { player.get().findViewById<TextView>(R.id.video_take_off_text) != null }
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.video_take_off),
            player.get().findViewById<TextView>(R.id.video_take_off_text).text)
    }
}
