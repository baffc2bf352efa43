/*
 * Builds on the text password view with its own layout and entry id. It hides the system keyboard,
 * so input comes from the screen's own keys.
 */
package com.vivo.childrenmode.common.verify

import android.view.View
import android.view.ViewGroup
import com.vivo.childrenmode.R

/** The mixed password: letters and digits from the screen's own keys, checked on OK. */
class MixPwdStyle(style: Int) : EditTextPwdStyle(style) {
    private var keys: ViewGroup? = null

    override val layoutId: Int
        get() = R.layout.verify_pwd_mix

    override val entryId: Int
        get() = R.id.MixPwEntry

    override fun onViewCreated(view: View) {
        super.onViewCreated(view)
        keys = view.findViewById(R.id.verify_keys)
        entry!!.showSoftInputOnFocus = false
    }

    /**
     * The entry and OK (through the parent) change state together with every on-screen key.
     */
    override fun setInputEnabled(enabled: Boolean) {
        super.setInputEnabled(enabled)
        for (i in 0 until keys!!.childCount) {
            keys!!.getChildAt(i).isEnabled = enabled
        }
    }
}
