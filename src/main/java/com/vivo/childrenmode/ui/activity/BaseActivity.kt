/*
 * Base class for the app's screens. It forwards lifecycle, activity-result and permission
 * callbacks to a presenter that the subclass supplies, and it implements the shared view
 * operations: toasts, message and network dialogs, and the app-upgrade dialog. The upgrade flow is
 * driven by state: the presenter reports a state and progress, showUpgradeDialog or
 * showAutoUpgradeDialog display them, and the dialog's buttons run upgradeClickListener and
 * cancelClickListener, which choose their action from the dialog's current state. mDialog is
 * lateinit, so it must be assigned before any upgrade method or listener touches it. Each instance
 * adds itself to the application's activity stack in onCreate and removes itself in onDestroy.
 */
package com.vivo.childrenmode.ui.activity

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
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.vivo.app.VivoBaseActivity
import com.vivo.childrenmode.ChildrenModeAppLication
import com.vivo.childrenmode.R
import com.vivo.childrenmode.contract.BasePresenter
import com.vivo.childrenmode.contract.BaseView
import com.vivo.childrenmode.common.analytics.report.ReportManager
import com.vivo.childrenmode.common.util.DeviceUtils
import com.vivo.childrenmode.model.PreferenceModel
import com.vivo.childrenmode.plugin.common.ActivityUtils
import com.vivo.childrenmode.ui.view.VivoUpgradeDialog
import com.vivo.childrenmode.util.LogUtil2
import com.vivo.common.BbkTitleView
import com.vivo.upgrade.library.data.AppUpgradeInfo

/**
 * 所有Activity的基类，负责将Activity的生命周期事件分发给Presenter，
 * 以及处理一些Toast或Dialog的逻辑，完成一些View的公共逻辑操作
 */
abstract class BaseActivity<TP : BasePresenter?> :
    VivoBaseActivity(), ActivityCompat.OnRequestPermissionsResultCallback, BaseView<TP> {

    /**
     * presenter,由子类实例化
     */
    @get:JvmName("presenterValue")
    @set:JvmName("presenterValue")
    var presenter: TP? = null

    /**
     * 在不使用Activity内部Handler的情况下，供其他类使用
     */
    lateinit var mainHandler: Handler

    /**
     * 版本更新dialog
     */
    lateinit var mDialog: VivoUpgradeDialog

    /**
     * Toast
     */
    private var toast: Toast? = null

    /**
     * 当前升级是否为自动升级
     */
    fun isAutoUpgrade(): Boolean = isAutoUpgrade

    /**
     * Written only by showAutoUpgradeDialog. The cancel listener reads it, so the "no more
     * warning" checkbox records an ignore time only for automatic prompts.
     */
    private var isAutoUpgrade = false

    /**
     * 初始化presenter，由子类调用父类方法传入，提供给Activity，方便在Activity中直接进行访问
     * @param p Presenter实例
     */
    override fun setPresenter(p: TP) {
        // This does the same as attachPresenter. onActivityResult, onRequestPermissionsResult and
        // the upgrade listeners dereference presenter with !!, so one of the two must run before
        // those callbacks arrive.
        presenter = p
    }

    /**
     * The property's JVM accessors are renamed to presenterValue, which leaves the JVM name
     * getPresenter free for this explicit function.
     */
    fun getPresenter(): TP? = presenter

    /**
     * 网络设置提示上下文对话框
     */
    private var networkDialog: AlertDialog? = null

    /**
     * 网络设置提示移动数据时对话框
     */
    private var mobileDataDialog: AlertDialog? = null

    /**
     * 网络设置提示连接上下文对话框
     */
    private var connectDialog: AlertDialog? = null

    /**
     * 设置是否允许移动数据
     */
    fun setAllowMobileData(allow: Boolean) {
        // Writes the companion-level @JvmField flag, so the choice is shared by every BaseActivity
        // instance and Java sees it as a static field.
        allowMobileData = allow
    }

    /**
     * 如果APK正在下载，就进行后台下载
     * @param isBackgroundDownload
     */
    fun setBackgroundDownload(isBackgroundDownload: Boolean) {
        // The confirm listener sets this to true when it hides a running download and to false
        // just before it starts a new download from the NORMAL state.
        this.isBackgroundDownload = isBackgroundDownload
    }

    /**
     * 是否需要后台下载
     */
    fun isBackgroundDownload(): Boolean = isBackgroundDownload

    /**
     * These members live in the companion, so they are shared across instances. Upgrade info
     * stored by showAutoUpgradeDialog in one activity is reused by showUpgradeDialog in any other.
     */
    companion object {
        private const val TAG = "ChildrenMode.BaseActivity"

        /**
         * 是否允许使用移动数据
         */
        @JvmField
        var allowMobileData = false

        /**
         * Upgrade Info信息
         */
        private var upgradeInfo: AppUpgradeInfo? = null
    }

    /**
     * 点击确定按键时的监听
     */
    private val upgradeClickListener = View.OnClickListener {
        // NORMAL starts a download, or the storage-permission flow if permission is missing.
        // DOWNLOADED installs the APK and closes the dialog. FAILED retries and keeps the dialog
        // open so it can show progress again. DOWNLOADING hides the dialog and lets the download
        // continue in the background.
        when (mDialog.state) {
            VivoUpgradeDialog.DialogState.NORMAL -> {
                if (isStoragePermissionGranted()) {
                    setBackgroundDownload(false)
                    presenter!!.startDownload()
                } else {
                    // Before the first request, shouldShowRequestPermissionRationale also returns
                    // false, so the stored flag is what separates "never asked" from "asked and
                    // permanently refused". The first request is made unconditionally. Later, a
                    // false rationale leads to an explanatory dialog instead of another request.
                    if (!PreferenceModel.getInstance().getRequestStoragePermissionFirst()) {
                        requestStoragePermission()
                        PreferenceModel.getInstance().setRequestStoragePermissionFirst(true)
                    } else {
                        if (shouldShowStoragePermissionRationale()) {
                            requestStoragePermission()
                        } else {
                            showStoragePermissionRequiredDialog()
                        }
                    }
                }
            }
            VivoUpgradeDialog.DialogState.DOWNLOADED -> {
                presenter!!.installApk()
                mDialog.dismiss()
            }
            VivoUpgradeDialog.DialogState.FAILED -> presenter!!.startDownload()
            VivoUpgradeDialog.DialogState.DOWNLOADING -> {
                setBackgroundDownload(true)
                mDialog.dismiss()
            }
            else -> {}
        }
    }

    /**
     * 取消时的响应
     */
    private val cancelClickListener = View.OnClickListener {
        // Every state dismisses the dialog and then calls the onUpgradeDismissed hook. NORMAL may
        // first record an ignore time, and DOWNLOADING first asks the presenter to cancel the
        // transfer.
        when (mDialog.state) {
            VivoUpgradeDialog.DialogState.NORMAL -> {
                // The current time is stored as the ignore time only when the prompt was automatic
                // and the checkbox is ticked. Cancelling a manually requested check stores
                // nothing.
                if (this@BaseActivity.isAutoUpgrade() && mDialog.isNoMoreWarningChecked()) {
                    PreferenceModel.getInstance().setIgnoreTime(System.currentTimeMillis())
                }
                LogUtil2.d(TAG, "mCancelListener  mDialog is $mDialog")
                mDialog.dismiss()
                onUpgradeDismissed()
            }
            VivoUpgradeDialog.DialogState.DOWNLOADING -> {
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
            else -> {}
        }
    }

    /**
     * 是否为后台下载
     */
    private var isBackgroundDownload = false

    /**
     * 版本检测进度提示
     */
    private var checkUpgradeProgress: ProgressDialog? = null

    /**
     * Called from onCreate after the default title bar is set up, so subclasses can override title
     * settings here.
     */
    abstract fun initData(savedInstanceState: Bundle?)

    /**
     * 当前页面按下HOME键的标志
     */
    fun addHomeKeyControl() {
        ActivityUtils.addHomeKeyControlFlag(this)
    }

    /**
     * 记录当前窗口是否处于显示
     */
    private var isResumed = false

    /**
     * @param showOrHide true show, false hide
     */
    open fun setDividerVisible(showOrHide: Boolean) {
        // Looks up a method named showDivider that takes a primitive boolean. getDeclaredMethod
        // searches only the direct superclass, and any failure, such as a missing method or denied
        // access, is caught and logged, which makes the call a no-op. The function is open, so
        // subclasses can replace it.
        try {
            val method = VivoBaseActivity::class.java.getDeclaredMethod(
                "showDivider", java.lang.Boolean.TYPE
            )
            method.setAccessible(true)
            method.invoke(this, showOrHide)
        } catch (e: Exception) {
            LogUtil2.d(TAG, "Exception $e")
        }

    }

    /**
     * Empty hook that the cancel listener calls after each upgrade-dialog dismissal. Subclasses
     * override it to continue their own flow.
     */
    override fun onUpgradeDismissed() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogUtil2.d(TAG, "onCreate $this")
        initTitleBar()
        // This runs after initTitleBar, so title changes made by a subclass here override the
        // defaults. mainHandler is assigned only after this call, so initData must not read it:
        // lateinit would throw.
        initData(savedInstanceState)

        // Registration with the application's activity stack is undone in onDestroy.
        // ExitClickListener relies on this stack to close every screen.
        ChildrenModeAppLication.Companion.getInstance().getActivityStackManager()?.addActivity(this)
        mainHandler = Handler(mainLooper)
        // The divider is hidden only when DeviceUtils reports a ROM version of 11 or higher. On
        // lower versions the superclass default stays.
        if (DeviceUtils.IoUtils.getRomVersion() >= 11) {
            setDividerVisible(false)
        }
    }

    /**
     * The back button in the title bar finishes this activity. Subclasses can change that in
     * initData because initData runs afterwards.
     */
    private fun initTitleBar() {
        showTitleLeftButton()
        setTitleLeftButtonIcon(BbkTitleView.TITLE_BTN_BACK)
        val listener = object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        }
        setTitleLeftButtonClickListener(listener)
    }

    override fun onResume() {
        super.onResume()
        LogUtil2.d(TAG, "onResume $this")
        // showAutoUpgradeDialog checks this flag and drops automatic prompts while the screen is
        // not in the foreground.
        isResumed = true
        ReportManager.getInstance().report()
    }

    override fun onPause() {
        super.onPause()
        LogUtil2.d(TAG, "onPause $this")
        isResumed = false
        // A pending version-check spinner is closed whenever the screen leaves the foreground.
        dismissCheckUpgradeProgress()
    }

    /**
     * Open alternative to setPresenter with the same effect, for subclasses that need extra work
     * when the presenter is attached.
     */
    open fun attachPresenter(p: TP) {
        presenter = p
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        LogUtil2.d(TAG, "onActivityResult $this")
        // Every result code is passed to the presenter, which decides what to do with it.
        presenter!!.onActivityResult(requestCode, resultCode, data)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        LogUtil2.d(TAG, "onNewIntent $this")
    }

    override fun onBackPressed() {
        super.onBackPressed()
        LogUtil2.d(TAG, "onBackPressed")
    }

    /**
     * The presenter is released first. Then the connect dialog is closed, since it cannot be
     * dismissed by back or outside touch.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (presenter != null) {
            presenter!!.onDestroy()
        }
        dismissConnectDialog()
        ChildrenModeAppLication.Companion.getInstance().getActivityStackManager()?.removeActivity(this)
        LogUtil2.d(TAG, "onDestroy $this")
    }

    override fun showMessageDialog(msg: String) {
        val builder = AlertDialog.Builder(this, R.style.DialogStyle)
        builder.setTitle(R.string.dlg_tips_title)
            .setMessage(msg)
            .setPositiveButton(android.R.string.ok, null)
        builder.create().show()
    }

    override fun showToast(txt: String) {
        // Any previous toast is cancelled and a new one created, so quick successive messages
        // replace each other instead of queuing.
        if (toast == null) {
            toast = Toast.makeText(this, txt, Toast.LENGTH_SHORT)
        } else {
            toast!!.cancel()
            toast = Toast.makeText(this, txt, Toast.LENGTH_SHORT)
            toast!!.setText(txt)
        }
        toast!!.show()
    }

    /**
     * A missing target activity produces a toast, and a SecurityException is only logged. In both
     * cases the caller gets no exception.
     */
    override fun startActivity(intent: Intent) {
        try {
            super.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            val str = getString(R.string.activity_not_found)
            showToast(str)
        } catch (ex: SecurityException) {
            LogUtil2.e(TAG, "startActivity failed!", ex)
        }
    }

    /**
     * Same failure handling as startActivity, applied to launches that expect a result.
     */
    override fun startActivityForResult(intent: Intent, requestCode: Int) {
        try {
            super.startActivityForResult(intent, requestCode)
        } catch (e: ActivityNotFoundException) {
            val str = getString(R.string.activity_not_found)
            showToast(str)
        } catch (ex: SecurityException) {
            LogUtil2.e(TAG, "startActivity failed!", ex)
        }
    }

    /**
     * 网络设置提示dialog
     */
    override fun showNetworkSettingsDialog() {

        //当前Dialog状态,如果Dialog正在显示,则不再提示
        val dialog = networkDialog
        // Guards against a second copy while one is visible. Otherwise a new dialog is built each
        // time and the stored reference is replaced.
        if (dialog != null && dialog.isShowing) return

        val builder = AlertDialog.Builder(this, R.style.DialogStyle)
        builder.setTitle(R.string.set_network_title)
        // The message text depends on whether the device is an overseas build.
        if (DeviceUtils.IoUtils.isOversea()) {
            builder.setMessage(R.string.set_network_msg_oversea)
        } else {
            builder.setMessage(R.string.set_network_msg)
        }
        val okListener = object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                dialog.dismiss()
            }
        }

        builder.setPositiveButton(R.string.gotit, okListener)
        networkDialog = builder.create()
        // Layout is centred, full width, with a height that fits the content.
        val window = networkDialog!!.getWindow()
        val lp = window?.getAttributes()
        if (lp != null) {
            lp.gravity = Gravity.CENTER
        }
        if (lp != null) {
            lp.width = MATCH_PARENT
        }
        if (lp != null) {
            lp.height = WRAP_CONTENT
        }

        networkDialog?.let {
            it.setCancelable(true)
            it.setCanceledOnTouchOutside(true)
            it.show()
        }
    }

    /**
     * Does nothing if the connect dialog was never created or is already hidden.
     */
    private fun dismissConnectDialog() {
        if (connectDialog == null || !connectDialog!!.isShowing) {
            return
        }
        connectDialog!!.dismiss()
    }

    /**
     * 网络设置提示dialog
     */
    override fun showMobileDataDialog() {
        if (mobileDataDialog != null && mobileDataDialog!!.isShowing) {
            return
        }
        val builder = AlertDialog.Builder(this, R.style.AlertDialog_Theme)
        builder.setTitle(R.string.dlg_tips_title)
        builder.setMessage(R.string.use_network_msg)
        val okListener = object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                try {
                    // "Continue" asks the presenter to run the upgrade check again with two fixed
                    // flags. Any exception is printed, and the dialog closes as usual.
                    presenter!!.checkUpgrade(this@BaseActivity, true, false)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        val cancelListener = DialogInterface.OnClickListener { dialog, _ ->
            dialog.dismiss()
        }
        builder.setPositiveButton(R.string.keepon, okListener)
        builder.setNegativeButton(R.string.cancel, cancelListener)
        mobileDataDialog = builder.create()
        val window = mobileDataDialog!!.getWindow()
        window?.let {
            val attributes = window.getAttributes()
            attributes?.let {
                attributes.gravity = Gravity.CENTER
                attributes.width = MATCH_PARENT
                attributes.height = WRAP_CONTENT
            }

        }
        if (mobileDataDialog != null) {
            mobileDataDialog!!.setCancelable(true)
            mobileDataDialog!!.setCanceledOnTouchOutside(true)
            mobileDataDialog!!.show()
            // Button colours are set after show(), because AlertDialog creates its buttons only
            // once it is shown and getButton would return null before that.
            mobileDataDialog!!.getButton(AlertDialog.BUTTON_NEGATIVE)
                .setTextColor(resources.getColor(R.color.childremode_theme_color))
            mobileDataDialog!!.getButton(AlertDialog.BUTTON_POSITIVE)
                .setTextColor(resources.getColor(R.color.childremode_theme_color))
        }
    }

    /**
     * Called by the connect dialog's continue button after the tip preference is saved and a
     * report is sent.
     */
    protected fun onConnectDialogConfirmed() {

    }

    /**
     * 网络设置提示连接上下文对话框
     */
    override fun showConnectDialog(connectState: Boolean) {

        // On overseas builds this method shows nothing, whatever connectState is.
        if (!DeviceUtils.IoUtils.isOversea()) {
            //海外屏蔽
            if (connectDialog != null && connectDialog!!.isShowing) {
                return
            }
            val context = this
            val builder = AlertDialog.Builder(context, R.style.AlertDialog_Theme)
            val checkDiaLog = LayoutInflater.from(context).inflate(R.layout.save_warning_dialog, null)
            builder.setView(checkDiaLog)
            builder.setTitle(R.string.dlg_tips_title)
            builder.setPositiveButton(R.string.keepon, object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, which: Int) {
                    try {
                        // Saves that the user accepted the connection tip before reporting.
                        PreferenceModel.getInstance().setConnectTips(true)
                        LogUtil2.d(TAG, "showConnectDialog onClick")
                        ReportManager.getInstance().report()

                        onConnectDialogConfirmed()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
            })
            // Exit dismisses the dialog and finishes every tracked activity.
            builder.setNegativeButton(R.string.exit, ExitClickListener)
            connectDialog = builder.create()
            val window = connectDialog!!.getWindow()
            if (window != null) {
                val lp = window.getAttributes()
                if (lp != null) {
                    // This dialog is anchored to the bottom of the screen, unlike the centred
                    // network dialogs.
                    lp.gravity = Gravity.BOTTOM
                }
                if (lp != null) {
                    lp.width = MATCH_PARENT
                }
                if (lp != null) {
                    lp.height = WRAP_CONTENT
                }
            }
            // Not cancelable, so back and outside touches are ignored and the user must choose
            // continue or exit.
            connectDialog!!.setCancelable(false)
            connectDialog!!.show()
        }
    }

    /**
     * 隐藏版本更新对话框
     */
    override fun dismissUpgradeDialog() {
        if (mDialog.isShowing) {
            mDialog.dismiss()
        }
    }

    /**
     * 版本更新对话框
     * @param state 对话框状态
     */
    override fun showUpgradeDialog(state: VivoUpgradeDialog.DialogState) {
        // Content comes from the shared upgradeInfo when one is cached. When none is cached, only
        // the state changes and the dialog keeps whatever text it had.
        LogUtil2.d(TAG, "showUpgradeDialog mDialog $mDialog")
        //设置更新版本信息
        if (upgradeInfo != null) {
            mDialog.showNewVersionTitle(upgradeInfo!!.getPackageName())

            mDialog.setVersionText(upgradeInfo!!.getNewVerName())

            //设置升级内容
            val content = upgradeInfo!!.getUpdateContent()

            mDialog.setMessage(content)
            //设置新的APK大小
            mDialog.setVersionSize(upgradeInfo!!.getApkSize())
        }
        //设置升级对话框状态
        mDialog.state = state
        mDialog.show()
    }

    override fun showAutoUpgradeDialog(
        state: VivoUpgradeDialog.DialogState,
        info: AppUpgradeInfo, isAuto: Boolean
    ) {
        LogUtil2.d(TAG, "isAuto showUpgradeDialog mDialog $mDialog")
        // Ignored while paused. In that case neither the auto flag nor the upgrade info is stored.
        if (!isResumed) {
            return
        }
        isAutoUpgrade = isAuto
        // Stores the info in the companion, so later showUpgradeDialog calls from any activity can
        // refill the dialog.
        upgradeInfo = info
        mDialog.showNewVersionTitle(info.getPackageName())

        mDialog.setVersionText(info.getNewVerName())

        val content = info.getUpdateContent()

        mDialog.setMessage(content)
        mDialog.setVersionSize(info.getApkSize())
        //自动升级时，提示更新
        mDialog.setShowWarning(isAuto)
        mDialog.state = state
        mDialog.show()
    }

    /**
     * 设置升级对话框进度
     * @param percent 升级进度百分比
     */
    override fun setUpgradeProgress(percent: Float) {
        mDialog.setProgress(percent)
    }

    /**
     * 获取升级对话框状态
     * @return 升级对话框状态
     */
    override fun getUpgradeState(): VivoUpgradeDialog.DialogState = mDialog.state

    override fun showCheckUpgradeProgress() {
        // The title is empty and only the tip text is shown. The reference is kept so
        // dismissCheckUpgradeProgress can close it.
        checkUpgradeProgress = ProgressDialog.show(
            this,
            "",
            resources.getString(R.string.checkupgrade_tips)
        )
    }

    override fun dismissCheckUpgradeProgress() {
        // The reference is cleared only when the spinner was still showing. A spinner that has
        // already closed keeps its reference.
        checkUpgradeProgress?.let {
            if (it.isShowing()) {
                it.dismiss()
                checkUpgradeProgress = null
            }
        }
    }

    private fun isStoragePermissionGranted() : Boolean {
        return ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") ==
                PackageManager.PERMISSION_GRANTED
    }

    fun requestStoragePermission() {
        // 101: 存储权限请求码
        ActivityCompat.requestPermissions(this,
            arrayOf("android.permission.WRITE_EXTERNAL_STORAGE"),
            101)
    }

    /**
     * Every permission result, including request code 101 from requestStoragePermission, goes to
     * the presenter, which decides whether to start the download.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>,
        grantResults: IntArray) {
        presenter!!.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    private fun shouldShowStoragePermissionRationale(): Boolean {
        return ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")
    }

    private fun showStoragePermissionRequiredDialog() {
        // The upgrade dialog is closed first so the explanation does not appear on top of it.
        // After granting, the user has to start the upgrade again.
        if (mDialog.isShowing) {
            mDialog.dismiss()
        }

        val builder = AlertDialog.Builder(this, R.style.DialogStyle)
        builder.setTitle(R.string.upgrade_title_tips)
        builder.setMessage(R.string.upgrade_storage_permission_require)
        builder.setPositiveButton(R.string.gotit, StoragePermissionOkListener)
        val dialog = builder.create()
        dialog.setCancelable(true)

        dialog.setCanceledOnTouchOutside(true)
        dialog.show()
    }

    override fun onConnectionChanged(arg0: Boolean) {
    }

    /**
     * Exposed so the upgrade dialog's confirm button can be wired to the state-based handler
     * above.
     */
    fun getUpgradeClickListener(): View.OnClickListener {
        return upgradeClickListener
    }

    /**
     * Exposed so the upgrade dialog's cancel button can be wired to the state-based cancel
     * handler.
     */
    fun getCancelClickListener(): View.OnClickListener {
        return cancelClickListener
    }
}
