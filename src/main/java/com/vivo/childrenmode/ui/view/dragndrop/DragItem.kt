package com.vivo.childrenmode.ui.view.dragndrop

import android.view.View
import com.vivo.childrenmode.bean.ItemInfoBean

/**
 * What a drag starts from: the icon [view] the finger holds, the [info] it shows and the [source]
 * that owns it and is told how the drop ended.
 */
class DragItem(
    val view: View,
    val info: ItemInfoBean,
    val source: DragController.DragSource
)
