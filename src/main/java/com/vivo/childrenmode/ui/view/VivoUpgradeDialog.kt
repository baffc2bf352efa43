/*
 * Keeps every view's visibility and every button text a function of two fields, state and
 * showWarning. Both setters end by calling updateViews, which recomputes all of it, so callers can
 * set them in any order. The text setters write straight into their TextViews and updateViews
 * never touches them or the progress value. Callers therefore set progress on their own while a
 * downloading state is shown. Clicks are handled by listeners the caller attaches to the two
 * buttons.
 */
package com.vivo.childrenmode.ui.view

import android.app.Dialog
import android.content.Context
import android.content.pm.PackageManager
import android.text.format.Formatter
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ProgressBar
import android.widget.TextView
import com.vivo.childrenmode.R

/**
 * The upgrade dialog: the new version, its size and what changed, a download progress bar, and
 * two buttons whose texts follow the state. The FORCE states are those of an upgrade the app may
 * not be used without: their cancel button exits.
 */
class VivoUpgradeDialog(context: Context, themeResId: Int) : Dialog(context, themeResId) {

    enum class DialogState {
        NORMAL, DOWNLOADING, DOWNLOADED, FAILED, FORCE, FORCE_DOWNLOADING, FORCE_DOWNLOADED, FORCE_FAILED
    }

    private val titleView: TextView
    private val versionView: TextView
    private val sizeView: TextView
    private val messageView: TextView
    private val progressBar: ProgressBar
    private val noMoreWarning: CheckBox
    private val okButton: Button
    private val cancelButton: Button

    /** Whether "don't remind me" is offered (in NORMAL only). */
    private var showWarning = false

    var state: DialogState = DialogState.NORMAL
        set(value) {
            field = value
            updateViews()
        }

    /**
     * setContentView has to come before the lookups, and the closing updateViews applies the
     * NORMAL layout before any state is set.
     */
    init {
        setContentView(R.layout.vivo_upgrade_dialog)
        titleView = findViewById(R.id.upgrade_title)
        versionView = findViewById(R.id.upgrade_version)
        sizeView = findViewById(R.id.upgrade_size)
        messageView = findViewById(R.id.upgrade_message)
        progressBar = findViewById(R.id.upgrade_progress)
        noMoreWarning = findViewById(R.id.upgrade_no_more_warning)
        okButton = findViewById(R.id.upgrade_ok)
        cancelButton = findViewById(R.id.upgrade_cancel)
        updateViews()
    }

    /** The title names the app of [packageName] by its label, or by the name itself if not installed. */
    fun showNewVersionTitle(packageName: String?) {
        var label: CharSequence? = packageName
        // A null name skips the lookup and the title is formatted with null; a package that is not
        // installed keeps the raw name.
        if (packageName != null) {
            try {
                val pm = context.packageManager
                label = pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0))
            } catch (e: PackageManager.NameNotFoundException) {
            }
        }
        titleView.text = context.getString(R.string.upgrade_new_version_title, label)
    }

    fun setVersionText(versionName: String?) {
        versionView.text = context.getString(R.string.upgrade_version_text, versionName)
    }

    fun setMessage(content: String?) {
        messageView.text = content
    }

    /** [size] in bytes. */
    fun setVersionSize(size: Long) {
        sizeView.text = context.getString(R.string.upgrade_size_text, Formatter.formatFileSize(context, size))
    }

    /**
     * The checkbox appears only when this is true and the state is NORMAL, so turning it on in
     * another state shows nothing until the dialog returns to NORMAL.
     */
    fun setShowWarning(show: Boolean) {
        showWarning = show
        updateViews()
    }

    fun isNoMoreWarningChecked(): Boolean = noMoreWarning.isChecked

    /** [percent] runs from 0 to 1. */
    fun setProgress(percent: Float) {
        // With max 100, 0.425 gives 42: the product is truncated, not rounded.
        progressBar.progress = (percent * progressBar.max).toInt()
    }

    fun setOkClickListener(listener: View.OnClickListener) {
        okButton.setOnClickListener(listener)
    }

    fun setCancelClickListener(listener: View.OnClickListener) {
        cancelButton.setOnClickListener(listener)
    }

    /**
     * Rebuilds every visibility and button text from state and showWarning alone, so it can run
     * any number of times; the texts and the progress are left as they are.
     */
    private fun updateViews() {
        val downloading = state == DialogState.DOWNLOADING || state == DialogState.FORCE_DOWNLOADING
        progressBar.visibility = if (downloading) View.VISIBLE else View.GONE
        noMoreWarning.visibility =
            if (showWarning && state == DialogState.NORMAL) View.VISIBLE else View.GONE
        // OK disappears only in FORCE_DOWNLOADING, so cancelling the download is the one action
        // there.
        okButton.visibility = if (state == DialogState.FORCE_DOWNLOADING) View.GONE else View.VISIBLE
        // These are exhaustive when expressions, so a new DialogState will not compile until both
        // buttons have a text for it.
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
                // Only FAILED gets a plain cancel; in the forced states other than downloading,
                // the cancel button reads exit.
                DialogState.FAILED -> R.string.cancel
                DialogState.FORCE, DialogState.FORCE_DOWNLOADED, DialogState.FORCE_FAILED -> R.string.exit
            }
        )
    }
}
