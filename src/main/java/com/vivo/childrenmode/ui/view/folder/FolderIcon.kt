/*
 * Shows a folder on the desktop as an icon with up to three page previews of its apps drawn over
 * it, moves dropped apps into the folder with a shrink animation, and opens the folder when
 * tapped. bindData links the icon to its FolderInfoBean and Folder, sets the base icon and shows
 * the first-page badge. updatePreview and scheduleBadgeRefresh pick which badges to show from the
 * number of visible entries and the desktop state. Each show method rebuilds its PreviewBadge and
 * FolderPreviewDrawable, and onDraw paints whichever badges remain. setFolder must run before
 * bindData, and bindData must run before most other methods, because they dereference folder and
 * folderInfo with !!.
 */
package com.vivo.childrenmode.ui.view.folder

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Handler
import android.util.AttributeSet
import android.view.View
import com.vivo.childrenmode.ChildrenModeAppLication
import com.vivo.childrenmode.R
import com.vivo.childrenmode.bean.FolderInfoBean
import com.vivo.childrenmode.bean.ItemInfoBean
import com.vivo.childrenmode.common.util.DeviceUtils
import com.vivo.childrenmode.common.util.DesktopConfig.State
import com.vivo.childrenmode.model.MainModel
import com.vivo.childrenmode.presenter.FolderPresenter
import com.vivo.childrenmode.presenter.IconPresenter
import com.vivo.childrenmode.ui.fragment.ChildDesktopFragment
import com.vivo.childrenmode.ui.view.helper.BitmapDecoder
import com.vivo.childrenmode.ui.view.dragndrop.DragObject
import com.vivo.childrenmode.ui.view.dragndrop.DragView
import com.vivo.childrenmode.ui.view.icon.ItemIcon
import com.vivo.childrenmode.ui.view.icon.PreviewBadge
import com.vivo.childrenmode.util.LogUtil2

/**
 * Folder icon that is also its own click listener, so onClick opens the folder through
 * enterUserFolder.
 */
class FolderIcon @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ItemIcon(context, attrs), View.OnClickListener {

    private val logTag = "CM.FolderIcon"

    /**
     * Set only by bindData; addItem, bindItemInfo, onDrop and createPreviewDrawable throw if they
     * run before it is set.
     */
    private var folderInfo: FolderInfoBean? = null
    /**
     * Set by setFolder; bindData, updatePreview and animateItemIntoFolder dereference it with !!.
     */
    private var folder: Folder? = null
    /**
     * Replaced by setFolderBackground, which also attaches the new presenter to this icon.
     */
    var mBackground = FolderPresenter()

    /** Preview icon */
    var folderIconDrawable: FolderPreviewDrawable? = null
        private set
    /**
     * Background variant of the preview, bounded to a square of MainModel's iconSize after each
     * show call.
     */
    var folderIconDrawableWithBg: FolderPreviewDrawable? = null
        private set

    private val previewWidth = ChildrenModeAppLication.getInstance().resources.getDimensionPixelSize(R.dimen.preview_icon_width)
    private val previewHeight = ChildrenModeAppLication.getInstance().resources.getDimensionPixelSize(R.dimen.preview_icon_height)
    /**
     * A 3 by 3 grid, so each preview page covers nine entries.
     */
    private val previewColumns = 3
    private val previewRows = 3

    /**
     * Page size used for start indices in createPreviewDrawable and for the thresholds in
     * updatePreview and scheduleBadgeRefresh.
     */
    private val maxPreviewCount = previewColumns * previewRows
    /**
     * 160 only until bindData reads preview_badge_width and preview_badge_height; drawBadge uses
     * these as the full drawable bounds.
     */
    private var badgeWidth = 160
    private var badgeHeight = 160
    /**
     * Inset that the badge clip rectangles start from or add to, depending on badge and layout
     * direction.
     */
    var previewOffset = ChildrenModeAppLication.getInstance().resources.getDimensionPixelSize(R.dimen.preview_badge_offset)
    var mFirstAppLoc = IntArray(2)
    /**
     * Set from outside; when null, enterUserFolder does nothing and animateItemIntoFolder only
     * adds the item's data.
     */
    var mContainer: ChildDesktopFragment? = null

    /**
     * Scratch points written by findOpaqueBounds during its first two scans.
     */
    private val topLeftPoint = IntArray(2)
    private val bottomRightPoint = IntArray(2)
    /**
     * Pixels whose alpha is above 100 (of 255) count as opaque in findOpaqueBounds.
     */
    private val alphaThreshold = 100
    /**
     * The three badges are drawn in field order by onDraw and dropped together by
     * clearPreviewBadges.
     */
    private var firstPreviewBadge: PreviewBadge? = null
    private var currentPreviewBadge: PreviewBadge? = null
    private var lastPreviewBadge: PreviewBadge? = null
    private var childCount = 0
    fun getChildCount(): Int {
        return childCount
    }

    /**
     * Milliseconds, used for the drop animation, the delayed invalidate after it and the non-final
     * badge refresh delay.
     */
    val DROP_IN_ANIMATION_DURATION = 400

    var needUpdatePreview = false

    /**
     * Read to place the current-page preview and to choose badges in updatePreview; it is not
     * changed in this class.
     */
    var mCurrentPage = 0
    var mTotalPage = 0

    /**
     * Requires setFolder first. Badge sizes are read before anything that draws them, and the
     * Folder gets both a back reference and the info before the first-page badge is shown without
     * animation.
     */
    fun bindData(info: FolderInfoBean) {
        LogUtil2.d(logTag, "FolderIcon bindData")
        badgeWidth = context.resources.getDimensionPixelSize(R.dimen.preview_badge_width)
        badgeHeight = context.resources.getDimensionPixelSize(R.dimen.preview_badge_height)
        folderInfo = info
        setTitle(info.getTitle())
        tag = info
        folder!!.folderIcon = this
        folder!!.bindFolderInfo(folderInfo!!)
        LogUtil2.d(logTag, "folderBg still is null, use default")
        // The default folder_icon from application resources is used without a theme.
        val folderIcon = ChildrenModeAppLication.getInstance().resources.getDrawable(R.drawable.folder_icon, null)
        setIcon(folderIcon)
        showPreviewBadgeIcon(true, false)
    }

    fun setFolder(folder: Folder) {
        this.folder = folder
    }

    fun getFolder(): Folder? {
        return folder
    }

    /**
     * Badges are painted after the base icon, so they overlay it; a null badge is skipped.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (firstPreviewBadge != null) {
            firstPreviewBadge?.draw(canvas)
        }
        if (currentPreviewBadge != null) {
            currentPreviewBadge?.draw(canvas)
        }
        if (lastPreviewBadge != null) {
            lastPreviewBadge?.draw(canvas)
        }
    }

    /**
     * Page 0 previews from index 0, page 1 from the current page (nine times mCurrentPage), and
     * page 2 from the last page. Example with 20 visible entries: last is 2, mTotalPage is 3 and
     * the start index is 18. With 18 entries, last is 0, mTotalPage is 2 and the start index
     * equals the count, 18.
     */
    fun createPreviewDrawable(page: Int, hasFolderBg: Boolean): Drawable {
        var lastPage: Int
        when (page) {
            1 -> lastPage = maxPreviewCount * mCurrentPage
            2 -> {
                // Every entry is checked for rank -1 here, as in updatePreview. Page 2 is the
                // only path that updates mTotalPage.
                var count = folderInfo!!.folderAppInfos.size
                for (appInfo in folderInfo!!.folderAppInfos) {
                    if (appInfo.rank == -1) {
                        count--
                    }
                }
                // Remainder of entries on a partly filled final page; 0 means every page is full.
                val last = count % maxPreviewCount
                mTotalPage = count / maxPreviewCount + if (last == 0) 0 else 1
                lastPage = if (last != 0) count - last else count
            }
            else -> lastPage = 0
        }
        // Each call builds a fresh drawable over the same FolderInfoBean; only the start index and
        // the background flag differ by page.
        val drawable = FolderPreviewDrawable(ChildrenModeAppLication.getInstance(), folderInfo, previewColumns, previewRows, previewWidth, previewHeight)
        drawable.setFolderInfo(folderInfo)
        drawable.setStartIndex(lastPage)
        drawable.setShowBackground(hasFolderBg)
        // Overwriting here changes the preview sizes that animateItemIntoFolder reads next.
        folderIconDrawable = drawable
        return drawable
    }

    //state 0:first preview、1：current preview、2：last preview
    fun showPreviewBadgeIcon(show: Boolean, animated: Boolean) {
        // First-page badge. It is shown or hidden by the show flag and offset by the
        // preview_offset dimensions.
        LogUtil2.d(logTag, "showPreviewBadgeIcon show = " + show + " animated = " + animated)
        // A new badge object replaces any previous one each call. offset is badgeWidth times (1 -
        // deltaAlpha): 0 at deltaAlpha 1, and 120 at deltaAlpha 0.25 with a width of 160.
        firstPreviewBadge = object : PreviewBadge(this, false) {
            override fun drawBadge(canvas: Canvas, deltaAlpha: Float) {
                val drawable = getBadgeDrawable() as FolderPreviewDrawable?
                if (null != drawable) {
                    val sX = scrollX
                    val sY = scrollY
                    val offset = (badgeWidth * (1 - deltaAlpha)).toInt()
                    canvas.save()
                    canvas.translate((getOffsetX() + sX - offset.toFloat() * DeviceUtils.IoUtils.getDirectionFactor()).toFloat(), (getOffsetY() + sY).toFloat())
                    val itemRect: Rect
                    // Left-to-right layouts narrow the clip from the left, starting at
                    // previewOffset plus offset; right-to-left layouts narrow it from the right.
                    // Less of the badge stays visible as deltaAlpha falls.
                    if (DeviceUtils.IoUtils.isRtl()) {
                        itemRect = Rect(previewOffset, 0, badgeWidth - offset, badgeHeight)
                    } else
                        itemRect = Rect(previewOffset + offset, 0, badgeWidth, badgeHeight)
                    canvas.clipRect(itemRect)
                    // Bounds stay at the full badge size, so the animation crops the preview
                    // rather than scaling it.
                    val bounds = Rect(0, 0, badgeWidth, badgeHeight)
                    drawable.setBounds(bounds)
                    drawable.draw(canvas)
                    canvas.restore()
                }
            }
        }
        // Both variants are built; the plain one goes on the badge and the background one is kept
        // in folderIconDrawableWithBg.
        val drawable = createPreviewDrawable(0, false)
        folderIconDrawableWithBg = createPreviewDrawable(0, true) as FolderPreviewDrawable
        folderIconDrawableWithBg?.setBounds(0, 0, MainModel.getInstance().iconSize, MainModel.getInstance().iconSize)
        val preview = firstPreviewBadge
        if (preview != null) {
            preview.setBadgeName("FirstPreview")
            preview.setBadgeDrawable(drawable, null)
            preview.setOffsetX(context.resources.getDimensionPixelSize(R.dimen.preview_offset_x))
            preview.setOffsetY(context.resources.getDimensionPixelSize(R.dimen.preview_offset_y))
            preview.setDuration(300)
            preview.show(show, animated)
        }
    }

    //state 0:first preview、1：current preview、2：last preview
    fun showCurrentPreviewBadgeIcon(toLeft: Boolean, animated: Boolean) {
        LogUtil2.d(logTag, "showCurrentPreviewBadgeIcon toLeft = " + toLeft + " animated = " + animated)
        // toLeft is mirrored in right-to-left layouts so the slide direction follows the layout.
        val isLeft = if (DeviceUtils.IoUtils.isRtl()) !toLeft else toLeft
        currentPreviewBadge = object : PreviewBadge(this, false) {
            override fun drawBadge(canvas: Canvas, deltaAlpha: Float) {
                val drawable = getBadgeDrawable() as FolderPreviewDrawable?
                if (null != drawable) {
                    val sX = scrollX
                    val sY = scrollY
                    val offset = (badgeWidth * (1 - deltaAlpha)).toInt()
                    canvas.save()
                    val itemRect: Rect
                    if (isLeft) {
                        // The left slide shifts back by offset plus a fixed 60 px and clips from
                        // offset. The right slide shifts forward by offset plus previewOffset,
                        // with a clip width taken from the wide badge dimension.
                        canvas.translate((getOffsetX() + sX - offset).toFloat() + 60, (getOffsetY() + sY).toFloat())
                        itemRect = Rect(offset, 0, badgeWidth, badgeHeight)
                    } else {
                        canvas.translate((getOffsetX() + sX + offset).toFloat() + previewOffset, (getOffsetY() + sY).toFloat())
                        val w = this@FolderIcon.context.resources.getDimensionPixelSize(R.dimen.preview_badge_width_wide) - offset - previewOffset
                        itemRect = Rect(0, 0, w, badgeHeight)
                    }
                    canvas.clipRect(itemRect)
                    val bounds = Rect(0, 0, badgeWidth, badgeHeight)
                    drawable.setBounds(bounds)
                    drawable.draw(canvas)
                    canvas.restore()
                }
            }
        }

        // Page 1 starts at mCurrentPage times nine, so mCurrentPage must be set before this call.
        val drawable = createPreviewDrawable(1, false)
        folderIconDrawableWithBg = createPreviewDrawable(1, true) as FolderPreviewDrawable
        folderIconDrawableWithBg?.setBounds(0, 0, MainModel.getInstance().iconSize, MainModel.getInstance().iconSize)
        val preview = currentPreviewBadge
        if (preview != null) {
            preview.setBadgeName("CurrentPreview")
            preview.setBadgeDrawable(drawable, null)
            preview.setOffsetX(0)
            preview.setOffsetY(0)
            preview.setDuration(300)
            // Always passes false to show, unlike the other two badges, which pass their show
            // argument.
            preview.show(false, animated)
        }
    }

    //state 0:first preview、1：current preview、2：last preview
    fun showLastPreviewBadgeIcon(show: Boolean, animated: Boolean) {
        // Last-page badge; building it also recomputes mTotalPage through
        // createPreviewDrawable(2).
        LogUtil2.d(logTag, "showLastPreviewBadgeIcon show = " + show + " animated = " + animated)
        lastPreviewBadge = object : PreviewBadge(this, false) {
            override fun drawBadge(canvas: Canvas, deltaAlpha: Float) {
                val drawable = getBadgeDrawable() as FolderPreviewDrawable?
                if (null != drawable) {
                    val sX = scrollX
                    val sY = scrollY
                    val offset = (badgeWidth * (1 - deltaAlpha)).toInt()
                    canvas.save()
                    // Slides by offset times the direction factor. Left-to-right layouts clip the
                    // right side down to badgeWidth minus offset; right-to-left layouts clip the
                    // left side from offset plus previewOffset.
                    canvas.translate(((getOffsetX() + sX).toFloat() + DeviceUtils.IoUtils.getDirectionFactor() * offset).toFloat(), (getOffsetY() + sY).toFloat())
                    val itemRect: Rect
                    if (DeviceUtils.IoUtils.isRtl()) {
                        itemRect = Rect(offset + previewOffset, 0, badgeWidth, badgeHeight)
                    } else
                        itemRect = Rect(0, 0, badgeWidth - offset, badgeHeight)
                    canvas.clipRect(itemRect)
                    drawable.setBounds(0, 0, badgeWidth, badgeHeight)
                    drawable.draw(canvas)
                    canvas.restore()
                }
            }
        }

        val drawable = createPreviewDrawable(2, false)
        folderIconDrawableWithBg = createPreviewDrawable(2, true) as FolderPreviewDrawable
        folderIconDrawableWithBg?.setBounds(0, 0, MainModel.getInstance().iconSize, MainModel.getInstance().iconSize)
        val preview = lastPreviewBadge
        if (preview != null) {
            preview.setBadgeName("LastPreview")
            preview.setBadgeDrawable(drawable, null)
            preview.setOffsetX(context.resources.getDimensionPixelSize(R.dimen.preview_offset_x))
            preview.setOffsetY(0)
            preview.setDuration(300)
            preview.show(show, animated)
        }
    }

    /**
     * Icon changes go through ItemIcon.updateIcon.
     */
    override fun setIcon(icon: Drawable?) {
        updateIcon(icon)
    }

    /**
     * Counts entries whose rank is not -1, clears every badge, then rebuilds only those the
     * transition needs. Under nine entries, the first badge is always shown statically. From nine
     * up, WORKSPACE after DRAG swaps last for first with animation, and DRAG after WORKSPACE does
     * the reverse. A state pair not listed below leaves no badge at all.
     */
    fun updatePreview(state: State, oldState: State?) {
        val folderInfo = folder!!.folderInfo!!
        var size = folderInfo.folderAppInfos.size
        val len = folderInfo.folderAppInfos.size
        for (i in 0 until len) {
            if (folderInfo.folderAppInfos[i].rank == -1) {
                size--
            }
        }
        LogUtil2.d(logTag, "updatePreview state=" + state + " oldState=" + oldState + " size=" + size + " mCurrentPage=" +
                mCurrentPage + " mTotalPage=" + mTotalPage)

        val maxPreviewCount = previewColumns * previewRows

        // Clearing first keeps badges from the previous state from being drawn next to the new
        // ones.
        clearPreviewBadges()
        if (size < maxPreviewCount) {
            showPreviewBadgeIcon(true, false)
        } else {
            if (state == State.WORKSPACE) {
                if (oldState == State.DRAG) {
                    showLastPreviewBadgeIcon(false, true)
                    showPreviewBadgeIcon(true, true)
                } else if (oldState == State.USER_FOLDER || oldState == State.USER_FOLDER_DRAG) {
                    // Exactly nine entries fit on one page, so there is no other page to animate
                    // from.
                    if (size == maxPreviewCount) {
                        showPreviewBadgeIcon(true, false)
                    } else {
                        if (mCurrentPage != 0) {
                            showCurrentPreviewBadgeIcon(false, true)
                            showPreviewBadgeIcon(true, true)
                        } else {
                            showPreviewBadgeIcon(true, false)
                        }
                    }
                }
            } else if (state == State.DRAG) {
                if (oldState == State.WORKSPACE) {
                    showPreviewBadgeIcon(false, true)
                    showLastPreviewBadgeIcon(true, true)
                } else if (oldState == State.USER_FOLDER_DRAG) {
                    // With full pages, both the current and last badges animate. With a partial
                    // last page, the current badge animates only when it is not already on the
                    // last page. Example: 20 entries give mTotalPage 3, so page 2 just shows the
                    // last badge statically.
                    if (size % maxPreviewCount == 0) {
                        showCurrentPreviewBadgeIcon(true, true)
                        showLastPreviewBadgeIcon(true, true)
                    } else {
                        if (mCurrentPage != mTotalPage - 1) {
                            showCurrentPreviewBadgeIcon(true, true)
                            showLastPreviewBadgeIcon(true, true)
                        } else {
                            showLastPreviewBadgeIcon(true, false)
                        }
                    }
                }
            }
        }
    }

    /**
     * Drops the references only; the badges disappear at the next onDraw, since this does not
     * invalidate.
     */
    fun clearPreviewBadges() {
        firstPreviewBadge = null
        currentPreviewBadge = null
        lastPreviewBadge = null
    }

    /**
     * A folder bean rebinds everything. An app already in the folder resets the base icon to the
     * first-page preview, and any other item changes nothing. Returns true in every case.
     */
    override fun bindItemInfo(item: ItemInfoBean): Boolean {
        if (item is FolderInfoBean) {
            val fi = item
            bindData(fi)
        } else if (folderInfo!!.folderAppInfos.contains(item)) {
            setIcon(createPreviewDrawable(0, false))
        }
        return true
    }

    fun setFolderBackground(bg: FolderPresenter) {
        mBackground = bg
        mBackground.attach(this)
    }

    /**
     * Delegates to FolderInfoBean.add, with needUpdateDB passed through.
     */
    fun addItem(item: ItemInfoBean?, needUpdateDB: Boolean): Boolean {
        return folderInfo!!.add(item, needUpdateDB)
    }

    /**
     * Adds the data first, animates toward preview cell 1, then redraws the first-page badge at
     * once; itemView is not used.
     */
    fun addDroppedItem(item: ItemInfoBean?, itemView: View?, animateItem: ItemInfoBean?, animateView: DragView?,
                       finalRect: Rect?, scaleRelativeToDragLayer: Float, postAnimationRunnable: Runnable?) {
        addItem(item, true)
        animateItemIntoFolder(animateItem, animateView, finalRect, scaleRelativeToDragLayer, 1, postAnimationRunnable)
        showPreviewBadgeIcon(true, false)
    }

    /**
     * Targets the cell after the current contents and refreshes the badges after the drop
     * animation's 400 ms.
     */
    fun onDrop(d: DragObject) {
        val item = d.getDragInfo()
        val itemView = d.getDragView()
        animateItemIntoFolder(item, itemView, null, 1.0f, folderInfo!!.mContents.size, d.getPostAnimationRunnable())
        scheduleBadgeRefresh(false)
    }

    /**
     * Nine or more visible entries bring in the last-page badge: at exactly nine, first is hidden
     * and last shown, both animated; above nine, last is shown statically. The Handler is tied to
     * the calling thread's Looper.
     */
    private fun scheduleBadgeRefresh(finishDrop: Boolean) {
        // The size is taken now, when the refresh is scheduled. Hidden entries with rank -1 are
        // not included in this count.
        val size = folder!!.folderInfo!!.folderAppInfos.count { it.rank != -1 }
        val count = maxPreviewCount
        val handler = Handler()
        handler.postDelayed({
            if (size < count) {
                showPreviewBadgeIcon(true, false)
            } else if (size == count) {
                showPreviewBadgeIcon(false, true)
                showLastPreviewBadgeIcon(true, true)
            } else {
                showLastPreviewBadgeIcon(true, false)
            }
        }, if (finishDrop) 0 else DROP_IN_ANIMATION_DURATION.toLong())
    }

    /**
     * Computes start and end rectangles in drag layer coordinates, adds or restores the item in
     * the folder, then shrinks and moves the drag view into its grid cell of the preview.
     */
    private fun animateItemIntoFolder(instanceFormData: ItemInfoBean?, inititalView: DragView?, inititalRect: Rect?,
                                      inititalScaleRelativeToDragLayer: Float, destCellNumber: Int, postAnimationRunnableInter: Runnable?) {
        // Without a view, data or container there is nothing to animate, so the item is only
        // added if it is not already there.
        if (inititalView == null || instanceFormData == null || mContainer == null) {
            if (!folderInfo!!.folderAppInfos.contains(instanceFormData)) {
                addItem(instanceFormData, true)
            }
            return
        }
        //初始化大小、位置信息
        val dragLayer = mContainer!!.dragLayer
        inititalView.pivotX = 0f
        inititalView.pivotY = 0f
        val from = Rect()
        // With fewer than two entries the animation starts from the dragged view itself, otherwise
        // from this icon; both are offset by minus half of app_badge_remove_icon_left.
        if (folderInfo!!.folderAppInfos.size < 2) {
            dragLayer!!.getRectRelativeToSelf(inititalView, from)
        } else {
            dragLayer!!.getRectRelativeToSelf(this, from)
        }
        val padding = (-resources.getDimension(R.dimen.app_badge_remove_icon_left).toInt()) / 2
        from.offset(padding, padding)
        val to = inititalRect ?: Rect()
        var scaleRelativeToDragLayer = inititalScaleRelativeToDragLayer
        // Without a final rectangle, the target is this icon's rectangle in the drag layer. The
        // icon's scale is forced to 1 around mapToAncestor and restored after it.
        if (inititalRect == null) {
            val animateChildInitialScale = 1.0f
            val childWidth = measuredWidth
            val childHeight = measuredHeight
            val oldScaleX = scaleX
            val oldScaleY = scaleY
            scaleX = animateChildInitialScale
            scaleY = animateChildInitialScale
            val loc = IntArray(2)
            scaleRelativeToDragLayer = dragLayer.mapToAncestor(this, loc)
            to.set(loc[0], loc[1], (loc[0] + childWidth * scaleRelativeToDragLayer).toInt(), (loc[1] + childHeight * scaleRelativeToDragLayer).toInt())
            scaleX = oldScaleX
            scaleY = oldScaleY
        }

        // If the app is already in the folder, restore its hidden entry instead of adding it again
        var hasExitFolder = false
        // Matching is by packageName. A hidden entry (rank -1) gets rank mContents.size, and a new
        // item view is appended and rebound instead of a duplicate being added.
        for (itemInfoBean in folder!!.folderInfo!!.folderAppInfos) {
            if (itemInfoBean.packageName == instanceFormData.packageName) {
                hasExitFolder = true
                if (itemInfoBean.rank == -1) {
                    itemInfoBean.rank = folder!!.folderInfo!!.mContents.size
                    val listCell = folder!!.folderPagedView!!.getPresenter().createItemView(itemInfoBean)
                    val lists = folder!!.presenter.getItemViews()!!
                    lists.add(lists.size, listCell)
                    folder!!.folderPagedView!!.getPresenter().bindItemViews(lists, lists.size, true)
                }
                break
            }
        }
        if (!hasExitFolder) {
            addItem(instanceFormData, true)
        }

        val w = inititalView.width
        val drawable = folderIconDrawable
        val aW = drawable!!.getPreviewIconWidth()
        LogUtil2.d(logTag, " onDrop animateView width :" + w +
                " mPreviewIcon width: " + aW +
                " scaleRelativeToDragLayer: " + scaleRelativeToDragLayer)
        // The item is already added by this point; only the animation is skipped when any width or
        // the scale is zero.
        if (w == 0 || aW == 0 || scaleRelativeToDragLayer == 0f) {
            return
        }

        // Example: preview icon width 40 and drag view width 160 at scale 1 give a scale of 0.25.
        val sX = inititalView.width * scaleRelativeToDragLayer
        //sX 拖拽item缩放到最终文件图标的缩放
        var scale = drawable!!.getPreviewIconWidth() / sX
        LogUtil2.d(logTag, " onDrop scale :" + scale)
        // Centers the target inside the cell horizontally and inside the icon vertically, scaled
        // to drag layer units.
        val offsetX = ((MainModel.getInstance().cellSize - drawable!!.getContentWidth()) / 2 * scaleRelativeToDragLayer).toInt()
        val offsetY = ((MainModel.getInstance().iconSize - drawable!!.getContentHeight()) / 2 * scaleRelativeToDragLayer).toInt()
        to.offset(offsetX, offsetY)

        // Move the target to the destination cell of the preview grid
        var cellXT = destCellNumber % previewColumns
        if (DeviceUtils.IoUtils.isRtl()) {
            cellXT = previewColumns - 1 - cellXT
        }
        val cellYT = destCellNumber % (MainModel.getInstance().folderCellLayoutCellX * MainModel.getInstance().folderCellLayoutCellY) / MainModel.getInstance().folderCellLayoutCellX
        // Each row step is one pixel short of the preview icon height.
        to.offset((cellXT * drawable!!.getPreviewIconWidth() * scaleRelativeToDragLayer).toInt(),
                ((cellYT * drawable!!.getPreviewIconHeight() - cellYT) * scaleRelativeToDragLayer).toInt())


        // Finally, animate the view to the correct size
        scale *= scaleRelativeToDragLayer
        val duration = DROP_IN_ANIMATION_DURATION
        val finalScale = scale
        val postAnimationRunnable = postAnimationRunnableInter

        //开始拖拽item归位到文件图标的动画
        dragLayer.startDragAnimation(inititalView, ValueAnimator.AnimatorUpdateListener { anim ->
            val value = anim.getAnimatedValue() as Float
            val r = from.left + Math.round((to.left - from.left) * value)
            val t = from.top + Math.round((to.top - from.top) * value)
            val finalItemScale = finalScale * value + 1 - value
            val scale = finalItemScale * inititalView.width
            // Refresh the preview badges once the item is within 4dp of the preview icon size
            if (scale <= this@FolderIcon.folderIconDrawable!!.getPreviewIconWidth() + DeviceUtils.IoUtils.dp2px(ChildrenModeAppLication.getInstance(), 4f)) {
                // Every frame that passes the test posts another zero-delay refresh.
                scheduleBadgeRefresh(true)
            }
            // Once the view is no larger than the preview icon, the drag view is cancelled and the
            // drag ended, and no further transforms are applied.
            if (inititalView.width * finalItemScale <= this@FolderIcon.folderIconDrawable!!.getPreviewIconWidth()) {
                inititalView.cancel()
                dragLayer.endDrag()
                return@AnimatorUpdateListener
            }
            inititalView.scaleX = finalItemScale
            inititalView.scaleY = finalItemScale
            inititalView.translationX = r.toFloat()
            inititalView.translationY = t.toFloat()
        }, duration, null, postAnimationRunnable, 0, null)
        // Redraws once the animation time has passed, so the refreshed badges appear.
        postDelayed({ invalidate() }, duration.toLong())
    }

    //获取实际非透明的图标大小、位置
    fun getIconBitmapRect(): Rect {
        // The last non-null compound drawable is the one measured; with none, the empty Rect comes
        // back.
        val itemRect = Rect()
        var mIconBitmap: Bitmap? = null
        for (drawable in compoundDrawables) {
            if (drawable != null) {
                mIconBitmap = BitmapDecoder.drawableToBitmap(drawable)
            }
        }
        if (mIconBitmap != null) {
            findOpaqueBounds(mIconBitmap, itemRect)
        } else {
            LogUtil2.d(logTag, "FolderIcon getIconBitmapRect bitmap is null")
        }
        return itemRect
    }

    /**
     * Four scans, each stopping at the first pixel above the alpha threshold: rows from the top,
     * columns from the left, columns from the right, rows from the bottom. right and bottom are
     * the indices of the last opaque column and row. Example: opaque pixels in columns 2 to 7 and
     * rows 3 to 8 give Rect(2, 3, 7, 8). A fully transparent bitmap yields (0, 0, width, height).
     */
    fun findOpaqueBounds(sourceBitmap: Bitmap, destRect: Rect) {
        val pixels = IntArray(sourceBitmap.width * sourceBitmap.height)
        // Pixels are row-major, so (x, y) is at index y times width plus x.
        sourceBitmap.getPixels(pixels, 0, sourceBitmap.width, 0, 0, sourceBitmap.width, sourceBitmap.height)
        val mSourceWidth = sourceBitmap.width
        val mSourceHeight = sourceBitmap.height
        var top = 0
        var left = 0
        var right = mSourceWidth
        var bottom = mSourceHeight
        var findPixel = false
        for (y in 0..mSourceHeight - 1) {
            if (findPixel) {
                break
            }
            for (x in 0..mSourceWidth - 1) {
                if (findPixel) {
                    break
                }
                val alpha = Color.alpha(pixels[y * mSourceWidth + x])
                if (alpha > alphaThreshold) {
                    topLeftPoint[0] = x
                    topLeftPoint[1] = y
                    findPixel = true
                    top = y
                    break
                }
            }
        }

        findPixel = false
        for (x in 0..mSourceWidth - 1) {
            if (findPixel) {
                break
            }
            for (y in 0..mSourceHeight - 1) {
                if (findPixel) {
                    break
                }
                val alpha = Color.alpha(pixels[y * mSourceWidth + x])
                if (alpha > alphaThreshold) {
                    bottomRightPoint[0] = x
                    bottomRightPoint[1] = y
                    findPixel = true
                    left = x
                    break
                }
            }
        }

        findPixel = false
        var x = mSourceWidth - 1
        while (x >= 0) {
            if (findPixel) {
                break
            }
            for (y in 0..mSourceHeight - 1) {
                if (findPixel) {
                    break
                }
                val alpha = Color.alpha(pixels[y * mSourceWidth + x])
                if (alpha > alphaThreshold) {
                    findPixel = true
                    right = x
                    break
                }
            }
            x--
        }

        findPixel = false
        var y = mSourceHeight - 1
        while (y >= 0) {
            if (findPixel) {
                break
            }
            for (x in 0..mSourceWidth - 1) {
                if (findPixel) {
                    break
                }
                val alpha = Color.alpha(pixels[y * mSourceWidth + x])
                if (alpha > alphaThreshold) {
                    findPixel = true
                    bottom = y
                    break
                }
            }
            y--
        }

        destRect.set(left, top, right, bottom)
    }

    /**
     * DRAG becomes USER_FOLDER_DRAG and WORKSPACE becomes USER_FOLDER, with the presenter updated.
     * Any other state is passed to changeState unchanged, without a presenter update.
     */
    fun enterUserFolder() {
        if (mContainer == null) {
            return
        }
        var state = mContainer!!.currentState
        when (state) {
            State.DRAG -> {
                state = State.USER_FOLDER_DRAG
                (getPresenter() as IconPresenter).updateState(state)
            }
            State.WORKSPACE -> {
                state = State.USER_FOLDER
                (getPresenter() as IconPresenter).updateState(state)
            }
            else -> {
            }
        }
        mContainer!!.changeState(state, folder)
    }

    /**
     * openByClick is set before the state change, so the Folder can tell a tap from a drag-driven
     * open.
     */
    override fun onClick(v: View?) {
        LogUtil2.d(logTag, "onClick folder " + folderInfo!!.appName)
        folder!!.openByClick = true
        enterUserFolder()
    }
}
