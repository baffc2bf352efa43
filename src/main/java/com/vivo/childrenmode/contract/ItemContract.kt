package com.vivo.childrenmode.contract

import android.content.ComponentName
import android.view.MotionEvent
import com.vivo.childrenmode.bean.ItemInfoBean
import com.vivo.childrenmode.ui.view.dragndrop.DraggableView

/**
 * One desktop item (an app icon or a folder icon) and the presenter that acts for it.
 */
interface ItemContract {

    interface ItemView : DraggableView {
        val itemType: Int
        val componentName: ComponentName

        /** @return whether the item takes the touch */
        fun handleTouch(event: MotionEvent?): Boolean

        fun onPressed(isPress: Boolean)
    }

    interface ItemPresenter : BasePresenter {
        /** The bound item; set by [bindItemInfo]. */
        val itemInfo: ItemInfoBean
        val itemType: Int
        val componentName: ComponentName

        fun bindItemInfo(info: ItemInfoBean)

        fun handleTouch(event: MotionEvent?): Boolean

        /** A tap: opens the app. */
        fun onClick()

        /** A long press: starts dragging the item. */
        fun onLongPress()

        /** The remove badge was tapped during a drag: takes the item off the desktop. */
        fun onRemove()

        fun onPressed(isPress: Boolean)

        fun onDragChanged(isDrag: Boolean)

        /** The view is given up; the item forgets this presenter. */
        fun onRecycle()
    }
}
