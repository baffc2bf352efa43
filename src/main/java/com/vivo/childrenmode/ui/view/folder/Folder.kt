package com.vivo.childrenmode.ui.view.folder

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.PathInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.vivo.childrenmode.R
import com.vivo.childrenmode.bean.FolderInfoBean
import com.vivo.childrenmode.bean.ItemInfoBean
import com.vivo.childrenmode.common.util.DeviceUtils
import com.vivo.childrenmode.contract.BasePresenter
import com.vivo.childrenmode.model.MainModel
import com.vivo.childrenmode.presenter.FolderPresenter
import com.vivo.childrenmode.ui.fragment.ChildDesktopFragment
import com.vivo.childrenmode.ui.view.indicator.AnimIndicator
import com.vivo.childrenmode.util.LogUtil2

/**
 * The open folder: a panel over the blurred desktop with the folder's title, its apps on pages of
 * three by three and a page indicator. It fills the desktop's DragLayer; a touch outside the panel
 * closes it (DragLayer). Opening and closing grow the panel out of its desktop tile and back.
 */
class Folder @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RelativeLayout(context, attrs), FolderInfoBean.FolderListener {

    /** The folder's logic, also the presenter of its pages. */
    val presenter = FolderPresenter()

    /** [presenter] as the desktop's views see it. */
    val folderPresenter: BasePresenter
        get() = presenter

    var folderInfo: FolderInfoBean? = null
        private set

    /** The desktop tile of this folder; the presenter works for both. */
    var folderIcon: FolderIcon? = null
        set(value) {
            field = value
            value?.setFolderBackground(presenter)
        }

    /** The desktop showing the folder, set while it is open. */
    var mFragment: ChildDesktopFragment? = null

    /** Set before a tap opens or closes the folder: the change is then animated. */
    var openByClick = false

    var mRoot: View? = null
        private set
    var mTopLayout: View? = null
        private set
    var mFakeContainer: ImageView? = null
        private set
    var folderPagedView: FolderPagedViewCallback? = null
        private set
    var indicator: AnimIndicator? = null
        private set
    private var titleView: TextView? = null

    /** The tile's size over the panel's: the panel starts and ends at this scale. */
    var scaleXFactor = 1f
        private set
    var scaleYFactor = 1f
        private set

    private var animator: ValueAnimator? = null

    /** True from the start of closing until the panel is off the desktop. */
    private var closing = false

    init {
        LayoutInflater.from(context).inflate(R.layout.user_folder, this, true)
        mRoot = findViewById(R.id.folder_root)
        // The open animation fades the background: this panel gets its own copy.
        mRoot!!.background = mRoot!!.background?.mutate()
        mTopLayout = findViewById(R.id.folder_top_layout)
        titleView = findViewById(R.id.folder_title)
        mFakeContainer = findViewById(R.id.folder_fake_container)
        folderPagedView = findViewById(R.id.folder_paged_view)
        indicator = findViewById(R.id.folder_indicator)
        indicator!!.setFolderIndicator(true)
        presenter.bindFolder(this)
        folderPagedView!!.folder = this
        folderPagedView!!.setPresenter(presenter)
        folderPagedView!!.setIndicator(indicator)
        folderPagedView!!.initPagedView()
        updateRootSize()
    }

    /** Shows [info]: its title and its apps; the folder follows later changes of [info]. */
    fun bindFolderInfo(info: FolderInfoBean) {
        if (folderInfo != info) {
            folderInfo?.removeListener(this)
            folderInfo = info
            info.addListener(this)
        }
        titleView!!.text = info.getTitle()
        folderPagedView!!.bindFolderInfo(info)
    }

    /** Fills the DragLayer; the panel sits in its middle. */
    fun getFolderLayoutParam(): FrameLayout.LayoutParams {
        updateRootSize()
        return FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    /** The panel's bounds in the DragLayer (this view fills it). */
    val childRectRelativeToSelf: Rect
        get() {
            val root = mRoot!!
            return Rect(left + root.left, top + root.top, left + root.right, top + root.bottom)
        }

    /** Blur alpha for the animation's progress: the blur is full from half way on. */
    fun mapProgressOf(percent: Float): Float {
        return Math.max(0f, Math.min(1f, percent * 2))
    }

    private fun updateRootSize() {
        val pagedView = folderPagedView ?: return
        val lp = pagedView.layoutParams
        lp.width = pagedView.getDesiredWidth()
        lp.height = pagedView.getDesiredHeight()
        pagedView.layoutParams = lp
    }

    /** Grows the panel out of [icon] once it is laid out; without a tap it just shows. */
    fun animateOpen(icon: FolderIcon) {
        showBlur(true)
        if (!openByClick) {
            finishAnimation(true)
            return
        }
        openByClick = false
        post { runAnimation(icon, true) }
    }

    /** Shrinks the panel back into [icon] and takes it off the desktop. */
    fun animateClose(icon: FolderIcon?) {
        val parent = parent as? ViewGroup ?: return
        if (closing) {
            return
        }
        closing = true
        if (!openByClick || icon == null || !icon.isAttachedToWindow) {
            openByClick = false
            finishAnimation(false)
            parent.removeView(this)
            return
        }
        openByClick = false
        runAnimation(icon, false)
    }

    private fun runAnimation(icon: FolderIcon, open: Boolean) {
        val fragment = mFragment
        val layer = fragment?.dragLayer
        val root = mRoot!!
        if (fragment == null || layer == null || root.width == 0 || root.height == 0) {
            finishAnimation(open)
            if (!open) (parent as? ViewGroup)?.removeView(this)
            return
        }
        // A running animation stops where it is, without its end step.
        animator?.removeAllListeners()
        animator?.cancel()
        val iconSize = MainModel.getInstance().iconSize
        val iconRect = Rect()
        layer.getRectRelativeToSelf(icon, iconRect)
        // The tile's picture: the folder preview with its background, drawn at icon size.
        mFakeContainer!!.setImageDrawable(icon.folderIconDrawableWithBg)
        val fakeLp = mFakeContainer!!.layoutParams
        fakeLp.width = iconSize
        fakeLp.height = iconSize
        mFakeContainer!!.layoutParams = fakeLp
        mFakeContainer!!.pivotX = 0f
        mFakeContainer!!.pivotY = 0f
        scaleXFactor = iconSize.toFloat() / root.width
        scaleYFactor = iconSize.toFloat() / root.height
        val fromX = iconRect.left + (iconRect.width() - iconSize) / 2
        val fromY = iconRect.top + icon.paddingTop
        val rootLeft = left + root.left
        val rootTop = top + root.top
        val offsetX = fromX + iconSize / 2 - (rootLeft + root.width / 2)
        val offsetY = fromY + iconSize / 2 - (rootTop + root.height / 2)
        val anim = if (open) ValueAnimator.ofFloat(0f, 1f) else ValueAnimator.ofFloat(1f, 0f)
        anim.duration = ANIMATION_DURATION
        anim.addUpdateListener(
            FolderAnimatorListener(anim, this, PathInterpolator(0.25f, 0.1f, 0.25f, 1f), offsetX, offsetY, 1f,
                fromX - left, fromX - rootLeft, fromY - top, fromY - rootTop, layer)
        )
        anim.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                animator = null
                finishAnimation(open)
                if (!open) {
                    (parent as? ViewGroup)?.removeView(this@Folder)
                }
            }
        })
        mFakeContainer!!.visibility = View.VISIBLE
        animator = anim
        anim.start()
    }

    /** The panel's final look: fully shown when open; the blur goes when closed. */
    private fun finishAnimation(open: Boolean) {
        closing = false
        val root = mRoot!!
        root.translationX = 0f
        root.translationY = 0f
        root.scaleX = 1f
        root.scaleY = 1f
        root.alpha = 1f
        root.background?.alpha = 255
        mTopLayout!!.alpha = 1f
        indicator?.alpha = 1f
        mFakeContainer!!.alpha = 0f
        mFakeContainer!!.visibility = View.GONE
        if (!open) {
            showBlur(false)
        }
    }

    private fun showBlur(show: Boolean) {
        val fragment = mFragment ?: return
        val visibility = if (show) View.VISIBLE else View.GONE
        if (DeviceUtils.isBlurHelperSupported()) {
            fragment.blurHelper?.setVisibility(visibility)
            fragment.blurHelper?.setAlphaProgress(if (show) 1f else 0f)
        } else {
            fragment.blurView?.visibility = visibility
            fragment.blurView?.alpha = if (show) 1f else 0f
        }
    }

    override fun onAdd(item: ItemInfoBean, rank: Int) {
        LogUtil2.d(TAG, "onAdd $item at $rank")
        item.container = folderInfo!!.id
        folderPagedView!!.arrangeItems(folderInfo!!.folderAppInfos)
        folderIcon?.invalidate()
    }

    override fun onRemove(item: ItemInfoBean) {
        LogUtil2.d(TAG, "onRemove $item")
        folderPagedView!!.arrangeItems(folderInfo!!.folderAppInfos)
        folderIcon?.invalidate()
    }

    override fun onTitleChanged(title: CharSequence) {
        titleView!!.text = title
        folderIcon?.setTitle(title.toString())
    }

    override fun onItemsChanged(animate: ItemInfoBean?) {
        folderPagedView!!.arrangeItems(folderInfo!!.folderAppInfos)
    }

    companion object {
        private const val TAG = "CM.Folder"
        private const val ANIMATION_DURATION = 350L
    }
}
