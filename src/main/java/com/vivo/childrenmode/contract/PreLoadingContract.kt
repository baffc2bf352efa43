package com.vivo.childrenmode.contract

import android.content.Context
import android.content.Intent

/**
 * The screen shown while child mode is entered: the presenter prepares the home screen, then
 * opens it through the view.
 */
interface PreLoadingContract {
    interface View {
        fun setPresenter(presenter: Any?)
        fun getApplicationContext(): Context
        fun startActivity(intent: Intent?)
        fun finish()
    }

    interface Presenter {
        fun start()
        fun onExit()
        fun release()
    }
}
