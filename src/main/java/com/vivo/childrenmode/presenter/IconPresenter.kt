package com.vivo.childrenmode.presenter

import android.content.ComponentName
import android.view.MotionEvent
import com.vivo.childrenmode.bean.AppInfoBean
import com.vivo.childrenmode.bean.FolderInfoBean
import com.vivo.childrenmode.bean.ItemInfoBean
import com.vivo.childrenmode.common.util.DesktopConfig
import com.vivo.childrenmode.contract.ItemContract
import com.vivo.childrenmode.manager.RequestDispatcher
import com.vivo.childrenmode.ui.activity.MainActivity
import com.vivo.childrenmode.ui.view.Workspace
import com.vivo.childrenmode.ui.view.dragndrop.DragController
import com.vivo.childrenmode.ui.view.dragndrop.DragItem
import com.vivo.childrenmode.ui.view.folder.FolderIcon
import com.vivo.childrenmode.ui.view.folder.FolderPagedViewCallback
import com.vivo.childrenmode.ui.view.icon.ItemIcon
import com.vivo.childrenmode.ui.view.responsibilitychain.request.AppRemoveRequest
import com.vivo.childrenmode.ui.view.responsibilitychain.request.Request
import com.vivo.childrenmode.util.LogUtil2

/**
 * Acts for one desktop icon (app or folder): binds its item, opens the app on a tap, starts a
 * drag on a long press, shows the remove badge in drag mode and takes the item off the desktop
 * when that badge is tapped. Creating it sets it on the view.
 */
class IconPresenter(private val view: ItemIcon) : ItemContract.ItemPresenter {

    companion object {
        private const val TAG = "CM.IconPresenter"
        private const val REQUEST_APP_REMOVE = 16
    }

    private var info: ItemInfoBean? = null

    init {
        view.setPresenter(this)
    }

    /** Throws before [bindItemInfo]. */
    override val itemInfo: ItemInfoBean
        get() = info!!

    override val itemType: Int
        get() = itemInfo.type

    override val componentName: ComponentName
        get() = ComponentName(itemInfo.packageName, itemInfo.className ?: "")

    override fun bindItemInfo(info: ItemInfoBean) {
        this.info = info
        info.itemInfoPresenterCallback = this
        view.setTitle(info.appName)
        view.bindItemInfo(info)
    }

    /** A bound icon takes its touches. */
    override fun handleTouch(event: MotionEvent?): Boolean {
        return info != null
    }

    /** Opens the app through the desktop's presenter; a folder opens instead. */
    override fun onClick() {
        val item = info ?: return
        when (item) {
            is FolderInfoBean -> (view as? FolderIcon)?.enterUserFolder()
            is AppInfoBean -> {
                val desktop = (view.context as MainActivity).desktopFragment
                if (desktop == null) {
                    LogUtil2.d(TAG, "onClick without desktop: " + item.packageName)
                    return
                }
                desktop.getPresenter()?.openApp(item.packageName)
            }
        }
    }

    /**
     * Enters drag mode and drags the icon. Its page's owner (the workspace's or the folder's
     * presenter) is the drag source.
     */
    override fun onLongPress() {
        val item = info ?: return
        val desktop = (view.context as MainActivity).desktopFragment ?: return
        val pager = view.parent?.parent
        val source = when (pager) {
            is Workspace -> pager.getPresenter()
            is FolderPagedViewCallback -> pager.getPresenter()
            else -> null
        } as? DragController.DragSource
        if (source == null) {
            LogUtil2.d(TAG, "onLongPress: icon is on no page " + item.appName)
            return
        }
        desktop.startDrag()
        DragController.getInstance().startDrag(DragItem(view, item, source))
    }

    /** Asks the desktop to take this app off its pages and folders. */
    override fun onRemove() {
        val item = info ?: return
        LogUtil2.d(TAG, "onRemove " + item.packageName)
        val request = AppRemoveRequest(REQUEST_APP_REMOVE, Request.Module.ALL)
        request.setApps(arrayListOf(item))
        RequestDispatcher.getInstance().dispatch(request)
    }

    override fun onPressed(isPress: Boolean) {
        view.setIconPressed(isPress)
    }

    /** In drag mode an app shows its remove badge (folders have none). */
    override fun onDragChanged(isDrag: Boolean) {
        view.setDragging(isDrag)
        if (isDrag && info is AppInfoBean) {
            view.showRemoveBadge(true)
        } else {
            view.dismissRemoveBadge(true)
        }
    }

    /** The desktop's state changed (a folder icon is told when its folder opens): drag or not. */
    fun updateState(state: DesktopConfig.State) {
        view.setDragging(state == DesktopConfig.State.DRAG || state == DesktopConfig.State.USER_FOLDER_DRAG)
    }

    override fun onRecycle() {
        val item = info ?: return
        if (item.itemInfoPresenterCallback === this) {
            item.itemInfoPresenterCallback = null
        }
    }
}
