/*
 * Shows the outcome of a payment and, unless the launching intent already marks it as failed, asks
 * the presenter to check the result. A single Handler drives two timed loops: a retry loop that
 * repeats the query once a second while the result is negative, and, after success, a countdown
 * that closes the screen. Both loops share the retry and seconds counters held here. Pending
 * messages are dropped in onDestroy so neither loop can touch views after the activity is gone.
 */
package com.vivo.childrenmode.ui.activity

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.TextView
import com.vivo.childrenmode.R
import com.vivo.childrenmode.contract.PurchaseContract
import com.vivo.childrenmode.presenter.PayPresenter
import com.vivo.common.BbkTitleView
import kotlinx.android.synthetic.main.layout_pay_result.*

class PayResultActivity : Activity(), PurchaseContract.PurchaseView {
    // Created in onCreate before updateResultView runs, so the non-null assertions later rely on
    // that order.
    private var presenter: PurchaseContract.PurchasePresenter? = null
    private val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // A countdown tick takes one second off, then either closes the screen or updates the
            // text and schedules the next tick.
            if (msg.what == countdownMsg) {
                remainingSeconds--
                if (remainingSeconds == 0) {
                    // Starting from 5, the ticks show 4, 3, 2 and 1, so the screen closes about
                    // five seconds after success is shown.
                    finish()
                } else {
                    val tvBackClock = findViewById<TextView>(R.id.mPayBackRemind)
                    tvBackClock.text = resources.getString(
                        R.string.seconds_auto_back,
                        remainingSeconds.toString()
                    )
                    var finalCountdownMsg = countdownMsg
                    sendEmptyMessageDelayed(finalCountdownMsg, 1000L)
                }
            } else if (msg.what == retryMsg) {
                // Re-reads the intent extra, which did not say "pay_fail" the first time, so this
                // sends another query to the presenter.
                updateResultView()
            }
        }
    }
    val countdownMsg = 1
    val retryMsg = 2

    var remainingSeconds = 5
    // How many more times the pay result is queried before failure is shown
    private var retryCount = 3
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_pay_result)
        presenter = PayPresenter(this, this)
        initTitleBar()
        updateResultView()
    }

    private fun initTitleBar() {
        mBbkTitleView.showLeftButton()
        mBbkTitleView.setLeftButtonIcon(BbkTitleView.TITLE_BTN_BACK)
        mBbkTitleView.setCenterText(resources.getString(R.string.pay))
        mBbkTitleView.setLeftButtonClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View) {
                    finish()
                }
            })
        mPayBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })
    }

    // Both onCreate and each retry message come through here.
    private fun updateResultView() {
        val payResult = intent.getStringExtra("payResult")
        // A failure reported by the intent is shown at once, without asking the presenter.
        if (payResult == "pay_fail") {
            mLoadingView.visibility = View.GONE
            mResultLayout.visibility = View.VISIBLE
            mPayImg.setBackgroundResource(R.drawable.ic_pay_fail)
            mPayResult.text = resources.getString(R.string.video_order_pay_fail)
            mPayBackRemind.text = resources.getString(R.string.please_back_retry)
        } else {
            presenter!!.queryPayResult()
        }
    }

    // This is the presenter's callback for queryPayResult, and the result it passes picks between
    // starting the countdown and retrying.
    override fun showPayResult(result: Boolean) {
        if (result) {
            mLoadingView.visibility = View.GONE
            mResultLayout.visibility = View.VISIBLE
            mPayImg.setBackgroundResource(R.drawable.ic_pay_success)
            mPayResult.text = resources.getString(R.string.bought)
            mPayBackRemind.text =
                resources.getString(R.string.seconds_auto_back, remainingSeconds.toString())
            // Starts the handler's countdown loop, which keeps rescheduling itself until
            // remainingSeconds reaches zero.
            handler.sendEmptyMessageDelayed(countdownMsg, 1000L)
            PurchaseContract.PurchasePresenter.setPurchaseState(3)
            backToHome()
        } else {
            val previousRetryCount = retryCount
            var newRetryCount = previousRetryCount
            // Failure is shown only once the retries are used up; otherwise the counter is lowered
            // and a retry message is posted.
            if (newRetryCount <= 0) {
                mLoadingView.visibility = View.GONE
                mResultLayout.visibility = View.VISIBLE
                mPayImg.setBackgroundResource(R.drawable.ic_pay_fail)
                mPayResult.text = resources.getString(R.string.video_order_pay_fail)
                mPayBackRemind.text = resources.getString(R.string.please_back_retry)
            } else {
                retryCount = --newRetryCount
                handler.sendEmptyMessageDelayed(retryMsg, 1000L)
            }
        }
    }

    // Refreshes MainActivity's purchased list only if an instance exists, then always tells the
    // presenter about the purchase.
    fun backToHome() {
        if (MainActivity.getInstance() != null) {
            MainActivity.getInstance()!!.refreshPurchasedList()
        }
        presenter!!.notifyPurchased()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Passing null removes every pending countdown and retry message, so no callback runs on a
        // destroyed activity.
        handler.removeCallbacksAndMessages(null)
    }

    // Sets the result layout, icon and title but leaves the reminder text alone; callers that need
    // it, such as onPaymentCancelled, set it themselves.
    override fun showPayState(result: Boolean, show: Boolean) {
        mResultLayout.visibility = if (show) View.VISIBLE else View.GONE
        mPayImg.setBackgroundResource(if (result) R.drawable.ic_pay_success else R.drawable.ic_pay_fail)
        mPayResult.text = resources.getString(if (result) R.string.bought else R.string.video_order_pay_fail)
    }

    override fun onPaymentCancelled() {
        showPayState(false, true)
        mPayBackRemind.text = resources.getString(R.string.please_back_retry)
    }

    override fun showLoadingState(show: Boolean) {
        mLoadingView.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun showCountdown(seconds: Int) {
        mPayBackRemind.text = resources.getString(R.string.seconds_auto_back, seconds.toString())
    }
}
