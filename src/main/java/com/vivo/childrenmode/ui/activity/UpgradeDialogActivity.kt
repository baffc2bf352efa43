/*
 * Hosts an upgrade prompt drawn as a separate overlay window rather than in the activity's own
 * layout. initData reads the upgrade code and the JSON upgrade info from the intent, fills the
 * DialogView, and wires its buttons and the presenter's download listener. onStart then picks the
 * first state from the code and the forced flag. After that, the OK and cancel listeners and the
 * download callbacks move the same DialogView between states through showUpgradeDialog, which adds
 * the window once and afterwards only changes its state. A single viewAdded flag tracks whichever
 * window is attached, either the prompt or the storage tip that can replace it, and onDestroy
 * removes it.
 */
package com.vivo.childrenmode.ui.activity

import android.graphics.PixelFormat
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.google.gson.Gson
import com.vivo.childrenmode.ChildrenModeAppLication
import com.vivo.childrenmode.R
import com.vivo.childrenmode.common.util.DeviceUtils
import com.vivo.childrenmode.contract.BasePresenter
import com.vivo.childrenmode.model.MainModel
import com.vivo.childrenmode.model.PreferenceModel
import com.vivo.childrenmode.presenter.AboutPresenter
import com.vivo.childrenmode.ui.view.DialogView
import com.vivo.childrenmode.ui.view.DialogView.DialogState.*
import com.vivo.childrenmode.ui.view.VivoUpgradeDialog
import com.vivo.childrenmode.util.LogUtil2
import com.vivo.upgrade.library.callback.OnDownloadListener
import com.vivo.upgrade.library.data.AppUpgradeInfo

class UpgradeDialogActivity : MainBaseActivity<AboutPresenter>() {

    companion object {
        private const val TAG = "UpgradeDialogActivity"

    }

    /**
     * Read from the upgrade_code extra in initData. It is -1 when the extra is absent, and only 0
     * and 7 make onStart show anything.
     */
    private var upgradeCode: Int = 0
    /**
     * True while one overlay window is attached. The prompt and the tip window share this flag, so
     * at most one of them is added at a time and every removal must clear it.
     */
    private var viewAdded: Boolean = false
    /**
     * Created on first use and kept for the activity's life, so every state change reuses this one
     * view.
     */
    private val dialogViewLazy by lazy {
        DialogView(this)
    }

    private val windowManagerLazy by lazy {
        getSystemService(WINDOW_SERVICE) as WindowManager
    }
    /**
     * Set by showTipDialog. onDestroy removes this view instead of the prompt while it has a
     * parent.
     */
    private var tipDialogView: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dialog)
        DeviceUtils.IoUtils.setupWindow(this)
    }

    override fun initData(savedInstanceState: Bundle?) {
        presenter = AboutPresenter(
            this,
            MainModel.getInstance(),
            this
        )

        upgradeCode = intent.getIntExtra("upgrade_code", -1)
        val upgradeResult = intent.getStringExtra("upgrade_info")
        // The upgrade_info extra must hold the JSON of an AppUpgradeInfo. Gson returns null for a
        // null string, and the !! reads below and in onStart would then throw.
        mUpgradeInfo = Gson().fromJson(upgradeResult, AppUpgradeInfo::class.java)

        dialogViewLazy.setOnOkListener(onOkListener)
        dialogViewLazy.setOnCancelListener(onCancelListener)
        // From here on, download progress and results arrive in downloadListener, which drives the
        // later dialog states.
        presenter!!.setDownloadListener(downloadListener)

        dialogViewLazy.title = mUpgradeInfo!!.packageName
        dialogViewLazy.newestVersion = mUpgradeInfo!!.newVerName
        dialogViewLazy.upgradeDesc = mUpgradeInfo!!.updateContent
        dialogViewLazy.newVersionSize = mUpgradeInfo!!.apkSize
    }

    override fun onStart() {
        super.onStart()
        // Runs on every onStart. The isDialogShown check and viewAdded keep a return to the
        // foreground from adding the window twice.
        // A version that is not forced (the app's own check) is offered, and may be put off.
        val force = mUpgradeInfo!!.isForceUpgrade
        // Other codes, including the -1 default, show nothing here. Example: code 7 with
        // isForceUpgrade true opens FORCE_DOWNLOADED.
        when (upgradeCode) {
            0 -> {
                showUpgradeDialog(if (force) DialogView.DialogState.FORCE else DialogView.DialogState.NORMAL)
            }
            7 -> {
                showUpgradeDialog(if (force) DialogView.DialogState.FORCE_DOWNLOADED else DialogView.DialogState.DOWNLOADED)
            }
        }
    }

    /** An offer that is not forced was put off: the prompt's screen closes too. */
    override fun onUpgradeDismissed() {
        finish()
    }

    override fun onDestroy() {
        if (viewAdded) {
            // When viewAdded is set, exactly one window is attached: the tip if it still has a
            // parent, otherwise the prompt. removeViewImmediate detaches it synchronously before
            // the activity goes away.
            val attached: View = tipDialogView?.takeIf { it.parent != null } ?: dialogViewLazy
            windowManagerLazy.removeViewImmediate(attached)
            viewAdded = false
        }
        super.onDestroy()
    }

    private fun showUpgradeDialog(dialogState: DialogView.DialogState) {
        // This guard also covers calls from the download listener and the overriding
        // showUpgradeDialog, so their state changes are skipped whenever the presenter reports a
        // dialog as shown.
        if (presenter!!.isDialogShown()) {
            //弹窗已在显示，不再重复弹出
            return
        }

        val lp = WindowManager.LayoutParams()
        // TYPE_APPLICATION_OVERLAY is the overlay window type from API 26 on; TYPE_PHONE serves
        // older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        } else {
            lp.type = WindowManager.LayoutParams.TYPE_PHONE
        }
        lp.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM or WindowManager.LayoutParams.FLAG_DIM_BEHIND
        lp.format = PixelFormat.TRANSLUCENT
        // Together with FLAG_DIM_BEHIND, this darkens whatever lies behind the window; 0 would
        // mean no dimming and 1 full black.
        lp.dimAmount = 0.53f
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT

        // With bottom gravity, y is the distance up from the screen's bottom edge.
        lp.gravity = Gravity.BOTTOM
        lp.y = resources.getDimension(R.dimen.force_upgrade_dialog_margin_bottom).toInt()
        lp.windowAnimations = R.style.force_dialog_anim

        // State and listeners are set on every call, so a window that is already attached switches
        // state in place even when no add happens below.
        dialogViewLazy.setState(dialogState)
        dialogViewLazy.setOnOkListener(onOkListener)
        dialogViewLazy.setOnCancelListener(onCancelListener)

        if (!viewAdded) {
            //可以直接弹出窗口
            windowManagerLazy.addView(dialogViewLazy, lp)
            viewAdded = true
        }
    }

    private fun removeDialogView() {
        // Removes only when something is attached. It removes the prompt view, so it assumes the
        // prompt, not the tip, is the attached window.
        if (viewAdded) {
            windowManagerLazy.removeView(dialogViewLazy)
            viewAdded = false
        }
    }

    private fun showTipDialog() {
        // Inflated without a parent, so its size and position come only from lp passed to addView.
        tipDialogView = LayoutInflater.from(this).inflate(R.layout.network_dialog_layout, null)
        val cTitle = tipDialogView!!.findViewById<TextView>(R.id.tv_content_title)
        val cText = tipDialogView!!.findViewById<TextView>(R.id.tv_content_text)
        val gotIt = tipDialogView!!.findViewById<TextView>(R.id.tv_got_it)
        cTitle.text = resources.getString(R.string.upgrade_title_tips)
        cText.text = resources.getString(R.string.upgrade_storage_permission_require)
        gotIt.text = resources.getString(R.string.gotit)

        // Acknowledging the tip removes it and then closes all tracked activities.
        gotIt.setOnClickListener(object :View.OnClickListener {
            override fun onClick(v: View) {
                removeTipDialog()
            }
        })

        // Same window parameters as showUpgradeDialog, so the tip appears where the prompt was.
        val lp = WindowManager.LayoutParams()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        } else {
            lp.type = WindowManager.LayoutParams.TYPE_PHONE
        }
        lp.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM or WindowManager.LayoutParams.FLAG_DIM_BEHIND
        lp.format = PixelFormat.TRANSLUCENT
        lp.dimAmount = 0.53f
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT

        lp.gravity = Gravity.BOTTOM
        lp.y = resources.getDimension(R.dimen.force_upgrade_dialog_margin_bottom).toInt()
        lp.windowAnimations = R.style.force_dialog_anim

        // Added only when no window is attached. The FORCE path calls removeDialogView first,
        // which clears the flag.
        if (!viewAdded) {
            windowManagerLazy.addView(tipDialogView, lp)
            viewAdded = true
        }
    }

    override fun showUpgradeDialog(state: VivoUpgradeDialog.DialogState) {
        // Maps the upgrade library's states onto DialogView's; any state without a case here falls
        // back to NORMAL.
        val dState = when (state) {
            VivoUpgradeDialog.DialogState.NORMAL -> DialogView.DialogState.NORMAL
            VivoUpgradeDialog.DialogState.FORCE -> DialogView.DialogState.FORCE
            VivoUpgradeDialog.DialogState.FORCE_DOWNLOADING -> DialogView.DialogState.FORCE_DOWNLOADING
            VivoUpgradeDialog.DialogState.FORCE_DOWNLOADED -> DialogView.DialogState.FORCE_DOWNLOADED
            VivoUpgradeDialog.DialogState.DOWNLOADING -> DialogView.DialogState.DOWNLOADING
            VivoUpgradeDialog.DialogState.DOWNLOADED -> DialogView.DialogState.DOWNLOADED
            VivoUpgradeDialog.DialogState.FAILED -> DialogView.DialogState.FAILED
            else -> DialogView.DialogState.NORMAL
        }
        showUpgradeDialog(dState)
    }

    private fun removeTipDialog() {
        if (viewAdded) {
            windowManagerLazy.removeView(tipDialogView)
            viewAdded = false
        }
        // Ends every activity the stack manager tracks, not just this one.
        ChildrenModeAppLication.getInstance().getActivityStackManager().finishAllActivities()
    }

    /**
     * Chooses the OK action from the dialog's current state. FORCE_DOWNLOADING and any other
     * unlisted state do nothing.
     */
    private val onOkListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            when (dialogViewLazy.currentState) {
                NORMAL -> {
                    // Auto-download is turned off before a download that the user started.
                    if (hasStoragePermission()) {
                        setAutoDownloading(false)
                        presenter?.startDownload()
                    } else {
                        showStoragePermissionDialog()
                    }
                }
                DOWNLOADED, FORCE_DOWNLOADED -> {
                    presenter?.installApk()
                    removeDialogView()
                }
                DOWNLOADING -> {
                    // The download is not cancelled here; auto-download is set and only the window
                    // goes away.
                    setAutoDownloading(true)
                    removeDialogView()
                }
                FAILED, FORCE_FAILED -> {
                    // A retry starts the download again without a permission check.
                    presenter?.startDownload()
                }
                FORCE -> {
                    if (hasStoragePermission()) {
                        setAutoDownloading(false)
                        presenter?.startDownload()
                    } else if (!PreferenceModel.getInstance().getRequestStoragePermissionFirst()) {
                        showStoragePermissionDialog()
                        PreferenceModel.getInstance().setRequestStoragePermissionFirst(true)
                    } else {
                        // On later refusals, ask again only while a rationale may be shown.
                        // Otherwise the prompt is swapped for the tip window, whose button closes
                        // all activities.
                        if (shouldShowStoragePermissionRationale()) {
                            showStoragePermissionDialog()
                        } else {
                            removeDialogView()
                            showTipDialog()
                        }
                    }
                }
                else -> { //do nothing}
                }

            }
        }
    }

    /**
     * Cancel closes the prompt in each state it handles. Non-forced states also finish this
     * activity, while forced states finish every tracked activity, so leaving a forced prompt
     * leaves all of the app's activities.
     */
    private val onCancelListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            when (dialogViewLazy.currentState) {
                NORMAL -> {
                    // Records the ignore time only for an automatic check whose checkbox is
                    // ticked.
                    if (autoUpgrade && dialogViewLazy.checkState) {
                        PreferenceModel.getInstance().setIgnoreTime(System.currentTimeMillis())
                    }
                    removeDialogView()
                    onUpgradeDismissed()}
                DOWNLOADING -> {
                    // A download in progress is cancelled before the prompt closes.
                    presenter?.cancelDownload()
                    removeDialogView()
                    onUpgradeDismissed()
                }
                DOWNLOADED -> {
                    removeDialogView()
                    onUpgradeDismissed()
                }
                FAILED -> {
                    removeDialogView()
                    onUpgradeDismissed()
                }
                FORCE -> {
                    removeDialogView()
                    ChildrenModeAppLication.getInstance().getActivityStackManager().finishAllActivities()
                }
                FORCE_DOWNLOADING -> {
                    presenter?.cancelDownload()
                    removeDialogView()
                    ChildrenModeAppLication.getInstance().getActivityStackManager().finishAllActivities()
                }
                FORCE_DOWNLOADED, FORCE_FAILED -> {
                    removeDialogView()
                    ChildrenModeAppLication.getInstance().getActivityStackManager().finishAllActivities()
                }
                else -> { //do nothing }
                }
            }
        }
    }

    /**
     * Forced variants here follow the stored getForceUpGrade flag, not the
     * mUpgradeInfo.isForceUpgrade value that onStart uses.
     */
    private val downloadListener = object : OnDownloadListener {
        override fun onProgress(progress: Float) {
            // Forwards each progress value straight to the dialog.
            dialogViewLazy.setProgress(progress)
        }

        override fun onApkDownload(code: Int, filePath: String?) {
            LogUtil2.e(
                TAG,
                "onApkDownload code: $code, filePath: $filePath"
            )
            // Example: code 6 with the stored force flag false shows DOWNLOADING. Codes not listed
            // leave the dialog as it is.
            when (code) {
                6 -> {
                    showUpgradeDialog(
                        if (PreferenceModel.getInstance().getForceUpGrade()) DialogView.DialogState.FORCE_DOWNLOADING
                                        else DialogView.DialogState.DOWNLOADING
                    )
                }
                0 -> {
                    showUpgradeDialog(
                        if (PreferenceModel.getInstance().getForceUpGrade()) DialogView.DialogState.FORCE_DOWNLOADED
                                        else DialogView.DialogState.DOWNLOADED
                    )
                }
                2 -> {
                    // The first code 2 moves the dialog to a failed state; a repeat while it is
                    // already failed only shows the retry toast.
                    if (dialogViewLazy.currentState != DialogView.DialogState.FAILED &&
                        dialogViewLazy.currentState != DialogView.DialogState.FORCE_FAILED
                    ) {
                        showUpgradeDialog(
                            if (PreferenceModel.getInstance().getForceUpGrade()) DialogView.DialogState.FORCE_FAILED
                            else DialogView.DialogState.FAILED
                        )
                    } else {
                        showToast(resources.getString(R.string.vivo_upgrade_retry_download))
                    }
                }
                7 -> {
                    showToast(resources.getString(R.string.vivo_upgrade_download_file_error_disk_not_enough))
                    // Closes the prompt after the toast but leaves this activity open.
                    removeDialogView()
                }
                8 -> {
                    // Codes 8 and 10, like the first code 2, land in FAILED or FORCE_FAILED, but
                    // without the repeat check.
                    showUpgradeDialog(if (PreferenceModel.getInstance().getForceUpGrade()) DialogView.DialogState.FORCE_FAILED
                        else DialogView.DialogState.FAILED)
                }
                10 -> {
                    showUpgradeDialog(if (PreferenceModel.getInstance().getForceUpGrade()) DialogView.DialogState.FORCE_FAILED
                                    else DialogView.DialogState.FAILED)
                }
            }
        }
    }
}
