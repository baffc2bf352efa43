/*
 * Implements a desktop icon as a TextView that draws the item picture and feeds touches to an
 * ItemContract.ItemPresenter, which holds the item logic. The picture is the top compound
 * drawable, sized to MainModel's iconSize. Two lazily created Badges, a remove button and a
 * notification count, are painted over it in onDraw. On ACTION_DOWN the icon arms either a short
 * ReorderTimer, when the desktop fragment is already dragging, or LongPressHelper; either path
 * ends in presenter.onLongPress. The presenter must be set before binding, badge or touch calls,
 * because those dereference it with !!.
 */
package com.vivo.childrenmode.ui.view.icon

import android.content.ComponentName
import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.vivo.childrenmode.ChildrenModeAppLication
import com.vivo.childrenmode.R
import com.vivo.childrenmode.bean.FolderInfoBean
import com.vivo.childrenmode.bean.ItemInfoBean
import com.vivo.childrenmode.common.util.DeviceUtils
import com.vivo.childrenmode.contract.ItemContract
import com.vivo.childrenmode.model.MainModel
import com.vivo.childrenmode.ui.activity.MainActivity
import com.vivo.childrenmode.ui.view.CellLayout
import com.vivo.childrenmode.ui.view.folder.FolderIcon
import com.vivo.childrenmode.ui.view.helper.BitmapDecoder
import com.vivo.childrenmode.ui.view.helper.LongPressHelper
import com.vivo.childrenmode.ui.view.helper.ReorderTimer
import com.vivo.childrenmode.util.LogUtil2

abstract class ItemIcon @JvmOverloads constructor(context: Context,attrs: AttributeSet? = null) :
    TextView(context,attrs), ItemContract.ItemView {

    companion object {
        private const val TAG = "CM.ItemIcon"
        /**
         * Used both as the delay for pressTimer and as the minimum elapsed milliseconds before an
         * ACTION_MOVE can count as a long press while dragging.
         */
        private const val CUSTOM_LONG_PRESS_TIME = 100
        /**
         * These are loaded once, when the companion initializes, and every icon's remove badge
         * receives these same two instances.
         */
        private val removeBtnNormalDrawable = ChildrenModeAppLication.getInstance().
            resources.getDrawable(R.drawable.remove_btn_normal,null)
        private val removeBtnPressedDrawable = ChildrenModeAppLication.getInstance().
            resources.getDrawable(R.drawable.remove_btn_pressed,null)
    }
    protected var mPresenter : ItemContract.ItemPresenter? = null
    /**
     * This holds the last applied pressed state so setIconPressed can skip repeated calls with the
     * same value.
     */
    private var iconPressed = false
    /**
     * The down position and time are recorded on ACTION_DOWN and read only by the ACTION_MOVE
     * check.
     */
    private var touchDownX = 0f
    private var touchDownY = 0f
    private var touchDownTime = 0L

    /**
     * This is created on the first showRemoveBadge call for a non-folder item and stays null for
     * folders.
     */
    var removeBadgeIcon: Badge? = null
        private set

    private var notificationBadge: Badge? = null
    /**
     * The remove badge's drawFrame recomputes this on every frame. Until the badge has drawn once
     * the Rect is empty, so contains() returns false.
     */
    @JvmField
    var removeBtnClickArea = Rect()

    /**
     * LongPressHelper calls this listener. It forwards to the presenter and returns true to
     * consume the long click.
     */
    private val longClickListener = object : View.OnLongClickListener {
        override fun onLongClick(v: View?) : Boolean {
            mPresenter!!.onLongPress()
            return true
        }
    }

    /**
     * init installs this task on pressTimer. Assigning a new object to this var afterwards does
     * not change the task the timer already holds.
     */
    var mOnAlarmListener: ReorderTimer.TimerTask = object : ReorderTimer.TimerTask() {
        override fun onTimeout(timer: ReorderTimer?) {
            mPresenter!!.onLongPress()
        }
    }

    private val longPressHelper : LongPressHelper
    private val pressTimer : ReorderTimer
    private val stateHelper = StateHelper(this)

    /**
     * The helpers are vals, so they must be built here. The timer gets its task before any touch
     * can start it.
     */
    init {
        val metrics = context.resources
        val textSize = metrics.getDimensionPixelSize(R.dimen.app_name_text_size).toFloat()
        setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize)
        longPressHelper = LongPressHelper(this, longClickListener)
        pressTimer = ReorderTimer()
        pressTimer.task  = mOnAlarmListener
    }

    open fun recycle() {
        if (mPresenter != null) {
            mPresenter!!.onRecycle()
        }
    }

    open fun setPresenter(presenter : ItemContract.ItemPresenter?) {
        mPresenter = presenter
    }

    open fun getPresenter() : ItemContract.ItemPresenter? {
        return mPresenter
    }

    /**
     * The item is bound to the presenter before the tag is stored, so mPresenter must already be
     * set when an ItemInfoBean is tagged.
     */
    override fun setTag(key: Int, tag: Any) {
        if(tag is ItemInfoBean) {
            mPresenter!!.bindItemInfo(tag)
        }
        super.setTag(key, tag)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * Badges are drawn after the text and compound drawable so they sit on top. The notification
     * badge is drawn last, over the remove badge.
     */
    public override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        removeBadgeIcon?.draw(canvas)
        notificationBadge?.draw(canvas)
    }

    open fun bindItemInfo(info : ItemInfoBean): Boolean {
        updateIcon(info.iconBitmapDrawable)
        return true
    }

    open fun setIcon(drawable : Drawable?) {
        updateIcon(drawable)
    }

    /**
     * The text size is re-read from the dimen and reapplied on every call, not only in init.
     */
    open fun setTitle(title : String?) {
        val textSize = ChildrenModeAppLication.getInstance().
            resources.getDimensionPixelSize(R.dimen.app_name_text_size).toFloat()
        LogUtil2.d(TAG, textSize.toString())
        setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize)
        setText(title)
    }

    open fun setTitleColor(textColor : Int) {
        setTextColor(textColor)
    }

    /**
     * On each call this repositions the badge and replaces its image with the decoded number.
     * Repeated calls reuse one Badge.
     */
    open fun showNotificationNum(notificationNum : Int) {
        if (notificationBadge == null) {
            // The frame is clipped to the drawable's intrinsic width and the badge height, so any
            // scale above 1 is cut off at the unscaled size.
            notificationBadge = object : Badge(this,false) {
                override fun drawFrame(canvas: Canvas, scale: Float) {
                    val d = iconDrawable()
                    if(d != null) {
                        val sx = scrollX
                        val sy = scrollY
                        val width = d.intrinsicWidth
                        val height = badgeHeight()
                        canvas.save()
                        canvas.translate(offsetX + sx.toFloat(), offsetY + sy.toFloat())
                        val r = Rect(0, 0, width, height)
                        canvas.clipRect(r)
                        d.setBounds(0, 0, (width * scale).toInt(), (height * scale).toInt())
                        d.draw(canvas)
                        canvas.restore()
                    }
                }

            }
        }
        if (notificationBadge != null) {
            notificationBadge?.offsetY = resources.getDimension(R.dimen.app_badge_notification_top).toInt()
            notificationBadge?.size = resources.getDimensionPixelSize(R.dimen.notification_num_view_size)
            // The horizontal shift is skipped only when the presenter's item container equals
            // -100.
            val shiftWidth = if (-100L == getPresenter()!!.itemInfo.container) 0 else {
                resources.getDimension(R.dimen.app_badge_notification_shift).toInt()
            }
            // The offset depends on the digit count. Counts of up to 3 digits become 0, so offset
            // -= perNumWidth * -1 moves the badge right by perNumWidth. For example 12345 has 5
            // digits, which gives offset -= 4 * perNumWidth.
            var offset = resources.getDimension(R.dimen.app_badge_notification_left).toInt() - shiftWidth
            val perNumWidth = resources.getDimension(R.dimen.notification_num_per_num_width).toInt() / 2
            var notiLength = notificationNum.toString().length
            notiLength = when {
                notiLength <= 3 -> {
                    0
                }
                else -> notiLength
            }
            offset -= perNumWidth * (notiLength - 1)
            // In RTL the whole computed offset, including the digit adjustment, is replaced by the
            // remove-icon left dimen.
            if(DeviceUtils.isRtl()){
                offset = resources.getDimension(R.dimen.app_badge_remove_icon_left).toInt()
            }
            LogUtil2.d(TAG,"notificationNum = "+notificationNum+" notiLength = "+notiLength)
            notificationBadge?.offsetX = offset
            // The decoded number image has no pressed variant, so null is passed.
            notificationBadge?.setDrawables(BitmapDecoder.decodeNumber(notificationNum,resources),null)
            notificationBadge?.setVisible(true,false)
        }
    }

    open fun hideNotificationBadge() {
        if (notificationBadge != null) {
            notificationBadge?.setVisible(false,false)
        }
    }

    /**
     * Folder items return early, so they never get a remove badge.
     */
    open fun showRemoveBadge(anim : Boolean) {
        if(getPresenter()!!.itemInfo is FolderInfoBean){
            return
        }
        if (removeBadgeIcon == null) {
            removeBadgeIcon = object : Badge(this,false) {
                override fun drawFrame(canvas: Canvas, scale: Float) {
                    val d = iconDrawable()
                    if (d != null) {
                        val sx = scrollX
                        val sy = scrollY
                        val width = d.intrinsicWidth
                        val height = d.intrinsicHeight
                        // Bounds are a newWidth square centred in the intrinsic box. For width
                        // 100, height 100 and scale 0.8: newWidth is 80, deltaWidth is 10 and
                        // deltaHeight is 10, which gives bounds (10,10,90,90).
                        val newWidth = (width * scale).toInt()
                        val deltaWidth = (width - newWidth) / 2
                        val deltaHeight = (height - newWidth) / 2
                        canvas.save()
                        // Inside a CellLayout the badge follows the icon's left edge in the cell.
                        // For cellWidth 200 and iconSize 120 that is (200-120)/2 = 40, or the
                        // notification left dimen in RTL. Under any other parent the badge's
                        // offsetX is used.
                        val iconOffsetX = when (parent){
                            is CellLayout -> {
                                var cellIconOffsetX = ((parent as CellLayout).cellWidth - MainModel.getInstance().iconSize) / 2
                                if(DeviceUtils.isRtl()){
                                    cellIconOffsetX = this@ItemIcon.resources.getDimension(R.dimen.app_badge_notification_left).toInt()
                                }
                                cellIconOffsetX
                            }
                            else -> offsetX
                        }
                        canvas.translate(iconOffsetX + sx.toFloat(), offsetY + sy.toFloat())
                        val r = Rect(0, 0, width, height)
                        canvas.clipRect(r)
                        var left = deltaWidth
                        var right = deltaWidth + newWidth
                        var top = deltaHeight
                        var bottom = deltaHeight + newWidth
                        d.setBounds(left, top, right, bottom)

                        // The click area is widened by 30px towards the icon
                        if(DeviceUtils.isRtl()){
                            // RTL mirrors the area inside cellSize. For cellSize 200, deltaWidth
                            // 10 and right 90, this gives left 200-90-30 = 80 and right 190. LTR
                            // instead keeps left 10 and widens right to 120, and both give bottom
                            // 10+80+30 = 120.
                            left = MainModel.getInstance().cellSize - right - 30
                            right = MainModel.getInstance().cellSize - deltaWidth
                        } else {
                            right += 30
                        }
                        top = deltaHeight
                        bottom = deltaHeight + newWidth + 30
                        removeBtnClickArea.set(left,top,right,bottom)
                        d.draw(canvas)
                        canvas.restore()
                    }
                }

            }
        }
        // Drawables and offsets are reapplied on every call. The RTL swap mirrors the notification
        // badge, which uses the remove-icon left dimen in RTL.
        if (removeBadgeIcon != null) {
            removeBadgeIcon?.setDrawables(removeBtnNormalDrawable, removeBtnPressedDrawable)
            var iconOffsetX = resources.getDimension(R.dimen.app_badge_remove_icon_left).toInt()
            val iconOffsetY = resources.getDimension(R.dimen.app_badge_remove_icon_top).toInt()
            if(DeviceUtils.isRtl()){
                iconOffsetX = resources.getDimension(R.dimen.app_badge_notification_left).toInt()
            }
            removeBadgeIcon?.offsetX = iconOffsetX
            removeBadgeIcon?.offsetY = iconOffsetY
            if (anim) {
                removeBadgeIcon?.setVisible(true,true)
            } else {
                removeBadgeIcon?.setVisible(true,false)
            }
        }
    }

    /**
     * If the badge was never created this returns without doing anything, so calling it before
     * showRemoveBadge is harmless.
     */
    open fun dismissRemoveBadge(anim: Boolean) {
        if (removeBadgeIcon == null) {
            return
        }
        if (anim) {
            removeBadgeIcon?.setVisible(false,true)
        } else {
            removeBadgeIcon?.setVisible(false,false)
        }
    }

    /**
     * The drawable is forced to an iconSize square before it becomes the top compound drawable, so
     * every icon lays out at the same size whatever the bitmap's size.
     */
    protected fun updateIcon(drawable : Drawable?) {
        drawable?.setBounds(0, 0, MainModel.getInstance().iconSize, MainModel.getInstance().iconSize)
        if(mPresenter!!.itemInfo is FolderInfoBean){
            LogUtil2.d(TAG,"this is a folder  updateIcon")
        }
        setCompoundDrawables(null, drawable, null, null)
    }

    /**
     * The context is cast to MainActivity. With no desktop fragment this returns false, so the
     * view receives no further events of the gesture. Otherwise it always returns true.
     */
    override fun onTouchEvent(event: MotionEvent) : Boolean {
        val desktopFragment = (context as MainActivity).desktopFragment
        if(null == desktopFragment){
            return false
        }
        // While the desktop is dragging, the short custom timer replaces LongPressHelper.
        val customLongPress = desktopFragment.isDragging()
        LogUtil2.d(TAG, "ItemIcon onTouchEvent, customLongPress: $customLongPress")
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                touchDownX = event.x
                touchDownY = event.y
                touchDownTime = System.currentTimeMillis()
                if (customLongPress) {
                    pressTimer.cancel()
                    pressTimer.start(CUSTOM_LONG_PRESS_TIME)
                } else {
                    longPressHelper.start()
                }
                setIconPressed(true)
                // Turning off the TextView's own long-click keeps super.onTouchEvent from firing a
                // second long press alongside the helper or timer.
                isLongClickable = false
            }
            MotionEvent.ACTION_MOVE -> {
                // After 100 ms of dragging, a move within 60 px on each axis triggers the long
                // press at once. From a down at (50,50), a move to (100,105) qualifies, but a move
                // to (50,120) does not because dy is 70.
                if (System.currentTimeMillis() - touchDownTime > CUSTOM_LONG_PRESS_TIME && customLongPress) {
                    val x = event.x
                    val y = event.y
                    val dx = Math.abs(x - touchDownX).toInt()
                    val dy = Math.abs(y - touchDownY).toInt()
                    if (dx <= 60 && dy <= 60) {
                        pressTimer.cancel()
                        mPresenter!!.onLongPress()
                    }
                }
            }
            // UP and CANCEL do the same cleanup: both timers are stopped and the press dimming is
            // undone.
            MotionEvent.ACTION_UP -> {
                pressTimer.cancel()
                longPressHelper.cancel()
                setIconPressed(false)
            }

            MotionEvent.ACTION_CANCEL -> {
                pressTimer.cancel()
                longPressHelper.cancel()
                setIconPressed(false)
            }
        }
        // super still runs so TextView press and click handling proceeds, but its result is
        // ignored.
        super.onTouchEvent(event)
        return true
    }

    /**
     * Pressing dims every non-null compound drawable, and a FolderIcon's folderIconDrawable, to
     * alpha 180; releasing restores 255. The view redraws only if at least one compound drawable
     * exists.
     */
    open fun setIconPressed(pressed: Boolean) {
        if (pressed != iconPressed) {
            iconPressed = pressed
            val compoundDrawables = compoundDrawables
            var drawableChanged = false
            for (drawable in compoundDrawables) {
                if (drawable != null) {
                    if (pressed) {
                        drawable.alpha = 180
                        if (this is FolderIcon) {
                            val folderIconDrawable = this.folderIconDrawable
                            if(null != folderIconDrawable) {
                                folderIconDrawable.alpha = 180
                            }
                        }
                    } else {
                        drawable.alpha = 255
                        if (this is FolderIcon) {
                            val folderIconDrawable = this.folderIconDrawable
                            if(null != folderIconDrawable) {
                                folderIconDrawable.alpha = 255
                            }
                        }
                    }
                    drawableChanged = true
                }
            }
            if (drawableChanged) {
                invalidate()
            }
        }
    }

    /**
     * Drag state is kept in the StateHelper built with this view. These four methods only forward
     * to it.
     */
    open fun setDragOffset(offsetX: Int, offsetY: Int) {
        stateHelper.setDragOffset(offsetX, offsetY)
    }

    open fun setDragging(isDrag: Boolean) {
        stateHelper.setDragging(isDrag)
    }

    open fun cancelDrag() {
        stateHelper.cancelDrag()
    }

    open fun isDragging(): Boolean {
        return stateHelper.isDragging()
    }

    /**
     * These ItemView members forward to the presenter and throw if none is set.
     */
    override fun handleTouch(event: MotionEvent?): Boolean {
        return mPresenter!!.handleTouch(event)
    }

    override val itemType: Int
        get() = mPresenter!!.itemType

    override val componentName: ComponentName
        get() = mPresenter!!.componentName

    override fun onPressed(isPress: Boolean) {
        mPresenter!!.onPressed(isPress)
    }

    override fun onDragChanged(isDrag: Boolean) {
        mPresenter!!.onDragChanged(isDrag)
    }

    /**
     * The base class returns null; subclasses may override it.
     */
    open fun getIconDrawable(): Drawable? {
        return null
    }
}
