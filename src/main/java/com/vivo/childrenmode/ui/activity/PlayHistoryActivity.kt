/*
 * Shows the stored play-history records, opens a tapped record in VideoPlayActivity, and offers an
 * edit mode for selecting and deleting records. Records arrive from
 * PlayHistoryPresenter.loadRecords in onPlayRecordsLoaded, and deletions go out through
 * presenter.deleteRecords. A content observer on the play-record URI is paired with
 * ActivityHandler, which resets the selection count and reloads. mEditStatus, mSelectedItemNum and
 * each record's isSelect flag are shared by the title buttons, the adapter click listeners, the
 * drag-to-check list and the delete button, and updateTitleForCount must run after the count
 * changes to keep the title and delete button in step.
 */
package com.vivo.childrenmode.ui.activity

import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.listener.OnItemLongClickListener
import com.vivo.childrenmode.R
import com.vivo.childrenmode.bean.PlayRecordBean
import com.vivo.childrenmode.common.report.ExposureHelper
import com.vivo.childrenmode.common.report.tracker.ExposureTracker
import com.vivo.childrenmode.common.util.DeviceUtils
import com.vivo.childrenmode.contract.PlayHistoryContract
import com.vivo.childrenmode.manager.PlayRecordObserver
import com.vivo.childrenmode.manager.ProviderContract
import com.vivo.childrenmode.presenter.PlayHistoryPresenter
import com.vivo.childrenmode.ui.adapter.PlayHistoryAdapter
import com.vivo.childrenmode.ui.view.PlayHistoryDividerDecoration
import com.vivo.childrenmode.ui.view.PlayHistoryRecycleView
import com.vivo.childrenmode.ui.view.WrapContentLinearLayoutManager
import com.vivo.childrenmode.util.LoadingHelper
import com.vivo.common.BbkTitleView
import kotlinx.android.synthetic.main.activity_playhistory.*

import java.lang.ref.WeakReference

class PlayHistoryActivity : Activity(), View.OnClickListener, PlayHistoryContract.PlayHistoryCallback {

    lateinit var mPlayHistoryStr: String
    lateinit var editStr: String
    lateinit var selectAllStr: String
    lateinit var cancelStr: String

    lateinit var mFootOccupyView: View
    /**
     * Running count of records whose isSelect is true; taps and selectAll/deselectAll adjust it,
     * drag-checks recount it from scratch, and a reload resets it to zero.
     */
    var mSelectedItemNum = 0
    /**
     * False while browsing and true while selecting; only switchEditMode changes it.
     */
    private var mEditStatus = false
    val mAdapter = PlayHistoryAdapter(this)
    /**
     * Holds the activity weakly; onDestroy empties its queue so delayed refreshes and re-enable
     * posts never run after destroy.
     */
    private val mHandler = ActivityHandler(this)
    private val presenter = PlayHistoryPresenter(this, this)
    /**
     * Receives mHandler; ActivityHandler reacts to PlayRecordObserver.MSG_RECORDS_CHANGED by
     * reloading.
     */
    private val playHistoryObserver = PlayRecordObserver(this, mHandler)
    var isfirstLoadData = true
    /**
     * Gates taps in the browse-mode click listener that switchEditMode installs; it is cleared on
     * an empty load and when a delete starts, and set again by the next non-empty load.
     */
    private var isCanDelete = true
    /**
     * Records already sent to reportExposure, so each record is reported once per activity
     * instance, matched by list contains.
     */
    val mPlayedList: MutableList<PlayRecordBean> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_playhistory)
        initTitleStrings()
        initViews()
    }

    override fun onStart() {
        super.onStart()
        // Registered only while started and removed in onStop, so record changes made while the
        // screen is hidden are not delivered here; the records are reloaded when it starts again.
        contentResolver.registerContentObserver(ProviderContract.PlayRecord.CONTENT_URI, false, playHistoryObserver)
        // onCreate already loads the records, so nothing is sent on the first start; after a stop,
        // a reload message is queued.
        if (wasStopped) {
            wasStopped = false
            mHandler.sendEmptyMessage(PlayRecordObserver.MSG_RECORDS_CHANGED)
        }
    }

    private var wasStopped = false

    override fun onStop() {
        super.onStop()
        contentResolver.unregisterContentObserver(playHistoryObserver)
        wasStopped = true
    }

    override fun onDestroy() {
        super.onDestroy()
        mHandler.removeCallbacksAndMessages(null)
    }

    private fun initTitleStrings() {
        mPlayHistoryStr = getString(R.string.play_history_notranslate)
        editStr = getString(R.string.edit_favorite)
        selectAllStr = getString(R.string.select_all)
        cancelStr = getString(R.string.cancel_notranslate)
    }

    /**
     * Toggles between browse and edit mode, rewiring the title buttons and the item click and
     * long-click listeners for the new mode, and then tells the adapter which rows are visible and
     * which mode is active.
     */
    private fun switchEditMode() {
        LoadingHelper.hideLoading()
        if (mEditStatus) {
            mEditStatus = false
            mBbkTitlePlayHistory.setCenterText(mPlayHistoryStr)
            mBbkTitlePlayHistory.setLeftButtonText(null)
            mBbkTitlePlayHistory.setLeftButtonIcon(BbkTitleView.TITLE_BTN_BACK)
            mBbkTitlePlayHistory.leftButton.setTextColor(resources.getColor(R.color.black))
            mBbkTitlePlayHistory.rightButton.setTextColor(resources.getColor(R.color.black))
            DeviceUtils.disableStyle(mBbkTitlePlayHistory.leftButton)
            DeviceUtils.disableStyle(mBbkTitlePlayHistory.rightButton)
            mBbkTitlePlayHistory.setRightButtonText(editStr)
            // Edit mode rebinds the left button to select-all or select-none, so leaving it must
            // restore finish() on the back button.
            mBbkTitlePlayHistory.setLeftButtonClickListener {
                finish()
            }
            mAdapter.setOnItemClickListener(object : OnItemClickListener {
                override fun onItemClick(baseQuickAdapter: BaseQuickAdapter<*, *>, view: View, i: Int) {
                    if (isCanDelete) {
                        val date = mAdapter.data[i]
                        startVideoPlay(date)
                    }
                }
            })
            mAdapter.setOnItemLongClickListener(object : OnItemLongClickListener {
                override fun onItemLongClick(baseQuickAdapter: BaseQuickAdapter<*, *>, view: View, i: Int): Boolean {
                    // Pre-selects the pressed row and sets the count to 1; mEditStatus is false
                    // here, so the recursive call takes the edit branch and shows a title count of
                    // 1.
                    mAdapter.data[i].isSelect = true
                    mSelectedItemNum = 1
                    switchEditMode()
                    return true
                }
            })
            // The 200 ms delay matches the duration of the delete-button slide started below.
            mHandler.postDelayed({ mAdapter.refreshItems() }, 200)
            // Slides the delete button from -height back to 0, reversing the slide made when
            // entering edit mode.
            ObjectAnimator.ofFloat(
                mPlayHistoryDeleteBtn, "translationY",
                -mPlayHistoryDeleteBtn.height.toFloat(), 0f
            )
                .setDuration(200).start()
        } else {
            mEditStatus = true
            mBbkTitlePlayHistory.setCenterText(getString(R.string.select_item))
            mBbkTitlePlayHistory.setLeftButtonText(selectAllStr)
            mBbkTitlePlayHistory.setRightButtonText(cancelStr)
            mBbkTitlePlayHistory.leftButton.setTextColor(resources.getColor(R.color.title_right_text_color))
            mBbkTitlePlayHistory.rightButton.setTextColor(resources.getColor(R.color.title_right_text_color))
            DeviceUtils.enableStyle(mBbkTitlePlayHistory.rightButton)
            DeviceUtils.enableStyle(mBbkTitlePlayHistory.leftButton)
            mBbkTitlePlayHistory.setRightButtonClickListener { cancelSelection() }
            mBbkTitlePlayHistory.setLeftButtonClickListener { selectAll() }

            // Overrides the select-all text and listener set just above when every row is already
            // selected, for example after long-pressing the only record.
            updateTitleForCount(mSelectedItemNum)
            mHandler.postDelayed({ mAdapter.refreshItems() }, 200)
            ObjectAnimator.ofFloat(
                mPlayHistoryDeleteBtn, "translationY",
                0f, -mPlayHistoryDeleteBtn.height.toFloat()
            )
                .setDuration(200).start()
            mAdapter.setOnItemClickListener(object : OnItemClickListener {
                override fun onItemClick(baseQuickAdapter: BaseQuickAdapter<*, *>, view: View, i: Int) {
                    // Flips the tapped row and moves the count by one, for example count 2 with a
                    // selected row tapped gives 1.
                    mAdapter.data[i]
                        .isSelect = !mAdapter.data[i].isSelect
                    if (!mAdapter.data[i].isSelect) {
                        mSelectedItemNum = mSelectedItemNum - 1
                    } else {
                        mSelectedItemNum = mSelectedItemNum + 1
                    }
                    updateTitleForCount(mSelectedItemNum)
                    mAdapter.notifyDataSetChanged()
                }
            })
            // Long-press does nothing in edit mode; returning false leaves the event unconsumed.
            mAdapter.setOnItemLongClickListener(NoOpItemLongClickListener)
        }
        val mLinearLayoutManager =
            mPlayHistoryRecycleView.layoutManager as WrapContentLinearLayoutManager
        // The visible positions are read after the listeners are swapped and handed to the adapter
        // before setEditMode.
        val mFirstPos = mLinearLayoutManager.findFirstVisibleItemPosition()
        val mLastPos = mLinearLayoutManager.findLastVisibleItemPosition()
        mAdapter.setVisibleRange(mFirstPos, mLastPos)
        mAdapter.setEditMode(mEditStatus)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mPlayHistoryDeleteBtn -> {
                deleteSelected()
            }
        }
    }

    fun initViews() {
        mBbkTitlePlayHistory.showLeftButton()
        mBbkTitlePlayHistory.setLeftButtonIcon(BbkTitleView.TITLE_BTN_BACK)
        mBbkTitlePlayHistory.setLeftButtonClickListener { finish() }
        mBbkTitlePlayHistory.setCenterText(mPlayHistoryStr)
        mBbkTitlePlayHistory.setRightButtonText(editStr)
        mBbkTitlePlayHistory.setRightButtonClickListener {
            switchEditMode()
            ExposureTracker.getInstance().reportEditClick("0")
        }
        mBbkTitlePlayHistory.setOnTitleClickListener {
            mPlayHistoryRecycleView.scrollToPosition(0)
        }

        mPlayHistoryDeleteBtn.setOnClickListener(this)
        mPlayHistoryRecycleView.setCheckBoxId(R.id.check_in_playhistory)
        mPlayHistoryRecycleView.adapter = mAdapter
        // Inflated with a null root and added as a list footer.
        mFootOccupyView = LayoutInflater.from(this).inflate(R.layout.foot_occupy_layout, null)
        mAdapter.addFooterView(mFootOccupyView)
        mPlayHistoryRecycleView.layoutManager = WrapContentLinearLayoutManager(this)
        // Drag-checking can both check and uncheck rows, so after applying the view's changed
        // positions the count is rebuilt from every record rather than adjusted, and the view's
        // buffered states are then cleared so they are not applied twice.
        mPlayHistoryRecycleView
            .onMoveCheckListener = (object : PlayHistoryRecycleView.OnMoveCheckListener {
                override fun onCheckedStatesChanged(positions: SparseArray<Boolean>) {
                    if (positions.size() == 0) {
                        return
                    }
                    mAdapter.setCheckedStates(positions)
                    mSelectedItemNum = 0
                    for (date in mAdapter.data) {
                        if (date.isSelect) {
                            mSelectedItemNum++
                        }
                    }
                    updateTitleForCount(mSelectedItemNum)
                    mPlayHistoryRecycleView.clearCheckedStates()
                    mAdapter.notifyDataSetChanged()
                }
            })
        mPlayHistoryRecycleView.addItemDecoration(
            PlayHistoryDividerDecoration(
                this,
                1,
                R.drawable.play_history_divider, R.drawable.play_history_first_divider, 0
            )
        )

        // Initial browse-mode listeners, installed before any mode switch; this tap listener has
        // no isCanDelete check.
        mAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(baseQuickAdapter: BaseQuickAdapter<*, *>, view: View, i: Int) {
                val date = mAdapter.data[i]
                startVideoPlay(date)
            }
        })
        mAdapter.setOnItemLongClickListener(object : OnItemLongClickListener {
            override fun onItemLongClick(baseQuickAdapter: BaseQuickAdapter<*, *>, view: View, i: Int): Boolean {
                mAdapter.data[i].isSelect = true
                mSelectedItemNum = 1
                switchEditMode()
                updateTitleForCount(mSelectedItemNum)
                return true
            }
        })

        // Reports newly exposed records. The end index is clamped to the last record, for example
        // 5 records with itemPosition 3 and position 6 scan rows 3 to 4, and tmp is reported even
        // when every row was already reported.
        ExposureHelper.observe(mPlayHistoryRecycleView, object : ExposureHelper.ExposureListener {
            override fun onExposed(itemPosition: Int, position: Int) {
                val list = mAdapter.data
                if (list?.isNotEmpty() == true) {
                    val tmp = ArrayList<PlayRecordBean>()
                    val pos = Math.min(list.size - 1, position)
                    for (p in itemPosition..pos) {
                        if (mPlayedList.contains(list[p]) == false) {
                            mPlayedList.add(list[p])
                            list[p].seriesName
                            tmp.add(list[p])
                        }
                    }
                    ExposureTracker.getInstance().reportExposure(tmp)
                }
            }
        })

        // First load; the results come back through onPlayRecordsLoaded.
        presenter.loadRecords()
    }

    /**
     * Posts to the UI thread through runOnUiThread, so the presenter may call it from any thread.
     */
    override fun onPlayRecordsLoaded(list: ArrayList<PlayRecordBean>) {
        runOnUiThread {
            // An empty result clears the list, shows the empty text, hides the edit button and
            // blocks browse taps.
            if (list.size == 0) {
                showEmptyState()
                isCanDelete = false
            } else {
                // The first non-empty load uses setNewInstance(list) and later loads use
                // setList(list).
                if(isfirstLoadData) {
                    mAdapter.setNewInstance(list)
                    isfirstLoadData = false
                } else {
                    mAdapter.setList(list)
                }
                isCanDelete = true
                mNoPlayHistoryText.visibility = View.GONE
                mBbkTitlePlayHistory.showRightButton()
            }
        }
    }

    /**
     * Handler() with no Looper binds to the looper of the thread that builds it, which is the
     * thread constructing the activity.
     */
    private class ActivityHandler(activity: PlayHistoryActivity) : Handler() {

        private val activityRef: WeakReference<PlayHistoryActivity> = WeakReference(activity)

        override fun handleMessage(msg: Message) {
            when (msg.what) {
                // Reset the selection and reload the records
                PlayRecordObserver.MSG_RECORDS_CHANGED -> {
                    activityRef.get()?.run {
                        // The count is zeroed because the reloaded records replace those whose
                        // isSelect flags it counted.
                        mSelectedItemNum = 0
                        refreshList()
                    }
                }
            }
        }
    }

    fun refreshList() {
        presenter.loadRecords()
    }

    private fun showEmptyState() {
        // Passing null empties the adapter's data.
        mAdapter.setList(null)
        mNoPlayHistoryText.visibility = View.VISIBLE
        mBbkTitlePlayHistory.hideRightButton()
    }

    /**
     * Sets the left button to select-none when all rows are selected and to select-all otherwise,
     * for example 3 records with count 3 wires deselectAll. The delete button is enabled only for
     * a nonzero count. With no records and count 0 the left button still shows select-none, since
     * 0 equals the size.
     */
    private fun updateTitleForCount(count: Int) {
        if (count == mAdapter.data.size) {
            mBbkTitlePlayHistory.setLeftButtonText(resources.getText(R.string.select_no_one))
            mBbkTitlePlayHistory.setLeftButtonClickListener { deselectAll() }
        } else {
            mBbkTitlePlayHistory.setLeftButtonText(resources.getText(R.string.select_all))
            mBbkTitlePlayHistory.setLeftButtonClickListener { selectAll() }
        }
        if (count != 0) {
            mPlayHistoryDeleteBtn.isEnabled = true
            mPlayHistoryDeleteBtn
                .setTextColor(resources.getColor(R.color.play_history_delete_btn))

            // Formats mSelectedItemNum rather than count; every caller passes mSelectedItemNum, so
            // they agree.
            val tiles = String.format(
                resources.getString(R.string.have_selected_notranslate),
                mSelectedItemNum
            )
            mBbkTitlePlayHistory.setCenterText(tiles)
        } else {
            mPlayHistoryDeleteBtn.isEnabled = false
            mPlayHistoryDeleteBtn
                .setTextColor(resources.getColor(R.color.play_history_delete_btn_index0))
            mBbkTitlePlayHistory.setCenterText(resources.getString(R.string.select_item))
        }
    }

    /**
     * Reached from the edit-mode cancel button and from back while editing, so switchEditMode here
     * always returns to browse mode.
     */
    private fun cancelSelection() {
        for (date in mAdapter.data) {
            date.isSelect = false
        }
        mSelectedItemNum = 0
        mPlayHistoryRecycleView.clearCheckedStates()
        switchEditMode()
    }

    private fun selectAll() {
        mSelectedItemNum = 0
        for (date in mAdapter.data) {
            date.isSelect = true
            mSelectedItemNum++
        }
        updateTitleForCount(mSelectedItemNum)
        mAdapter.notifyDataSetChanged()
    }

    private fun deselectAll() {
        mSelectedItemNum = 0
        for (date in mAdapter.data) {
            date.isSelect = false
        }
        updateTitleForCount(mSelectedItemNum)
        mAdapter.notifyDataSetChanged()
    }

    /**
     * Does nothing when no record is selected. The button is disabled and re-enabled 200 ms later
     * so a quick second tap cannot start another delete.
     */
    private fun deleteSelected() {
        if (mSelectedItemNum == 0) {
            return
        }
        mPlayHistoryDeleteBtn.isEnabled = false
        // Browse taps stay blocked until the next non-empty load sets this back to true.
        isCanDelete = false
        mHandler.postDelayed({
            mPlayHistoryDeleteBtn.isEnabled = true
        }, 200)
        val selectedList = mutableListOf<PlayRecordBean>()
        // The selection is collected before switchEditMode runs, so the rows deleted are the ones
        // marked when the button was tapped.
        for (date in mAdapter.data) {
            if (date.isSelect) {
                selectedList.add(date)
            }
        }
        switchEditMode()
        presenter.deleteRecords(selectedList)
        // The loading indicator is hidden at the start of the next switchEditMode call.
        LoadingHelper.showLoading()

        ExposureTracker.getInstance().reportDelete(selectedList, "0")
    }

    override fun onBackPressed() {
        // While editing, back cancels the selection and leaves edit mode instead of closing the
        // screen.
        if (mEditStatus) {
            cancelSelection()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Installed as the edit-mode long-click listener; it returns false so the long press is not
     * consumed.
     */
    private object NoOpItemLongClickListener : OnItemLongClickListener {
        override fun onItemLongClick(baseQuickAdapter: BaseQuickAdapter<*, *>, view: View, i: Int): Boolean {
            return false
        }
    }

    private fun startVideoPlay(date: PlayRecordBean) {
        // Passes the series, the record's pos as record_pos, and from_play_history and page_from
        // "2" to mark this screen as the source.
        val i = Intent(this, VideoPlayActivity::class.java)
        i.putExtra("seriesId", date.seriesId)
        i.putExtra("seriesName", date.seriesName)
        i.putExtra("record_pos", date.pos)
        i.putExtra("from_play_history", true)
        i.putExtra("page_from", "2")
        startActivity(i)
    }
}
