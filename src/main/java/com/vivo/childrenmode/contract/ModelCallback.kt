package com.vivo.childrenmode.contract

/**
 * The desktop model as seen by the presenters, and the presenters the model's views are bound to.
 */
interface ModelCallback {

    /** The desktop model (MainModel): the allowed apps, the screens and the child-mode flags. */
    interface Model : MainContract.ModelCallback

    /** A presenter that binds the desktop's app icons (the home grid's presenter). */
    interface Presenter : BasePresenter
}
