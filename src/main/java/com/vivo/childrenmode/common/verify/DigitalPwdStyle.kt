/*
 * Turns the PIN pad into a PIN check. PasswordTextView collects the digits and calls back when it
 * is full, and then the PIN goes to submit. AppConfig calls clearInput after a wrong attempt and
 * setInputEnabled around a lock-out.
 */
package com.vivo.childrenmode.common.verify

import android.view.View
import android.view.ViewGroup
import com.vivo.childrenmode.R
import com.vivo.childrenmode.ui.activity.view.PasswordTextView

/** The PIN pad: ten keys fill the dots; when they are full the PIN goes to the check. */
class DigitalPwdStyle(style: Int) : AppConfig(style), PasswordTextView.OnPasswordChangedListener {
    private var dots: PasswordTextView? = null
    private var keys: ViewGroup? = null

    override val layoutId: Int
        get() = R.layout.verify_pwd_digital

    override fun onViewCreated(view: View) {
        dots = view.findViewById(R.id.simDot)
        keys = view.findViewById(R.id.verify_keys)
        dots!!.setOnPasswordChangedListener(this)
        view.findViewById<View>(R.id.verify_delete).setOnClickListener { dots?.deleteLastDigit() }
    }

    /**
     * Sends the full PIN as it stands; the two !! assertions throw if the dots view or its
     * password is null.
     */
    override fun onPasswordFull() {
        submit(dots!!.password!!)
    }

    override fun onPasswordChanged(size: Int) {
    }

    override fun clearInput() {
        dots?.clearPassword()
    }

    /**
     * Toggles each direct child of the key container, while the dots view and the delete view keep
     * their state.
     */
    override fun setInputEnabled(enabled: Boolean) {
        for (i in 0 until keys!!.childCount) {
            keys!!.getChildAt(i).isEnabled = enabled
        }
    }
}
