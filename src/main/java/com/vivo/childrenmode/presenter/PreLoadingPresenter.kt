package com.vivo.childrenmode.presenter

import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.vivo.childrenmode.contract.PreLoadingContract
import com.vivo.childrenmode.ui.activity.MainActivity
import com.vivo.childrenmode.util.LogUtil2

/**
 * Opens the home screen once the view is shown, and leaves child mode's entry when the child
 * backs out or presses Home first.
 */
class PreLoadingPresenter(private val view: PreLoadingContract.View) : PreLoadingContract.Presenter {
    private val handler = Handler(Looper.getMainLooper())
    private val openHome = Runnable {
        LogUtil2.d(TAG, "open home")
        val intent = Intent(view.getApplicationContext(), MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        view.startActivity(intent)
        view.finish()
    }

    init {
        view.setPresenter(this)
    }

    override fun start() {
        handler.post(openHome)
    }

    override fun onExit() {
        handler.removeCallbacks(openHome)
        view.finish()
    }

    override fun release() {
        handler.removeCallbacks(openHome)
    }

    companion object {
        private const val TAG = "PreLoadingPresenter"
    }
}
