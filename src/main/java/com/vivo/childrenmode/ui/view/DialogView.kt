/*
 * Inflates the upgrade layout into itself on an opaque white background and exposes its texts as
 * properties whose setters write straight into the views. Button texts and visibilities change
 * only through setState, which also records currentState for callers to read. The progress value
 * and the texts are set separately and do not depend on the state. The "don't remind me" box is
 * hidden in every state here, though checkState still reads it.
 */
package com.vivo.childrenmode.ui.view

import android.content.Context
import android.content.pm.PackageManager
import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.vivo.childrenmode.R

/**
 * The upgrade prompt as a plain view, for a window the forced-upgrade host adds itself: the same
 * texts, progress bar and buttons as VivoUpgradeDialog, whose texts follow the state. In the FORCE
 * states cancel exits.
 */
class DialogView(context: Context) : FrameLayout(context) {

    enum class DialogState {
        NORMAL, DOWNLOADING, DOWNLOADED, FAILED, FORCE, FORCE_DOWNLOADING, FORCE_DOWNLOADED, FORCE_FAILED
    }

    /**
     * Must stay above the findViewById properties: Kotlin runs init blocks and property
     * initializers in source order, so the layout has to be inflated first, or the lookups below
     * find nothing and the non-null properties fail.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.vivo_upgrade_dialog, this)
        setBackgroundColor(0xFFFFFFFF.toInt())
    }

    private val progressBar: ProgressBar = findViewById(R.id.upgrade_progress)
    private val noMoreWarning: CheckBox = findViewById(R.id.upgrade_no_more_warning)
    private val okButton: Button = findViewById(R.id.upgrade_ok)
    private val cancelButton: Button = findViewById(R.id.upgrade_cancel)

    var currentState = DialogState.NORMAL
        private set

    /** "Don't remind me" is ticked. */
    val checkState: Boolean
        get() = noMoreWarning.isChecked

    /** The package name of the app with the new version; it is shown by its label. */
    var title: String? = null
        set(value) {
            field = value
            var label: CharSequence? = value
            // If the package is not found, the NameNotFoundException is swallowed and the title
            // shows the raw value instead of a label; a null value is looked up as an empty name.
            try {
                label = context.packageManager.getApplicationLabel(context.packageManager.getApplicationInfo(value ?: "", 0))
            } catch (e: PackageManager.NameNotFoundException) {
            }
            findViewById<TextView>(R.id.upgrade_title).text = context.getString(R.string.upgrade_new_version_title, label)
        }

    var newestVersion: String? = null
        set(value) {
            field = value
            findViewById<TextView>(R.id.upgrade_version).text = context.getString(R.string.upgrade_version_text, value)
        }

    var upgradeDesc: String? = null
        set(value) {
            field = value
            findViewById<TextView>(R.id.upgrade_message).text = value
        }

    /** In bytes. */
    var newVersionSize: Long = 0
        set(value) {
            field = value
            findViewById<TextView>(R.id.upgrade_size).text =
                context.getString(R.string.upgrade_size_text, Formatter.formatFileSize(context, value))
        }

    fun setOnOkListener(listener: View.OnClickListener) = okButton.setOnClickListener(listener)

    fun setOnCancelListener(listener: View.OnClickListener) = cancelButton.setOnClickListener(listener)

    /** [percent] runs from 0 to 1. */
    fun setProgress(percent: Float) {
        // The product is truncated toward zero: with max 100, 0.425 gives 42.
        progressBar.progress = (percent * progressBar.max).toInt()
    }

    fun setState(state: DialogState) {
        currentState = state
        progressBar.visibility =
            if (state == DialogState.DOWNLOADING || state == DialogState.FORCE_DOWNLOADING) View.VISIBLE else View.GONE
        noMoreWarning.visibility = View.GONE
        // Only FORCE_DOWNLOADING hides OK, which leaves cancelling the download as the one action.
        okButton.visibility = if (state == DialogState.FORCE_DOWNLOADING) View.GONE else View.VISIBLE
        // Both when blocks are exhaustive expressions over DialogState, so a new state will not
        // compile until it has a text in each.
        okButton.setText(
            when (state) {
                DialogState.NORMAL, DialogState.FORCE -> R.string.upgrade_now
                DialogState.DOWNLOADING, DialogState.FORCE_DOWNLOADING -> R.string.upgrade_in_background
                DialogState.DOWNLOADED, DialogState.FORCE_DOWNLOADED -> R.string.upgrade_install
                DialogState.FAILED, DialogState.FORCE_FAILED -> R.string.upgrade_retry
            }
        )
        cancelButton.setText(
            when (state) {
                DialogState.NORMAL, DialogState.DOWNLOADED -> R.string.upgrade_later
                DialogState.DOWNLOADING, DialogState.FORCE_DOWNLOADING -> R.string.upgrade_cancel_download
                // Only FAILED gets a plain cancel; the failed forced state reads exit instead.
                DialogState.FAILED -> R.string.cancel
                DialogState.FORCE, DialogState.FORCE_DOWNLOADED, DialogState.FORCE_FAILED -> R.string.exit
            }
        )
    }
}
