/*
 * Checks the video player against the content server's series 111 and its six episodes. The media
 * player shadow is given 150-second durations for those episodes. open builds the player as a
 * series row would and then hands it the surface, so playback starts once the server answers. The
 * tests cover gestures on the control layer (seeking, volume, brightness), a playback error and
 * retry, the landscape guides, the saved play record, the favourite toggle, and a series that has
 * been taken down. The record test relies on AppListProvider, which is registered before each
 * test.
 */
package com.vivo.childrenmode.ui.activity

import android.content.Intent
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.SystemClock
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.vivo.childrenmode.R
import com.vivo.childrenmode.manager.AppListProvider
import com.vivo.childrenmode.manager.ProviderContract
import com.vivo.childrenmode.model.PreferenceModel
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class VideoPlayTest {
    @get:Rule
    val server = ContentServerRule()

    @Before
    fun provider() {
        // Play records are written to and read from this provider, so it is registered before each
        // player is built.
        Robolectric.setupContentProvider(AppListProvider::class.java, ProviderContract.AUTHORITY)
    }

    /** The player as a series row opens it; the system then gives the video its surface. */
    private fun open(seriesId: Int, extras: Intent.() -> Unit = {}): ActivityController<VideoPlayActivity> {
        // page_from and seriesName go with every open; extras then adds whatever a caller needs.
        val intent = Intent(RuntimeEnvironment.getApplication(), VideoPlayActivity::class.java)
            .putExtra("seriesId", seriesId).putExtra("seriesName", "Twinkle Star").putExtra("page_from", "7").apply(extras)
        val controller = Robolectric.buildActivity(VideoPlayActivity::class.java, intent).setup()
        // The Robolectric surface is never created by itself, so its callbacks are called by hand
        // here; without this the player has nothing to render to.
        controller.get().findViewById<VideoPlayView>(R.id.mVideoPlayView)?.let { view ->
            shadowOf(view).fakeSurfaceHolder.callbacks.forEach { it.surfaceCreated(view.holder) }
        }
        return controller
    }

    private fun playView(c: ActivityController<VideoPlayActivity>) = c.get().findViewById<VideoPlayView>(R.id.mVideoPlayView)

    /** The six 150 s episodes of series 111, as the server's play addresses name them. */
    private fun addEpisodes() {
        for (i in 1..6) {
            // "1110$i" gives video ids 11101 to 11106. Each gets a 150,000 ms duration and a
            // preparation delay of 0.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.server.url() + "video/1110$i.mp4"),
                ShadowMediaPlayer.MediaInfo(150000, 0))
        }
    }

    /**
     * Sends a down event, four moves at equal quarter steps 20 ms apart, and an up event at 100
     * ms, all with the same down time. When start and end are the same, the moves stay in place.
     */
    private fun drag(view: View, x0: Float, y0: Float, x1: Float, y1: Float) {
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0))
        for (i in 1..4) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20L * i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4, 0))
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x1, y1, 0))
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    fun dragsSeekSidewaysAndSetVolumeOnTheRightAndLightOnTheLeft() {
        addEpisodes()
        val player = open(111)
        server.await { playView(player).isPlaying() }
        val controls = player.get().findViewById<View>(R.id.mControlLayout)
        val w = controls.width.toFloat()
        val h = controls.height.toFloat()
        val start = playView(player).getCurrentPosition()
        // A fifth of the width moves on three fifths of the 150 s.
        drag(controls, 0.05f * w, 0.5f * h, 0.25f * w, 0.5f * h)
        ShadowLooper.idleMainLooper()
        // A fifth of the width gives 0.2 × 0.6 / 0.2 × 150,000 ms = 90,000 ms. The range allows
        // one second either way.
        assertTrue(playView(player).getCurrentPosition() - start in 89000..91000)

        val app = RuntimeEnvironment.getApplication()
        val audio = app.getSystemService(AudioManager::class.java)
        // Volume starts at 0, so the drag's result can be read directly.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0)
        // Three tenths of the height up on the right: 0.9 of the maximum volume (15).
        drag(controls, 0.75f * w, 0.7f * h, 0.75f * w, 0.4f * h)
        // 0.9 × 15 = 13.5, which the player sets as 13.
        assertEquals(13, audio.getStreamVolume(AudioManager.STREAM_MUSIC))

        // Brightness starts at 128, and a drag of 0.4 of the height on the left takes it to the
        // full 1.0 float value.
        Settings.System.putInt(app.contentResolver, Settings.System.SCREEN_BRIGHTNESS, 128)
        drag(controls, 0.25f * w, 0.7f * h, 0.25f * w, 0.3f * h)
        assertEquals(1f, Settings.System.getFloat(app.contentResolver, "screen_brightness_float"))
        // The player also switches brightness to manual, so the value it set holds.
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL,
            Settings.System.getInt(app.contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE))
    }

    @Test
    fun aVideoThatFailsShowsTheErrorAndRetryPlaysItAgain() {
        addEpisodes()
        // This entry replaces the one for the first episode, so it now fails 1,000 ms into
        // playback.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.server.url() + "video/11101.mp4"),
            ShadowMediaPlayer.MediaInfo(150000, 0).apply { scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0) })
        val player = open(111)
        server.await { playView(player).isPlaying() }
        // Two seconds passes the 1,000 ms error offset, so the error has been reported.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        val warn = player.get().findViewById<View>(R.id.mWarnView)
        assertEquals(View.VISIBLE, warn.visibility)
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.net_error_need_check),
            warn.findViewById<TextView>(R.id.warn_text).text)
        warn.findViewById<View>(R.id.warn_btn).performClick()
        // Retry plays the same episode again, and the warning is hidden.
        server.await { playView(player).isPlaying() }
        assertEquals(View.GONE, warn.visibility)
    }

    @Test
    fun landscapeShowsTheSlideGuideThenTheDoubleTapGuideThenNone() {
        val preferences = PreferenceModel.getInstance()
        // With both flags false, both the slide guide and the double-tap guide are due.
        preferences.setBooleanValue("is_first_enter_video_play_landscape", false)
        preferences.setBooleanValue("is_second_enter_video_play_landscape", false)
        val player = open(111)
        val guide = player.get().findViewById<View>(R.id.mGuideView)
        val shown = mutableListOf<String>()
        // Each round turns to landscape, records the guide text (or "" if hidden), taps the guide
        // away and turns back. Three rounds show the slide guide, then the double-tap guide, then
        // none.
        repeat(3) {
            RuntimeEnvironment.setQualifiers("+land")
            player.configurationChange()
            shown += if (guide.visibility == View.VISIBLE) guide.findViewById<TextView>(R.id.guide_video_progress_describe).text.toString() else ""
            drag(guide, 10f, 10f, 10f, 10f)
            RuntimeEnvironment.setQualifiers("+port")
            player.configurationChange()
        }
        val app = RuntimeEnvironment.getApplication()
        assertEquals(listOf(app.getString(R.string.video_guide_scroll), app.getString(R.string.double_tap_play_or_pause), ""), shown)
    }

    @Test
    fun pickedEpisodePlaysAndReopeningResumesWhereItWasLeft() {
        addEpisodes()
        val first = open(111)
        server.await { playView(first).isPlaying() }
        val episodes = first.get().findViewById<ListView>(R.id.mSeriListView)
        // Position 1 is the second episode, so the title becomes "Twinkle Star 2".
        episodes.performItemClick(null, 1, 0)
        server.await { playView(first).isPlaying() && first.get().findViewById<TextView>(R.id.mControlTitle).text == "Twinkle Star 2" }
        // Forty seconds of playback puts the position near 40,000 ms before the activity is
        // destroyed.
        ShadowLooper.idleMainLooper(40, java.util.concurrent.TimeUnit.SECONDS)
        first.pause().stop().destroy()

        val resolver = RuntimeEnvironment.getApplication().contentResolver
        // Reads the video id and position of the record for series 111, or null if none exists.
        // The record may be written after destroy, so the test waits for it.
        val saved = { resolver.query(ProviderContract.PlayRecord.CONTENT_URI, arrayOf("video_id", "pos"), "serial_id=111", null, null)!!
            .use { if (it.moveToFirst()) it.getInt(0) to it.getInt(1) else null } }
        server.await { saved() != null }
        // 11102 is the second episode, the one playing when the player closed.
        assertEquals(11102, saved()!!.first)
        assertTrue(saved()!!.second in 40000..41000)

        val again = open(111)
        server.await { playView(again).isPlaying() }
        assertEquals("Twinkle Star 2", again.get().findViewById<TextView>(R.id.mControlTitle).text)
        // The reopened player resumes the recorded episode at the recorded position.
        assertTrue(playView(again).getCurrentPosition() in 40000..41000)
    }

    @Test
    fun favouriteTogglesAndTheServerKeepsIt() {
        // 111 is among the account's favourites on the server.
        val player = open(111)
        val button = player.get().findViewById<TextView>(R.id.mFavoriteBtn)
        // The button is selected once the server's answer marks 111 as a favourite.
        server.await { button.isSelected }
        button.performClick()
        server.await { !button.isSelected }
        // The result intent tells the opener that the favourite button was used.
        assertTrue(shadowOf(player.get()).resultIntent.getBooleanExtra("used_favorite_btn", false))
        var kept: Any? = null
        // Asks the server directly. An error stores its Int code instead, so comparing with false
        // shows the server dropped the favourite.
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
        // The view exists only after the server answers, so the test waits for it and only then
        // reads its text.
        server.await { player.get().findViewById<TextView>(R.id.video_take_off_text) != null }
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.video_take_off),
            player.get().findViewById<TextView>(R.id.video_take_off_text).text)
    }
}
