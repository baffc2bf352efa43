/*
 * Shows the saved search terms as a wrapping list of chips next to a delete button, and switches
 * between a normal mode, where tapping a chip runs a search, and an edit mode, where chips show a
 * remove icon and the button offers to clear everything. Terms are read from SearchHistoryManager
 * each time the view is attached or made visible, and the view hides itself once none are left.
 * The mode field is shared with the inner adapter, which reads it while binding each chip, so
 * every mode change goes through updateModeViews to restyle the button and rebind the list. The
 * view's context must be a SearchActivity.
 */
package com.vivo.childrenmode.app_common.search

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Rect
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup.MarginLayoutParams
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.android.flexbox.FlexboxLayoutManager
import com.torviria.widget.button.VButton
import com.vivo.childrenmode.app_baselib.util.ColorUtils
import com.vivo.childrenmode.common.util.DeviceUtils
import com.vivo.childrenmode.app_baselib.util.DialogUtils
import com.vivo.childrenmode.app_baselib.util.FontManager
import com.vivo.childrenmode.app_baselib.util.LicenseTextUtils
import com.vivo.childrenmode.common.util.DeviceUtils as ScreenUtils
import com.vivo.childrenmode.common.util.DeviceUtils as ScreenUtils2
import com.vivo.childrenmode.app_baselib.util.TextColorUtils
import com.vivo.childrenmode.app_common.AppCommonUtils
import com.vivo.childrenmode.app_common.R
import h6.g_2
import h6.k_2

/**
 * Search History View
 * 历史记录
 */
class SearchHistoryView @JvmOverloads constructor(mContext: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ConstraintLayout(mContext, attrs, defStyleAttr) {
    private val recyclerView: RecyclerView
    private val adapter: SearchHistoryAdapter = SearchHistoryAdapter(mContext, R.layout.search_history_item)
    /**
     * Receives the chosen term and its position; does nothing until the host assigns a handler.
     */
    var searchLambda: (String, Int) -> Unit = { _, _ -> }
    private val deleteButton: TextView
    /**
     * Starts in NORMAL and is changed only by switchToEditMode and switchToNormalMode, so the
     * views are refreshed whenever it changes.
     */
    private var mode = HistoryMode.NORMAL
    /**
     * Holds the clear-all confirmation dialog from the latest showDeleteDialog call.
     */
    private var dialog: Dialog? =null
    var mContext: Context =mContext

    enum class HistoryMode{
        NORMAL,
        EDIT,
    }

    init {
        LayoutInflater.from(mContext).inflate(R.layout.layout_search_history, this)
        recyclerView=findViewById(R.id.search_history_recycle_view)
        recyclerView.setNestedScrollingEnabled(false)
        deleteButton=findViewById(R.id.delete_btn)
        // The first tap enters edit mode and relabels the button for accessibility; a tap while
        // already editing asks to clear all history instead.
        deleteButton.setOnClickListener{if(mode==HistoryMode.NORMAL){switchToEditMode()
            deleteButton.contentDescription = resources.getString(R.string.delete_all)}else showDeleteDialog()}
        if (!DeviceUtils.isPad()) {
            deleteButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
        } else {
            deleteButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f);
        }

        // Must run after deleteButton is assigned, because it sets that button's icon and
        // description.
        updateDeleteIcon()

        // Phones get an 8dp gap above the list and pads get none; the type check avoids a cast
        // failure when the parent supplies params without margins.
        if (recyclerView.layoutParams is MarginLayoutParams) {
            ((recyclerView.layoutParams as MarginLayoutParams)).topMargin = if (DeviceUtils.isPad()) {
                0
            } else {
                ScreenUtils.dp(8)
            }
        }

        ScreenUtils2.applyScale(findViewById(R.id.history_search))
        ScreenUtils2.applyScale(deleteButton)
    }

    /** 更新删除按钮的图标与说明 */
    private fun updateDeleteIcon() {
        val resources = resources
        val drawable = resources.getDrawable(
            if (DeviceUtils.isPad()) R.drawable.ic_search_history_delete else R.drawable.ic_search_history_delete_phone
        )
        // The icon is 24dp square on pads and 18dp on phones. setBounds is required because
        // setCompoundDrawables, unlike its WithIntrinsicBounds variant, draws with the bounds as
        // given.
        val dpSize: Int = ScreenUtils.dp(if (DeviceUtils.isPad()) 24 else 18)

        drawable.setBounds(Rect(0, 0, dpSize, dpSize))
        deleteButton.setCompoundDrawables(drawable, null, null, null)
        deleteButton.contentDescription = resources.getString(R.string.delete_record)
    }

    inner class SearchHistoryAdapter(private val context: Context, data: Int) :
        g3.a_2<String, BaseViewHolder>(data) {
        /**
         * Edit-mode offset: 8dp on pads, 5dp on phones.
         */
        private val marginPx = ScreenUtils.dp(if (DeviceUtils.isPad()) 8 else 5)

        /**
         * Binds one chip. Margins and icon visibility depend on mode, so the list has to be
         * rebound after each mode change for them to update.
         */
        override fun N(helper: BaseViewHolder, item: String) {
            run {
                // On phones in edit mode, the item's top margin shrinks by marginPx while the
                // chip's own top margin grows by the same amount, so the chip keeps its distance
                // from the row above. For example, with a 12px dimension and a 5px offset, the
                // item gets 7px and the chip 5px, totalling 12px as in normal mode.
                if ((!DeviceUtils.isPad() && (helper.itemView.layoutParams is MarginLayoutParams))) {
                val lp = helper.itemView.layoutParams as MarginLayoutParams
                if (mode == HistoryMode.NORMAL) {
                    lp.topMargin = resources
                        .getDimensionPixelSize(R.dimen.search_history_item_padding)
                } else if (mode == HistoryMode.EDIT) {
                    lp.topMargin = resources
                        .getDimensionPixelSize(R.dimen.search_history_item_padding) - this.marginPx
                }
            }
            }

            // 更新框架边距
            if (DeviceUtils.isPad()) {
                val lp = (helper.getView(R.id.search_history_layout) as FrameLayout).getLayoutParams() as MarginLayoutParams
                lp.topMargin = ScreenUtils.dp(7)
                lp.marginEnd = ScreenUtils.dp(11)
            }

            val tv = helper.getView<VButton>(R.id.search_history_item_textview)
            tv.text = item
            // Chip text is capped at 10 ems on phones and 20 on pads.
            var maxMs = 10
            if (DeviceUtils.isPad()) {
                maxMs = 20
            }
            tv.buttonTextView.setMaxEms(maxMs)
            if (!DeviceUtils.isPad()) {
                if (tv.layoutParams is MarginLayoutParams) {
                    val lp = tv.layoutParams as MarginLayoutParams
                    if (mode == HistoryMode.NORMAL) {
                        lp.topMargin = 0
                        lp.marginEnd = 0
                    } else if (mode == HistoryMode.EDIT) {
                        lp.topMargin = this.marginPx
                        lp.marginEnd = this.marginPx
                    }
                    tv.layoutParams = lp
                }
            }

            tv.buttonTextView.setTextSize(12f)
            TextColorUtils.applyColor(context, tv.buttonTextView, 6)
            // Ignored outside normal mode. The term is read back from SearchHistoryManager at the
            // index where the item first appears in V(), so the two lists must keep the same
            // order.
            tv.setOnClickListener {
                if (mode != HistoryMode.NORMAL) return@setOnClickListener
                searchLambda.invoke(SearchHistoryManager.getHistory().get(adapter.V().indexOf(item)),
                    adapter.V().indexOf(item)
                )
            }
            // A long press on any chip enters edit mode and consumes the event.
            tv.setOnLongClickListener {
                switchToEditMode()
                true
            }
            tv.setFollowColor(false)
            // When LicenseTextUtils is enabled, the chip is filled with the selected colour: at
            // 12% alpha on large screens and unchanged otherwise.
            if (LicenseTextUtils.enabled) {
                val fillColor = if (ScreenUtils2.isLargeScreen()) {
                    ColorUtils.withAlpha(
                        0.12f, LicenseTextUtils.colors().get(LicenseTextUtils.colorIndex())
                    )
                } else {
                    LicenseTextUtils.colors().get(LicenseTextUtils.colorIndex())
                }
                tv.setFillColor(fillColor)
            }

            tv.buttonTextView.setTypeface(FontManager.getTypeface())

            val ivDelete = helper.getView<ImageView>(R.id.search_history_item_delete)
            ivDelete.setImageResource(R.drawable.ic_search_history_delete_item_phone)
            // The remove icon shows only in edit mode.
            ivDelete.visibility =
                if (mode == HistoryMode.NORMAL) View.GONE else View.VISIBLE
            // Acts only in edit mode, and only when SearchHistoryManager finds an equal term. The
            // term is removed from V() at its first index, so with duplicates the earliest copy
            // goes. The whole view hides when nothing is left.
            ivDelete.setOnClickListener {
                if(mode!=HistoryMode.EDIT)return@setOnClickListener
                if (SearchHistoryManager.findHistory(item).equals(item)) {
                    adapter.V().removeAt(adapter.V().indexOf(item))
                    adapter.o(helper.getAdapterPosition())
                    if (adapter.V().isEmpty()) hide()
                }
            }
            ScreenUtils2.applyScale(ivDelete)

            // Screen readers announce the delete label followed by the term.
            ivDelete.contentDescription =resources.getString(R.string.delete)+item
            helper.getView<FrameLayout>(R.id.search_history_layout).contentDescription=item

            e8.a_2.q(helper.getView(R.id.search_history_layout))
        }

        /**
         * Calls super first, then marks the RecyclerView as fixed-size, meaning adapter changes do
         * not resize the RecyclerView itself.
         */
        override fun p(recyclerView: RecyclerView) {
            super.p(recyclerView)
            recyclerView.setHasFixedSize(true)
        }
    }


    /**
     * Clears stored terms, hides the view and empties V(). Returning to normal mode afterwards
     * skips the rebind, because the list is now empty.
     */
    private fun clearHistory() {
        SearchHistoryManager.clear()
        hide()
        adapter.V().clear()
        switchToNormalMode()
    }

    private fun showDeleteDialog() {
        // Returns early when the view is detached or the activity is finishing or destroyed, so no
        // dialog is shown for a window that is going away. The casts throw unless the context is a
        // SearchActivity.
        if (!isAttachedToWindow || (context as SearchActivity).isDestroyed || (context as SearchActivity).isFinishing) return
        // Confirming clears all history; the cancel handler is empty.
        dialog= k_2(context, -3)
            .o(R.string.delete_search_history_dialog)
            .l(R.string.search_history_delete) { dialog, which ->
                clearHistory()
            }.f(R.string.search_history_cancel) { dialog, which ->
            }.s()
        dialog!!.setCanceledOnTouchOutside(false)
        // The dialog is centred on pads and placed at the bottom centre on phones.
        dialog?.window?.attributes?.gravity= if(DeviceUtils.isPad()) Gravity.CENTER else Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
        // Styling depends on which type the builder returned.
        if (dialog is AlertDialog) {
            DialogUtils.applyStyle(
                (dialog as AlertDialog).context, dialog as AlertDialog
            )
        } else if (dialog is g_2) {
            (dialog as g_2).i(false)
            (dialog as g_2).d(DialogInterface.BUTTON_NEGATIVE).setFollowColor(false)
        }
    }

    /**
     * NORMAL shows the icon alone; EDIT adds the all-delete text with 6dp (pad) or 4dp (phone)
     * icon padding. The list is rebound only when it has items, so the chips pick up the new
     * margins and remove-icon visibility.
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun updateModeViews() {
        when (mode) {
            HistoryMode.NORMAL -> {
                deleteButton.text = ""
                deleteButton.compoundDrawablePadding = 0
                deleteButton.contentDescription = resources.getString(R.string.delete_record)
            }

            HistoryMode.EDIT -> {
                deleteButton.text = resources.getString(R.string.all_delete)
                deleteButton.compoundDrawablePadding = ScreenUtils.dp(if (DeviceUtils.isPad()) 6 else 4)
                deleteButton.contentDescription = resources.getString(R.string.delete_all)
            }
        }
        if(!adapter.V().isEmpty()){
            adapter.j()}
    }

    /** 从 NORMAL 切换到 EDIT */
    private fun switchToEditMode() {
        // The early return keeps repeated long presses from rebinding the list.
        if (mode == HistoryMode.EDIT) return
        mode = HistoryMode.EDIT
        updateModeViews()
    }

    /** 从 EDIT 切换到 NORMAL */
    fun switchToNormalMode() {
        // Public so the host can leave edit mode; it does nothing when already in normal mode.
        if (mode == HistoryMode.NORMAL) return
        mode = HistoryMode.NORMAL
        updateModeViews()
    }

    private fun hide() {
        visibility=(View.GONE)
    }

    /**
     * Sets a wrapping flex layout, attaches the adapter and loads the stored terms, hiding the
     * view when there are none. The lambdas passed to B0 and D0 mirror the chip handlers: the
     * first searches with the term at that position in SearchHistoryManager only in normal mode,
     * and the second enters edit mode.
     */
    fun initData(){
        recyclerView.layoutManager= object : FlexboxLayoutManager(mContext) {
            override fun v(): Boolean {
                return true
            }
        }
        recyclerView.setAdapter(adapter)
        if(SearchHistoryManager.getHistory().isEmpty()) {
            hide()
            adapter.V().clear()
        } else {
                adapter.w0(SearchHistoryManager.getHistory())
        }
        adapter.B0 { a, view, position ->
            if(mode!=HistoryMode.NORMAL)return@B0
            searchLambda.invoke(SearchHistoryManager.getHistory().get(position),position)
        }
        adapter.D0 { adapter, view, po ->
            switchToEditMode()
            true
        }
    }

    /**
     * Reloads data on every attach. On pads with stored terms, it also reports the shown history
     * together with the activity's search source.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        initData()
        if(DeviceUtils.isPad()&&!SearchHistoryManager.getHistory().isEmpty())AppCommonUtils.onSearchHistoryShown(
            SearchHistoryManager.getHistory(), (context as SearchActivity).getSearchSource()
        )
    }

    /**
     * Reacts only when this view itself becomes VISIBLE: it resets to normal mode and passes the
     * current stored terms to v0.
     */
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        if(changedView==this&&visibility== View.VISIBLE){
            switchToNormalMode()
            adapter.v0(SearchHistoryManager.getHistory())
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
    }

    /**
     * Lets callers check the mode without access to the private field.
     */
    fun isEditMode():Boolean{
        return mode==HistoryMode.EDIT
    }
}
