/*
 * Reads a password typed into an EditText and passes it to the check when OK is clicked or the
 * keyboard reports the done action; empty text is never sent. Subclasses swap the layout and entry
 * id and reuse the delete, clear and enable handling.
 */
package com.vivo.childrenmode.common.verify

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import com.vivo.childrenmode.R

/** The text password: typed on the keyboard, checked on OK (or the keyboard's done key). */
open class EditTextPwdStyle(style: Int) : AppConfig(style) {
    protected var entry: EditText? = null
    private var okView: View? = null

    override val layoutId: Int
        get() = R.layout.verify_pwd_text

    protected open val entryId: Int
        get() = R.id.pwEditText

    override fun onViewCreated(view: View) {
        entry = view.findViewById(entryId)
        okView = view.findViewById(R.id.verify_ok)
        okView!!.setOnClickListener { submitEntry() }
        // Only the done action is claimed, so other editor actions keep their default handling.
        entry!!.setOnEditorActionListener { _, actionId, _ ->
            actionId == EditorInfo.IME_ACTION_DONE && submitEntry()
        }
        view.findViewById<View>(R.id.verify_delete)?.setOnClickListener {
            val text = entry!!.text
            if (text.isNotEmpty()) {
                text.delete(text.length - 1, text.length)
            }
        }
    }

    /**
     * Always returns true, so the done action counts as handled even when the empty entry sent
     * nothing.
     */
    private fun submitEntry(): Boolean {
        val text = entry!!.text.toString()
        if (text.isNotEmpty()) {
            submit(text)
        }
        return true
    }

    override fun clearInput() {
        entry?.setText("")
    }

    override fun setInputEnabled(enabled: Boolean) {
        entry?.isEnabled = enabled
        okView?.isEnabled = enabled
    }
}
