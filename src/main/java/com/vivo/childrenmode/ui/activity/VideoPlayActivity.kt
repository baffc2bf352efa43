/*
 * Two presenter loads, the series detail and the episode list, can answer in either order. Each
 * answer stores its part and calls startIfReady, which acts only once both are present. Choosing
 * an episode saves the running record, sets current and startPos, and asks the presenter for the
 * episode's URL. play() accepts that URL only while the episode is still current and hands it to
 * VideoPlayView, whose status callbacks start or seek, open a VideoRecordBean and run the
 * one-second ticker. Completion moves on to the next episode, and pausing hands the record to the
 * presenter.
 */
package com.vivo.childrenmode.ui.activity

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.BaseAdapter
import android.widget.TextView
import com.vivo.childrenmode.R
import com.vivo.childrenmode.bean.EpisodeBean
import com.vivo.childrenmode.bean.EpisodeListBean
import com.vivo.childrenmode.bean.PlayRecordBean
import com.vivo.childrenmode.bean.SeriesDetailBean
import com.vivo.childrenmode.bean.VideoRecordBean
import com.vivo.childrenmode.common.analytics.report.ReportManager
import com.vivo.childrenmode.contract.PurchaseContract
import com.vivo.childrenmode.contract.VideoPlayContract
import com.vivo.childrenmode.model.PreferenceModel
import com.vivo.childrenmode.presenter.VideoPlayPresenter
import com.vivo.childrenmode.ui.view.VideoTakeOffView
import com.vivo.childrenmode.ui.view.media.VideoPlaySeriHorizView
import com.vivo.childrenmode.ui.view.media.VideoPlaySerialListView
import com.vivo.childrenmode.ui.view.media.VideoPlayView
import com.vivo.childrenmode.ui.view.media.VideoPlayWarnView
import com.vivo.childrenmode.util.LogUtil2
import com.vivo.childrenmode.util.TimeUtils
import kotlinx.android.synthetic.main.activity_video_play.*

/**
 * The player of a video series: the video with its controls over it, the series' title and
 * favourite button, its episodes (in pages of 20) and, for a series on sale, its introduction, the
 * purchase bar and, until it is bought, the purchase cover over the video. It starts at the
 * episode and position last played (the play record, or record_pos from the play history), plays
 * the episodes one after the other and keeps each play in the records. Full screen turns it to
 * landscape, where a guide shows the gestures the first two times. A taken-down series (or one
 * whose order failed for that, start_video_purpose video_expire) shows VideoTakeOffView instead.
 * The result carries used_favorite_btn once the favourite button was used.
 */
class VideoPlayActivity : Activity(), VideoPlayContract.View, VideoPlayView.PlayStatusListener,
        VideoPlayView.BufferUpdateListener {
    // -1 until read from the intent; a negative id shows the taken-down view, and onResume then
    // skips reloading.
    private var seriesId = -1
    private var seriesName: String? = null
    private lateinit var presenter: VideoPlayContract.Presenter
    private var detail: SeriesDetailBean? = null
    private val episodes = ArrayList<EpisodeBean>()
    // Index into episodes of the episode playing or being prepared. -1 means none is chosen yet,
    // which lets startIfReady pick the start episode and lets onResume reload.
    private var current = -1
    // The URL last handed to the player, kept so it can be set again once the player's surface is
    // created.
    private var pendingUrl: String? = null
    /** Where the episode being prepared starts, in ms. */
    private var startPos = 0
    // Taken as a percentage by getBufferPosition, which divides it by 100.
    private var bufferPercent = 0f
    // The play in progress: created on an episode's first PLAY_START and cleared by saveRecord, so
    // null means nothing is waiting to be saved.
    private var record: VideoRecordBean? = null
    // The stored record from the presenter, used only to choose the start episode and position.
    private var playRecord: PlayRecordBean? = null
    private var userPurchased = false
    // The most episode rows seen in the list, sent by reportPlayStatistics; it only grows.
    private var visibleEpisodes = 0
    private val episodeAdapter = EpisodeAdapter()
    private val handler = Handler(Looper.getMainLooper())
    // Runs every second on the main thread while playing. PLAY_START posts it; PLAY_PAUSE,
    // PLAY_COMPLETE, showTakenDown and onDestroy remove it.
    private val ticker = object : Runnable {
        override fun run() {
            mControlLayout.updateProgress(mVideoPlayView.getCurrentPosition(), mVideoPlayView.getDuration())
            record?.updateDuration()
            handler.postDelayed(this, 1000L)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        seriesId = intent.getIntExtra("seriesId", -1)
        seriesName = intent.getStringExtra("seriesName")
        // Resets the shared purchase state to -1 before this series loads.
        PurchaseContract.PurchasePresenter.setPurchaseState(-1)
        // Reports the opening with the listed intent extras as text; a missing extra becomes the
        // text null, because null.toString() gives that.
        ReportManager.getInstance().onEvent("video_play_open", listOf("page_from", "seriesName", "tabId", "tabName",
                "categoryId", "categoryName", "promotion_price", "epsi_num", "need_charge")
                .associateWith { intent.extras?.get(it).toString() } + ("seriesId" to seriesId.toString()))
        // With no usable id, a taken-off flag or a start caused by an expired video, only
        // VideoTakeOffView is set and nothing else is wired up. This is why onPause, onDestroy and
        // onConfigurationChanged test the layout's views for null.
        if (seriesId < 0 || intent.getBooleanExtra("video_take_off", false)
                || intent.getStringExtra("start_video_purpose") == "video_expire") {
            setContentView(VideoTakeOffView(this))
            return
        }
        setContentView(R.layout.activity_video_play)
        initViews()
        presenter = VideoPlayPresenter(this, this)
        // Both loads start together, and their answers come back through showSeriesDetail and
        // showEpisodes in either order.
        presenter.loadSeries(seriesId)
        presenter.loadEpisodes(seriesId)
    }

    private fun initViews() {
        mSeriesTitle.text = seriesName
        mControlLayout.setTitle(seriesName)
        mVideoPlayView.setPlayStatusListener(this)
        mVideoPlayView.setMediaBufferUpdateListener(this)
        // Links the control, seek-progress, brightness/volume and guide views to each other and to
        // the player, so gestures on one reach the others.
        mControlLayout.videoPlayView = mVideoPlayView
        mControlLayout.progressView = mProgressView
        mControlLayout.lightVolumeView = mLightVolumeView
        mProgressView.videoPlayView = mVideoPlayView
        mProgressView.videoPlayControlLayout = mControlLayout
        mProgressView.videoLightVolumeView = mLightVolumeView
        mProgressView.mVideoPlayGuideView = mGuideView
        mLightVolumeView.setVideoPlayGuideView(mGuideView)
        // The gesture views need the video area's current size, which changes on every orientation
        // switch.
        mVideoLayout.addOnLayoutChangeListener { v, _, _, _, _, _, _, _, _ ->
            mProgressView.setVideoLVSize(v.width, v.height)
            mLightVolumeView.setVideoLvSize(v.width, v.height)
        }
        // Retry on the error warning hides it and starts the current episode again from 0.
        mWarnView.setWarnClickListener(object : VideoPlayWarnView.OnWarnClickListener {
            override fun onWarnClick(warnType: VideoPlayWarnView.WarnType?) {
                mWarnView.visibility = View.GONE
                playCurrentEpisode()
            }
        })
        // The cover over the video and the purchase bar each get a reference to the other.
        mPurchaseCover.setVideoPriceBottomView(mPurchaseBottom)
        mPurchaseBottom.setVideoCoverView(mPurchaseCover)
        // The result is set as soon as the button is tapped, before the presenter answers.
        mFavoriteBtn.setOnClickListener {
            setResult(RESULT_OK, Intent().putExtra("used_favorite_btn", true))
            presenter.toggleFavorite(seriesId)
        }
        mEpisodeTab.setOnClickListener { showIntroduction(false) }
        mIntroductionTab.setOnClickListener { showIntroduction(true) }
        // The episode list is the default tab; the introduction tab stays hidden until the detail
        // has an introduction.
        showIntroduction(false)
        mSeriBottomLayout.setAnchorView(mEpisodeHeader)
        // applyMode 1 is set while the episodes load, 2 in showEpisodes and 0 in
        // showEpisodesError.
        mSeriBottomLayout.applyMode(1)
        // Tapping the error view loads the episode list again.
        mSeriNetError.setOnClickListener {
            mSeriBottomLayout.applyMode(1)
            presenter.loadEpisodes(seriesId)
        }
        mSeriListView.adapter = episodeAdapter
        // An episode tapped in the list always starts from 0.
        mSeriListView.setOnItemClickListener { _, _, position, _ -> playEpisode(position, 0) }
        // Scrolling the list moves the page strip to that position's page; tapping a page scrolls
        // the list to the page's first episode.
        mSeriListView.setOnScrollPosListener(object : VideoPlaySerialListView.ScrollPosListener {
            override fun onScrollPos(position: Int) = mSeriHorizView.setPage(position)
        })
        mSeriHorizView.setOnPageItemClickListener(object : VideoPlaySeriHorizView.PageItemClickListener {
            override fun onPageClick(index: Int, startPos: Int, title: String) = mSeriListView.setSelection(startPos)
        })
    }

    private fun showIntroduction(show: Boolean) {
        mIntroduction.visibility = if (show) View.VISIBLE else View.GONE
        mEpisodeTab.isSelected = !show
        mIntroductionTab.isSelected = show
    }

    override fun showSeriesDetail(detail: SeriesDetailBean) {
        this.detail = detail
        // The introduction tab appears only when the detail carries seriesDetail; otherwise its
        // visibility is left untouched.
        if (detail.seriesDetail != null) {
            mIntroduction.setIntroductionDetail(detail)
            mIntroductionTab.visibility = View.VISIBLE
        }
        // Both purchase views get the price whether or not the series is charged; startIfReady
        // decides whether the cover shows.
        mPurchaseCover.setPrice(detail)
        mPurchaseBottom.setPriceInfo(detail)
        startIfReady()
    }

    override fun showEpisodes(episodes: EpisodeListBean, record: PlayRecordBean?) {
        this.episodes.clear()
        // Null scenarios give an empty list, so startIfReady keeps waiting.
        this.episodes.addAll(episodes.scenarios ?: emptyList())
        playRecord = record
        userPurchased = episodes.userPurchased
        episodeAdapter.notifyDataSetChanged()
        // The count shown is the server's totalCount, not the size of the loaded list.
        mEpisodeCount.text = getString(R.string.video_episode_count, episodes.totalCount)
        mSeriHorizView.setSerialPageSize(this.episodes.size)
        mSeriBottomLayout.applyMode(2)
        mPurchaseBottom.setPurchaseStatus(episodes.userPurchased, episodes.expireTime)
        startIfReady()
    }

    /**
     * Once the detail and the episodes are in: a series on sale that is not bought keeps the
     * purchase cover over the video; any other starts where it was left.
     */
    private fun startIfReady() {
        // Whichever of detail and episodes arrives first returns here; the second arrival does the
        // work.
        val detail = detail ?: return
        if (episodes.isEmpty()) return
        if (detail.needCharge && !userPurchased) {
            mPurchaseCover.visibility = View.VISIBLE
            return
        }
        mPurchaseCover.visibility = View.GONE
        // Runs only while no episode is chosen, so a reload of the episodes (Retry, onResume)
        // doesn't restart playback. onRefreshVideoUrl resets current so that playback starts
        // again.
        if (current < 0) {
            // Looks up the recorded episode by id; with no record or an unknown id, index is -1.
            val index = episodes.indexOfFirst { it.id == playRecord?.videoId }
            // A start from the play history takes its position from the intent instead of the
            // stored record.
            val pos = if (intent.getBooleanExtra("from_play_history", false)) intent.getIntExtra("record_pos", 0) else playRecord?.pos ?: 0
            // The position is used only when the recorded episode was found. For example, a record
            // for id 7 at 65000 ms, found at index 3, plays episode 3 from 65000; no match plays
            // episode 0 from 0.
            playEpisode(Math.max(index, 0), if (index >= 0) pos else 0)
        }
    }

    override fun showEpisodesError() {
        mSeriBottomLayout.applyMode(0)
    }

    override fun showTakenDown() {
        // Stops the ticker and frees the player before the layout is replaced.
        handler.removeCallbacks(ticker)
        mVideoPlayView?.release()
        setContentView(VideoTakeOffView(this))
    }

    override fun showFavorite(favorite: Boolean) {
        mFavoriteBtn.isSelected = favorite
        mFavoriteBtn.setText(if (favorite) R.string.video_favorite_done else R.string.video_favorite)
    }

    /** Keeps the play of the current episode and plays episode [index] from [pos] ms. */
    private fun playEpisode(index: Int, pos: Int) {
        // An index out of range does nothing, e.g. -1 from playCurrentEpisode before any start.
        if (index !in episodes.indices) return
        // Saves the previous play while the player still holds that episode's position.
        saveRecord()
        current = index
        startPos = pos
        // Redraws the list so that the activated row follows current.
        episodeAdapter.notifyDataSetChanged()
        mSeriHorizView.setCurPos(index)
        // The URL comes back through play().
        presenter.loadPlayUrl(seriesId, episodes[index])
    }

    override fun play(episode: EpisodeBean, url: String) {
        // Drops an answer for an episode that is no longer current, e.g. after a quick second tap.
        // The check is by identity, so an answer for a bean from a replaced list is dropped as
        // well.
        if (episodes.getOrNull(current) !== episode) return
        // Kept for PLAY_SURFACE_CREATE, which sets the path again once the surface exists.
        pendingUrl = url
        mControlLayout.setTitle(episode.title)
        mWarnView.visibility = View.GONE
        mVideoPlayView.resetVideoPlay()
        mVideoPlayView.setPlayPath(url)
    }

    override fun onPlayStatusChanged(playStaus: VideoPlayView.PlayStaus) {
        LogUtil2.d(TAG, "onPlayStatusChanged $playStaus")
        when (playStaus) {
            VideoPlayView.PlayStaus.PLAY_SURFACE_CREATE -> mVideoPlayView.setPlayPath(pendingUrl)
            // startPos above 0 seeks first, e.g. 65000 resumes at 1:05; 0 starts at the beginning.
            VideoPlayView.PlayStaus.PLAY_PREAPARE -> if (startPos > 0) mVideoPlayView.seekAndStart(startPos) else mVideoPlayView.startPlay()
            VideoPlayView.PlayStaus.PLAY_START -> {
                mControlLayout.updatePlayState(true)
                // One record per episode play. A resume after a pause keeps the existing record,
                // and saveRecord clears it so that the next episode gets a new one.
                if (record == null) record = newRecord()
                // Removed before posting so that only one ticker runs.
                handler.removeCallbacks(ticker)
                handler.post(ticker)
            }
            VideoPlayView.PlayStaus.PLAY_PAUSE -> {
                mControlLayout.updatePlayState(false)
                handler.removeCallbacks(ticker)
            }
            VideoPlayView.PlayStaus.PLAY_COMPLETE -> {
                handler.removeCallbacks(ticker)
                mControlLayout.updatePlayState(false)
                // The player also completes after an error: the error stays until Retry.
                if (mWarnView.visibility == View.VISIBLE) return
                // The last episode only saves its record; any other episode moves on to the next
                // one from 0, and playEpisode saves this episode's record on the way.
                if (isLastEpisode()) saveRecord() else playEpisode(current + 1, 0)
            }
            VideoPlayView.PlayStaus.PLAY_ERROR -> showPlayError()
            else -> {
            }
        }
    }

    override fun onBufferUpdate(progress: Float) {
        bufferPercent = progress
    }

    // Reads episodes[current], so it must run after playEpisode has set a valid index.
    private fun newRecord() = VideoRecordBean().apply {
        val episode = episodes[current]
        seriesId = this@VideoPlayActivity.seriesId.toLong()
        seriesName = this@VideoPlayActivity.seriesName
        videoId = episode.id.toLong()
        videoName = episode.title
        indexNum = episode.indexNo
        picUrl = episode.coverPic
        // The kids group comes from the preferences, or 3 when none is stored.
        kidsGroup = PreferenceModel.getInstance().getIntValue(PreferenceModel.GROUP_ID, 3)
        startTime = TimeUtils.formatTime(System.currentTimeMillis())
        dataPurpose = VideoRecordBean.PERMISSION_PLAY_SAVE
        progressStatus = VideoRecordBean.PROGRESS_IN
    }

    /** Keeps the current play (if one started) with where it stands now. */
    private fun saveRecord() {
        // Returns when nothing has started. Clearing the field first means each record is saved
        // once.
        val record = record ?: return
        this.record = null
        record.pos = mVideoPlayView.getCurrentPosition().toLong()
        // Marks the play finished when less than PROGRESS_LAST_DUR remains. For example, a
        // duration of 600000 and a pos of 595000 leave 5000, which is marked as the end if the
        // limit is above 5000.
        if (mVideoPlayView.getDuration() - record.pos < VideoRecordBean.PROGRESS_LAST_DUR) {
            record.progressStatus = VideoRecordBean.PROGRESS_END
        }
        // The series cover is preferred over the episode picture once the detail is loaded.
        presenter.saveRecord(record, detail?.coverPic ?: record.picUrl)
    }

    /** How far the current episode is loaded, in ms. */
    fun getBufferPosition(): Int = (mVideoPlayView.getDuration() * bufferPercent / 100).toInt()

    override fun showPlayError() {
        // The warning's Retry later calls playCurrentEpisode.
        mVideoPlayView.pausePlay()
        mWarnView.updateWarnState(VideoPlayWarnView.WarnType.VideoPlayErrorWarn)
        mWarnView.visibility = View.VISIBLE
    }

    // True as well when there are no episodes and current is -1, since -1 == 0 - 1.
    fun isLastEpisode(): Boolean = current == episodes.size - 1

    fun playCurrentEpisode() = playEpisode(current, 0)

    /** The series was bought or got for free: its episodes play now. */
    fun onRefreshVideoUrl() {
        // Clearing current lets startIfReady choose the start episode again when the reloaded list
        // arrives with the new purchase state.
        current = -1
        presenter.loadEpisodes(seriesId)
    }

    fun reportPlayStatistics() {
        ReportManager.getInstance().onEvent("video_episode_list", mapOf("seriesId" to seriesId.toString(),
                "visible" to visibleEpisodes.toString()))
    }

    /** The episode list shows up to episode [last] (from 0). */
    fun setVisibleEpisodeCount(last: Int) {
        // Keeps the maximum: calls with 4 and then 2 leave 5.
        visibleEpisodes = Math.max(visibleEpisodes, last + 1)
    }

    fun enterLandscape() {
        // Sensor landscape allows either landscape side; the layout change itself happens in
        // onConfigurationChanged.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
    }

    fun exitLandscape() {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The take-off view has no video layout, so there is nothing to resize.
        if (mVideoLayout == null) return
        val landscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
        // In landscape the video fills the screen; portrait goes back to the fixed height from the
        // resources.
        mVideoLayout.layoutParams.height = if (landscape) ViewGroup.LayoutParams.MATCH_PARENT
                else resources.getDimensionPixelSize(R.dimen.video_play_height)
        mVideoLayout.requestLayout()
        mInfoPanel.visibility = if (landscape) View.GONE else View.VISIBLE
        if (landscape) window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        else window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        val prefs = PreferenceModel.getInstance()
        // An unset first flag shows guide 1. Once it is set, an unset second flag shows guide 2,
        // and with both set no guide shows.
        if (landscape && !prefs.getBooleanValue("is_first_enter_video_play_landscape", false)) {
            mGuideView.showGuide(1)
        } else if (landscape && !prefs.getBooleanValue("is_second_enter_video_play_landscape", false)) {
            mGuideView.showGuide(2)
        }
    }

    override fun onResume() {
        super.onResume()
        // Back from the purchase: the purchase state is read again.
        if (seriesId >= 0 && current < 0 && detail?.needCharge == true) presenter.loadEpisodes(seriesId)
    }

    override fun onPause() {
        super.onPause()
        // Null when the take-off view replaced the layout.
        if (mVideoPlayView != null) {
            mVideoPlayView.pausePlay()
            // Saves after pausing, so the record keeps the point where the video stopped.
            saveRecord()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Passing null removes every pending callback, the ticker included.
        handler.removeCallbacksAndMessages(null)
        mVideoPlayView?.release()
    }

    // The rows of the episode list, read straight from the activity's episodes and current.
    private inner class EpisodeAdapter : BaseAdapter() {
        override fun getCount() = episodes.size

        override fun getItem(position: Int) = episodes[position]

        override fun getItemId(position: Int) = episodes[position].id.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // Reuses a recycled row when one is given.
            val view = convertView ?: LayoutInflater.from(parent.context).inflate(R.layout.item_video_episode, parent, false)
            val episode = episodes[position]
            view.findViewById<TextView>(R.id.mEpisodeTitle).text = episode.title
            view.findViewById<TextView>(R.id.mEpisodeDuration).text = episode.duration
            // Activated marks the current episode's row.
            view.isActivated = position == current
            return view
        }
    }

    companion object {
        private const val TAG = "CM.VideoPlayActivity"
    }
}
