/*
 * Serves as the shared base screen that hands activity lifecycle, result and permission callbacks
 * to a presenter of type TP, and implements that presenter's view side: toasts, message boxes,
 * network prompts, a first-use connect prompt and an app-upgrade dialog. onCreate passes setup to
 * the subclass through initData and registers the screen with the application's activity stack
 * manager. onDestroy unregisters it, and the exit and forced-upgrade paths use the same manager to
 * close every screen. Upgrades run from a presenter check into showUpgradeDialog or
 * showAutoUpgradeDialog, then into two click listeners that branch on the dialog state.
 * setPresenter must have been called and mDialog assigned before any callback that dereferences
 * them.
 */
package com.vivo.childrenmode.ui.activity

import android.Manifest
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

import com.vivo.childrenmode.ChildrenModeAppLication
import com.vivo.childrenmode.R
import com.vivo.childrenmode.common.analytics.report.ReportManager
import com.vivo.childrenmode.common.util.DeviceUtils
import com.vivo.childrenmode.contract.BasePresenter
import com.vivo.childrenmode.contract.BaseView
import com.vivo.childrenmode.model.PreferenceModel
import com.vivo.childrenmode.ui.view.VivoUpgradeDialog
import com.vivo.childrenmode.util.LogUtil2
import com.vivo.upgrade.library.data.AppUpgradeInfo

/**
 *
 * <p>This abstract class make the [Activity] to call [BasePresenter]'s lifecycle
 * method.
 *
 * 此抽象类实现了UI组件对[BasePresenter]生命周期的监听
 *
 */
abstract class MainBaseActivity<TP:BasePresenter> : FragmentActivity(),
        ActivityCompat.OnRequestPermissionsResultCallback,
        BaseView<TP> {

    /**
     * Lives in the companion, so its state is shared by every screen in the process, not kept per
     * instance.
     */
    companion object {
        private const val TAG = "ChildrenMode.MainBaseActivity"

        /**
         * Read in onResume. Once any screen sets it to true through setConnectTipsShown, no screen
         * opens the connect prompt on resume for the rest of the process.
         */
        var isConnectTipsShown = false
            private set
    }

    /**
     * Renames the generated Java setter. Otherwise setPresenter(TP?) would erase to the same JVM
     * signature as the setPresenter(TP) override that BaseView requires, and the class would not
     * compile.
     */
    @set:JvmName("presenterValue")
    var presenter: TP? = null

    /**
     * Subclasses must assign this before any upgrade method or listener runs, because reading it
     * earlier throws UninitializedPropertyAccessException. Only showStoragePermissionDialog checks
     * isInitialized first.
     */
    protected lateinit var mDialog: VivoUpgradeDialog

    //Toast
    private var mToast: Toast? = null

    private var handler: Handler? = null

    /**
     * Set only by showAutoUpgradeDialog. cancelClickListener stores an ignore time only while this
     * is true.
     */
    var autoUpgrade: Boolean = false
        private set

    //网络提示框
    private var networkDialog: AlertDialog? = null
    //使用网络提示框
    private var useNetworkDialog: AlertDialog? = null
    //第一次使用连接提示框
    private var connectDialog: AlertDialog? = null

    /**
     * Set to true when the user hides the dialog during DOWNLOADING, and set back to false
     * whenever a download is started from the dialog.
     */
    private var autoDownloading = false

    fun setAutoDownloading(downloading: Boolean) {
        autoDownloading = downloading
    }

    // 查询最新版本提示框
    private var progressDialog: ProgressDialog? = null

    /**
     * True from onCreate, onStart, onRestart and onResume until onPause. showAutoUpgradeDialog
     * drops its dialog while this is false, so a background check result never pops up over a
     * paused screen.
     */
    private var isResumed = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogUtil2.d(TAG, "onCreate $this")
        handler = Handler()
        // Subclass setup runs before the screen is registered with the stack manager, and before
        // any presenter call made by later lifecycle methods.
        initData(savedInstanceState)
        ChildrenModeAppLication.getInstance().getActivityStackManager()
                ?.addActivity(this)
        isResumed = true
    }

    /**
     * The connect prompt needs all three conditions: no screen has set the process-wide flag, the
     * user has never confirmed it (the positive button persists setConnectTips(true)), and the
     * device is not overseas. Reporting starts on every resume.
     */
    override fun onResume() {
        super.onResume()
        LogUtil2.d(TAG, "onResume $this")
        isResumed = true

        //所有activity都耐需要弹出
        if (!isConnectTipsShown
                && !PreferenceModel.getInstance().getConnectTips()
                && !DeviceUtils.isOverseas()) {
            showConnectDialog()
        }
        ReportManager.getInstance().startReport()
    }

    override fun onPause() {
        super.onPause()
        LogUtil2.d(TAG, "onPause $this")
        isResumed = false
        // Closes the "checking for updates" spinner so it does not stay over a screen that has
        // left the foreground.
        dismissCheckUpgradeProgress()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        LogUtil2.d(TAG, "onNewIntent $this")
    }

    override fun setPresenter(presenter: TP) {
        this.presenter = presenter
    }

    /**
     * Forwarded after super. The !! throws if setPresenter was never called.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LogUtil2.d(TAG, "onActivityResult $this")
        presenter!!.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * The presenter is told after super. The connect prompt is dismissed so its window does not
     * outlive the activity, then the screen leaves the stack manager.
     */
    override fun onDestroy() {
        super.onDestroy()
        presenter!!.onDestroy()
        dismissConnectDialog()
        ChildrenModeAppLication.getInstance().getActivityStackManager()
                ?.removeActivity(this)
        LogUtil2.d(TAG, "onDestroy $this")
    }

    override fun showMessageDialog(string: String) {
        val builder = AlertDialog.Builder(
                this, R.style.DialogStyle)
        builder.setTitle(R.string.dlg_tips_title).setMessage(string)
        builder.setPositiveButton(android.R.string.ok, null)

        val dialog = builder.create()
        dialog.show()
    }

    /**
     * The previous toast is cancelled before a new one is made, so fast repeated messages replace
     * each other instead of queueing.
     */
    override fun showToast(message: String) {
        if (mToast == null) {
            mToast = Toast.makeText(this, message, Toast.LENGTH_SHORT)
        } else {
            mToast!!.cancel()
            mToast = Toast.makeText(this, message, Toast.LENGTH_SHORT)
            mToast!!.setText(message)
        }
        mToast!!.show()
    }

    /**
     * Catches three exception types. A missing target shows a toast, while security and
     * null-pointer failures are only logged, so callers get no sign that nothing was started.
     */
    override fun startActivity(intent: Intent) {
        try {
            super.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            showToast(getString(R.string.activity_not_found))
        } catch (e: SecurityException) {
            LogUtil2.e(TAG, "startActivity failed!", e)
        } catch (e: NullPointerException) {
            LogUtil2.e(TAG, "startActivity failed!", e)
        }

    }

    /**
     * Same handling as startActivity. When the launch fails here, onActivityResult never arrives
     * for requestCode.
     */
    override fun startActivityForResult(intent: Intent, requestCode: Int) {
        try {
            super.startActivityForResult(intent, requestCode)
        } catch (e: ActivityNotFoundException) {
            showToast(getString(R.string.activity_not_found))
        } catch (e: SecurityException) {
            LogUtil2.e(TAG, "startActivity failed!", e)
        } catch (e: NullPointerException) {
            LogUtil2.e(TAG, "startActivity failed!", e)
        }

    }

    fun setConnectTipsShown(shown: Boolean) {
        isConnectTipsShown = shown
    }

    /**
     * Returns early while the dialog is visible, so repeated network errors do not stack copies.
     * The message text depends on whether the device is overseas.
     */
    override fun showNetworkSettingsDialog() {
        if (networkDialog != null && networkDialog!!.isShowing) {
            return
        }
        val builder = AlertDialog.Builder(this@MainBaseActivity, R.style.DialogStyle)
        builder.setTitle(R.string.set_network_title)
        if (DeviceUtils.isOverseas()) {
            builder.setMessage(R.string.set_network_msg_oversea)
        } else {
            builder.setMessage(R.string.set_network_msg)
        }
        builder.setPositiveButton(R.string.gotit, NetworkDismissListener)
        networkDialog = builder.create()
        // Window attributes are changed after create() but before show(), so the dialog opens
        // centred at full width.
        val win = networkDialog!!.window
        if (win != null) {
            val lp = win.attributes
            if (lp != null) {
                lp.gravity = Gravity.CENTER
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
            }
        }
        networkDialog!!.setCancelable(true)
        networkDialog!!.setCanceledOnTouchOutside(true)
        networkDialog!!.show()
    }

    private fun dismissConnectDialog() {
        if (connectDialog != null && connectDialog!!.isShowing) {
            connectDialog!!.dismiss()
        }
    }

    /**
     * Guarded like the network dialog. Choosing to continue calls presenter.checkUpgrade(this,
     * true, false), and any exception from it is only printed.
     */
    override fun showMobileDataDialog() {
        if (useNetworkDialog != null && useNetworkDialog!!.isShowing) {
            return
        }
        val builder = AlertDialog.Builder(this@MainBaseActivity, R.style.AlertDialog_Theme)
        builder.setTitle(R.string.dlg_tips_title)
        builder.setMessage(R.string.use_network_msg)
        builder.setPositiveButton(R.string.keepon
        ) { dialog, _ ->
            try {
                presenter!!.checkUpgrade(this@MainBaseActivity, true, false)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        builder.setNegativeButton(R.string.cancel, UseNetworkCancelListener)
        useNetworkDialog = builder.create()
        if (useNetworkDialog != null) {
            val win = useNetworkDialog!!.window
            if (win != null) {
                val lp = win.attributes
                if (lp != null) {
                    lp.gravity = Gravity.CENTER
                    lp.width = ViewGroup.LayoutParams.MATCH_PARENT
                    lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
                }
            }
            useNetworkDialog!!.setCancelable(true)
            useNetworkDialog!!.setCanceledOnTouchOutside(true)
            useNetworkDialog!!.show()
            // The buttons exist only after show(), so recolouring them must follow it. getButton
            // returns null before the dialog is shown.
            val negativeButton = useNetworkDialog!!.getButton(AlertDialog.BUTTON_NEGATIVE)
            negativeButton.setTextColor(resources.getColor(R.color.childremode_theme_color))
            val positiveButton = useNetworkDialog!!.getButton(AlertDialog.BUTTON_POSITIVE)
            positiveButton.setTextColor(resources.getColor(R.color.childremode_theme_color))
        }
    }

    /**
     * The no-argument form used by onResume, which passes false.
     */
    fun showConnectDialog() {
        LogUtil2.d(TAG, "showConnectDialog")
        showConnectDialog(false)
    }

    /**
     * 显示链接提示框
     */
    override fun showConnectDialog(isReport:Boolean) {
        // Overseas devices never get this prompt, matching the check in onResume. A prompt that is
        // already visible is not rebuilt.
        if (DeviceUtils.isOverseas()) {
            return
        }
        if (connectDialog != null && connectDialog!!.isShowing) {
            return
        }
        val builder = AlertDialog.Builder(
                this@MainBaseActivity,
                R.style.AlertDialog_Theme)
        val view = LayoutInflater.from(this@MainBaseActivity).inflate(R.layout.save_warning_dialog, null)
        builder.setView(view)
        builder.setTitle(R.string.dlg_tips_title)
        // Continuing persists the confirmation so later resumes skip the prompt, starts reporting,
        // then calls onConnectConfirmed. Any exception is printed, and the dialog still closes on
        // its own.
        builder.setPositiveButton(
                R.string.keepon) { _, _ ->
            try {
                PreferenceModel.getInstance().setConnectTips(true)
                LogUtil2.d(TAG, "showConnectDialog onClick")
                ReportManager.getInstance().startReport()
                onConnectConfirmed()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Exiting closes the dialog, finishes this screen, then finishes every screen registered
        // with the stack manager.
        builder.setNegativeButton(
                R.string.exit
        ) { dialog, _ ->
            dialog.dismiss()
            finish()
            ChildrenModeAppLication.getInstance().getActivityStackManager()
                    ?.finishAllActivities()
        }
        connectDialog = builder.create()
        if (connectDialog != null) {
            val win = connectDialog!!.window
            if (win != null) {
                val lp = win.attributes
                if (lp != null) {
                    // Anchored to the bottom at full width, unlike the centred network dialogs.
                    lp.gravity = Gravity.BOTTOM
                    lp.width = ViewGroup.LayoutParams.MATCH_PARENT
                    lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
                }
            }
            // Not cancelable, so the back key cannot close it. The user must choose continue or
            // exit.
            connectDialog!!.setCancelable(false)
            connectDialog!!.show()
        }
    }

    /**
     * Empty hook, run after the user confirms the connect prompt.
     */
    protected fun onConnectConfirmed() {
    }

    /**
     * Needs mDialog to be assigned. A dialog that is already hidden is left alone.
     */
    override fun dismissUpgradeDialog() {
        if (mDialog.isShowing) {
            mDialog.dismiss()
        }
    }

    override fun onUpgradeDismissed() {

    }

    override fun onRestart() {
        super.onRestart()
        isResumed = true
    }

    override fun onStart() {
        super.onStart()
        isResumed = true
    }

    protected var mUpgradeInfo: AppUpgradeInfo? =  null

    /**
     * Refills the texts from the last stored mUpgradeInfo. When that is null, the dialog keeps
     * whatever texts it already had. Unlike the auto variant, this method ignores isResumed.
     */
    override fun showUpgradeDialog(state: VivoUpgradeDialog.DialogState) {
        LogUtil2.d(TAG, "showUpgradeDialog mDialog $mDialog")
        if (mUpgradeInfo != null) {
            mDialog.showNewVersionTitle(mUpgradeInfo!!.packageName)
            mDialog.setVersionText(mUpgradeInfo!!.newVerName)
            mDialog.setMessage(mUpgradeInfo!!.updateContent)
            mDialog.setVersionSize(mUpgradeInfo!!.apkSize)
        }
        mDialog.state = state
        mDialog.show()
    }

    override fun showAutoUpgradeDialog(state: VivoUpgradeDialog.DialogState, upgradeInfo: AppUpgradeInfo, isAuto: Boolean) {
        LogUtil2.d(TAG, "isAuto showUpgradeDialog mDialog $mDialog")
        // When paused, nothing is stored either, so autoUpgrade and mUpgradeInfo keep their
        // earlier values.
        if (!isResumed) {
            return
        }
        this.autoUpgrade = isAuto
        this.mUpgradeInfo = upgradeInfo
        mDialog.showNewVersionTitle(upgradeInfo.packageName)
        mDialog.setVersionText(upgradeInfo.newVerName)
        mDialog.setMessage(upgradeInfo.updateContent)
        mDialog.setVersionSize(upgradeInfo.apkSize)
        // The warning option appears only for automatic checks. This matches cancelClickListener,
        // which reads isNoMoreWarningChecked only when autoUpgrade is true.
        mDialog.setShowWarning(isAuto)
        mDialog.state = state
        mDialog.show()
    }

    override fun setUpgradeProgress(progress: Float) {
        mDialog.setProgress(progress)
    }

    override fun getUpgradeState(): VivoUpgradeDialog.DialogState {
        return mDialog.state
    }

    override fun onConnectionChanged(isConnected: Boolean) {
    }

    protected fun hasStoragePermission(): Boolean {
        return ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Uses request code 101. The result reaches onRequestPermissionsResult, which passes it
     * straight to the presenter, so the presenter must recognise 101.
     */
    fun requestStoragePermission() {
        //请求权限
        ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                101
        )
    }

    /**
     * super is not called. Every permission result, whatever its code, goes to the presenter, and
     * the !! throws if none is set.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        presenter!!.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Returns true after an earlier plain denial. It returns false both before the first request
     * and after a permanent denial, which is why upgradeClickListener keeps a persisted
     * first-request flag to tell those cases apart.
     */
    fun shouldShowStoragePermissionRationale(): Boolean {
        return ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    protected fun showStoragePermissionDialog() {
        // An upgrade dialog, where this screen has one, is closed first so the permission
        // explanation is not stacked under it.
        if (::mDialog.isInitialized && mDialog.isShowing) {
            mDialog.dismiss()
        }
        val builder = AlertDialog.Builder(this, R.style.DialogStyle)
        builder.setTitle(R.string.upgrade_title_tips)
        builder.setMessage(R.string.upgrade_storage_permission_require)
        builder.setPositiveButton(R.string.gotit, StorageDismissListener)
        val storagePermissionDialog = builder.create()
        storagePermissionDialog.setCancelable(true)
        storagePermissionDialog.setCanceledOnTouchOutside(true)
        storagePermissionDialog.show()
    }

    /**
     * A new dialog is built on every call and replaces the stored reference, so only the latest
     * one can be closed by dismissCheckUpgradeProgress.
     */
    override fun showCheckUpgradeProgress() {
        progressDialog = ProgressDialog(this, R.style.AlertDialog_Theme)
        progressDialog!!.setMessage(resources.getString(R.string.checkupgrade_tips))
        progressDialog!!.show()
    }

    /**
     * The reference is cleared only when the dialog was showing. A dialog that is already hidden
     * stays referenced until the next show.
     */
    override fun dismissCheckUpgradeProgress() {
        if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog!!.dismiss()
            progressDialog = null
        }
    }

    /**
     * Called from onCreate after super.onCreate and before stack registration. This is where
     * subclasses set up their screen.
     */
    abstract fun initData(savedInstanceState: Bundle?)

    /**
     * Acts on the upgrade button according to mDialog.state. States not listed, such as
     * FORCE_DOWNLOADING, do nothing.
     */
    val upgradeClickListener: View.OnClickListener = View.OnClickListener {
        when (mDialog.state) {
            VivoUpgradeDialog.DialogState.NORMAL -> {
                // Example with NORMAL and no permission: the first tap finds the flag false, so it
                // requests permission and stores the flag. If the user then denies with "don't ask
                // again", the next tap sees the flag true and the rationale false, so it shows the
                // explanation dialog, because the system would no longer show a request.
                if (hasStoragePermission()) {
                    autoDownloading = false
                    presenter!!.startDownload()
                } else if (!PreferenceModel.getInstance().getRequestStoragePermissionFirst()) {
                    requestStoragePermission()
                    //收集了用户第一次点击升级按钮并且没有存储写入权限的情况
                    PreferenceModel.getInstance().setRequestStoragePermissionFirst(true)
                } else {
                    if (shouldShowStoragePermissionRationale()) {
                        requestStoragePermission()
                    } else {
                        showStoragePermissionDialog()
                    }
                }

            }
            VivoUpgradeDialog.DialogState.FORCE -> {
                // Forced upgrades skip the rationale logic and always ask again when permission is
                // missing.
                if (hasStoragePermission()) {
                    autoDownloading = false
                    presenter!!.startDownload()
                } else {
                    requestStoragePermission()
                }
            }
            // Both downloaded states install through the presenter, then close the dialog.
            VivoUpgradeDialog.DialogState.DOWNLOADED, VivoUpgradeDialog.DialogState.FORCE_DOWNLOADED -> {
                presenter!!.installApk()
                mDialog.dismiss()
            }
            VivoUpgradeDialog.DialogState.DOWNLOADING -> {
                // The dialog is hidden while the download carries on, and the flag records that
                // the download now runs without the dialog.
                autoDownloading = true
                mDialog.dismiss()
            }
            VivoUpgradeDialog.DialogState.FAILED, VivoUpgradeDialog.DialogState.FORCE_FAILED ->
                //Click to try again
                presenter!!.startDownload()
            else -> {
            }
        }
    }

    /**
     * Non-forced states only close the dialog and call onUpgradeDismissed, and DOWNLOADING also
     * cancels the download first. Every forced state closes all registered screens, so the user
     * cannot stay on the old version.
     */
    val cancelClickListener: View.OnClickListener = View.OnClickListener {
        when (mDialog.state) {
            VivoUpgradeDialog.DialogState.NORMAL -> {
                // The current time is saved as the ignore time only when this was an automatic
                // prompt and the user ticked the warning box.
                if (autoUpgrade && mDialog.isNoMoreWarningChecked()) {
                    PreferenceModel.getInstance().setIgnoreTime(System.currentTimeMillis())
                }
                LogUtil2.d(TAG, "mCancelListener  mDialog is $mDialog")
                mDialog.dismiss()
                onUpgradeDismissed()
            }
            VivoUpgradeDialog.DialogState.DOWNLOADING -> {
                //正在下载中，可以取消下载
                presenter!!.cancelDownload()
                mDialog.dismiss()
                onUpgradeDismissed()
            }
            VivoUpgradeDialog.DialogState.DOWNLOADED -> {
                mDialog.dismiss()
                onUpgradeDismissed()
            }
            VivoUpgradeDialog.DialogState.FAILED -> {
                mDialog.dismiss()
                onUpgradeDismissed()
            }
            VivoUpgradeDialog.DialogState.FORCE -> {
                val stackManager = ChildrenModeAppLication.getInstance().getActivityStackManager()
                stackManager.finishAllActivities()
            }
            VivoUpgradeDialog.DialogState.FORCE_DOWNLOADING -> {
                // The forced download is cancelled before the screens are closed.
                presenter!!.cancelDownload()
                //点击取消下载之后，退出儿童模式
                val stackManager = ChildrenModeAppLication.getInstance().getActivityStackManager()
                stackManager.finishAllActivities()
            }
            VivoUpgradeDialog.DialogState.FORCE_DOWNLOADED, VivoUpgradeDialog.DialogState.FORCE_FAILED -> {
                val stackManager = ChildrenModeAppLication.getInstance().getActivityStackManager()
                stackManager.finishAllActivities()
            }
            else -> {
            }
        }
    }

    /**
     * 网络提示监听
     */
    private object NetworkDismissListener : DialogInterface.OnClickListener {
        /**
         * Stateless object, so one instance serves every screen without holding any activity. The
         * button only closes the dialog.
         */
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    /**
     * storage permission dialog
     * 存储权限提示框的dismiss监听
     */
    private object StorageDismissListener : DialogInterface.OnClickListener {
        /**
         * Closes the storage-permission explanation and requests nothing further.
         */
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    /**
     * 不使用移动网络提示框
     */
    private object UseNetworkCancelListener : DialogInterface.OnClickListener {
        /**
         * Declining mobile data only closes the dialog, and no upgrade check runs.
         */
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

}
