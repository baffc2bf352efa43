package com.vivo.childrenmode.common.verify

import android.app.Activity
import android.content.Context
import android.os.CountDownTimer
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.vivo.childrenmode.R
import com.vivo.childrenmode.contract.BasePresenter
import com.vivo.childrenmode.contract.VerifyLockScreenPwdContract.VerifyPresenter

/**
 * One way of entering the parent's credential (the style numbers are the phone's: 1 pattern,
 * 2 mixed, 3 PIN, 6 text; 4 fingerprint and 5 face). A style builds its view, hands what was
 * entered to the presenter, and shows the wrong attempts and the lock-out, during which it takes
 * no input.
 */
abstract class AppConfig(protected val mStyle: Int) {
    protected var presenter: VerifyPresenter? = null
    protected lateinit var mContext: Context
    protected var titleView: TextView? = null
    private var wrongConfirmNum = 0
    private var lockoutTimer: CountDownTimer? = null

    protected abstract val layoutId: Int

    open fun attach(presenter: VerifyPresenter?, style: Int) {
        this.presenter = presenter
    }

    fun bindPresenter(presenter: BasePresenter?, style: Int) = attach(presenter as VerifyPresenter?, style)

    /** [type] 1 is the parent check's own screen, which offers Cancel; other types sit in another screen. */
    fun createView(context: Context, type: Int): View {
        mContext = context
        val view = LayoutInflater.from(context).inflate(layoutId, null)
        titleView = view.findViewById(R.id.verify_title)
        view.findViewById<View>(R.id.verify_cancel)?.let {
            it.visibility = if (type == 1) View.VISIBLE else View.GONE
            it.setOnClickListener { (context as Activity).onBackPressed() }
        }
        onViewCreated(view)
        applyStyle(mStyle, false)
        return view
    }

    protected abstract fun onViewCreated(view: View)

    /** Shows the prompt of [style], or the wrong entry when [wrong]; during a lock-out its countdown. */
    open fun applyStyle(style: Int, wrong: Boolean) {
        val deadline = presenter?.getLockoutDeadline() ?: 0
        if (deadline > 0) {
            lockOut(deadline)
        } else {
            titleView?.text = if (wrong) mContext.getString(R.string.verify_wrong, wrongConfirmNum)
            else mContext.getString(promptOf(style))
        }
    }

    open fun showWrongAttempt(failCount: Int) {
        wrongConfirmNum = failCount
        clearInput()
        applyStyle(mStyle, true)
    }

    protected fun submit(credential: String) {
        presenter?.verify(credential, mStyle)
    }

    protected abstract fun clearInput()

    protected abstract fun setInputEnabled(enabled: Boolean)

    private fun lockOut(deadline: Long) {
        setInputEnabled(false)
        lockoutTimer?.cancel()
        lockoutTimer = object : CountDownTimer(deadline - SystemClock.elapsedRealtime(), 1000) {
            override fun onTick(millisUntilFinished: Long) {
                titleView?.text = mContext.getString(R.string.verify_locked_out, (millisUntilFinished + 999) / 1000)
            }

            override fun onFinish() {
                setInputEnabled(true)
                applyStyle(mStyle, false)
            }
        }.start()
    }

    open fun release() {
        lockoutTimer?.cancel()
    }

    fun getWrongConfirmNum(): Int = wrongConfirmNum

    open fun getWrongFingerprintNum(): Int = 0

    companion object {
        private fun promptOf(style: Int): Int = when (style) {
            1 -> R.string.verify_prompt_pattern
            3 -> R.string.verify_prompt_pin
            4 -> R.string.verify_prompt_finger
            5 -> R.string.verify_prompt_face
            else -> R.string.verify_prompt_password
        }

        /** The style view for a credential style; the PIN view for any other number. */
        @JvmStatic
        fun createStyle(style: Int): AppConfig = when (style) {
            1 -> PatternPwdStyle(style)
            2 -> MixPwdStyle(style)
            6 -> EditTextPwdStyle(style)
            else -> DigitalPwdStyle(style)
        }
    }
}
