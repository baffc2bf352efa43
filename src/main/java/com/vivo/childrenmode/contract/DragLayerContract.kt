package com.vivo.childrenmode.contract

/**
 * The desktop's top layer (DragLayer) and the presenter it may be given.
 */
interface DragLayerContract {

    interface DragLayerView {
        fun setPresenter(presenter: BasePresenter?)
    }

    interface IDragLayerPresenter : BasePresenter
}
