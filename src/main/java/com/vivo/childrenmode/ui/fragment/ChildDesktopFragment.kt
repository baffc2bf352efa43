/*
 * Hosts the children-mode desktop: it inflates the workspace layout, connects a WorkspacePresenter
 * to the shared DragController and RequestDispatcher, and acts as the home view that
 * HomePresenterImpl drives. Desktop mode is tracked in currentState and previousState, and every
 * transition goes through changeState, which builds a StateChangeRequest and dispatches it. The
 * lifecycle callbacks keep this in step: onCreate opens the requested package except on first
 * launch, onResume reloads and restores the folder blur, onStop sets the flag handleBack reads,
 * and onDestroy saves a screenshot before releasing the presenters. It also manages the upgrade
 * dialog, a delete-app notice and an app store tip that is shown once.
 */
package com.vivo.childrenmode.ui.fragment

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.vivo.childrenmode.ChildrenModeAppLication
import com.vivo.childrenmode.R
import com.vivo.childrenmode.common.analytics.report.ReportManager
import com.vivo.childrenmode.common.report.tracker.ExposureTracker
import com.vivo.childrenmode.common.util.DesktopConfig
import com.vivo.childrenmode.common.util.DeviceUtils
import com.vivo.childrenmode.contract.HomeContract
import com.vivo.childrenmode.manager.GuidanceManager
import com.vivo.childrenmode.manager.RequestDispatcher
import com.vivo.childrenmode.model.MainModel
import com.vivo.childrenmode.model.PreferenceModel
import com.vivo.childrenmode.presenter.HomePresenterImpl
import com.vivo.childrenmode.presenter.WorkspacePresenter
import com.vivo.childrenmode.ui.activity.MainActivity
import com.vivo.childrenmode.ui.activity.view.BlurView
import com.vivo.childrenmode.ui.activity.view.UpgradeDialog
import com.vivo.childrenmode.ui.view.DesktopAlphaController
import com.vivo.childrenmode.ui.view.DragLayer
import com.vivo.childrenmode.ui.view.Workspace
import com.vivo.childrenmode.ui.view.dragndrop.DragController
import com.vivo.childrenmode.ui.view.folder.Folder
import com.vivo.childrenmode.ui.view.indicator.AnimIndicator
import com.vivo.childrenmode.ui.view.responsibilitychain.request.StateChangeRequest
import com.vivo.childrenmode.util.FileUtils
import com.vivo.childrenmode.util.LogUtil2 as LogUtil
import com.vivo.childrenmode.util.ThreadUtils
import com.vivo.childrenmode.util.WindowHelper
import com.vivo.common.blur.BlurRenderView
import java.util.ArrayList

/**
 * Registered with GuidanceManager as a listener in onCreate and removed in onDestroy.
 */
class ChildDesktopFragment : Fragment(), HomeContract.HomeView, GuidanceManager.DataChangeListener {
    /**
     * Saved from the workspace in onPause and applied in onCreateView, so a recreated view within
     * this instance opens on the last shown page.
     */
    private var currentPage: Int = 0
    var workspace: Workspace? = null
        private set
    var fakeItemLayout: ViewGroup? = null
        private set
    private var currentWallpaper: Int = 0
    /**
     * Set only when blur rendering is unsupported; otherwise onCreateView sets blurHelper instead,
     * so one of the two is non-null after the view is built.
     */
    var blurView: BlurView? = null
        private set
    var blurHelper: DesktopAlphaController? = null
        private set
    private var indicator: AnimIndicator? = null
    /**
     * Screen width read once in onCreate and used as the screenshot width in createBitmap,
     * whatever the child's own width is.
     */
    private var workspaceWidth: Int = 0
    private var loadingLayout: View? = null
    /**
     * Compared with the current configuration in onConfigurationChanged to detect a switch between
     * tablet and non-tablet layouts.
     */
    private var isTablet: Boolean = false
    private var needRefresh: Boolean = false
    private var upgradeDialog: Dialog? = null
    var openFolder: Folder? = null
    /**
     * Dialogs registered through addShowingDialog; all of them are cancelled and the list is
     * cleared on resume, configuration change and returnToHome.
     */
    private val showingDialogs = ArrayList<DialogInterface>()
    var dragLayer: DragLayer? = null
        private set
    var backTextView: TextView? = null
        private set
    private var gotoStoreImage: ImageView? = null
    private val mEnabled = true
    /**
     * True from onStop until the next onResume.
     */
    val isStopped: Boolean
        get() = stopped

    private var stopped : Boolean = false
    /**
     * Written only by changeState; previousState holds the state before the latest change, which
     * endDrag uses to leave USER_FOLDER_DRAG.
     */
    var currentState: DesktopConfig.State = DesktopConfig.State.WORKSPACE
        private set
    var previousState: DesktopConfig.State = DesktopConfig.State.WORKSPACE
        private set
    private var presenter: HomeContract.HomePresenter? = null
    private var appStoreTips: View? = null
    private var isResumed = false
    private var workspacePresenter: WorkspacePresenter? = null
    /**
     * Both tip animations are loaded once per instance from the application context, at
     * construction, before any activity is attached.
     */
    private val mTipsShowAnim = AnimationUtils.loadAnimation(ChildrenModeAppLication.getInstance(), R.anim.app_store_tips_start_anim)
    private val mTipsHideAnim = AnimationUtils.loadAnimation(ChildrenModeAppLication.getInstance(), R.anim.app_store_tips_end_anim)
    /**
     * Set in onAttach only when the context is an Activity; reading it before then throws.
     */
    lateinit var mActivity: Activity

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is Activity) {
            mActivity = context
        }
    }

    /**
     * Ignores transit and nextAnim and always returns a fade, entering or exiting according to
     * enter.
     */
    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        val animation = if (enter) {
            AnimationUtils.loadAnimation(context, R.anim.fragment_fade_enter)
        } else {
            AnimationUtils.loadAnimation(context, R.anim.fragment_fade_exit)
        }
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(p0: Animation?) {
            }

            override fun onAnimationEnd(p0: Animation?) {
                // Runs only on the entering animation of the first launch. The flag is cleared
                // before openApp so the app opens once; later launches open it in onCreate instead.
                if (isFirstLanuch && enter && activity != null) {
                    setFirstLanuchFlag()
                    presenter?.let {
                        // The activity null check on the enclosing condition makes the !! here
                        // hold.
                        it.openApp(activity!!.intent.getStringExtra("package"))
                    }
                }
            }

            override fun onAnimationStart(p0: Animation?) {
            }
        })
        return animation
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        LogUtil.d(TAG, "onCreateView")
        // Inflated with a null root, so no container layout params are applied to the root view.
        val view = inflater.inflate(R.layout.child_home_workspace, null)
        dragLayer = view.findViewById<View>(R.id.home_root) as DragLayer
        // Must run after dragLayer is assigned, since updateDragLayerBackground dereferences it
        // with !!.
        updateDragLayerBackground()
        backTextView = view.findViewById(R.id.back_tv)
        gotoStoreImage = view.findViewById(R.id.mGotoStoreIv)
        appStoreTips = view.findViewById(R.id.app_store_tips_tv)
        // Assumes the host is a MainActivity; the cast throws for any other activity.
        backTextView!!.setOnClickListener(View.OnClickListener { (activity as MainActivity).exitDesktop() })
        gotoStoreImage!!.setVisibility(if (DeviceUtils.isAppStoreSupported()) View.VISIBLE else View.GONE)
        // Ends any drag and records exposure at the current position before asking the main
        // presenter to leave the desktop.
        gotoStoreImage!!.setOnClickListener(View.OnClickListener {
            endDrag()
            ExposureTracker.getInstance().trackExposure(ExposureTracker.currentPosition())
            (requireActivity() as MainActivity).mainPresenter?.exitDesktop()
        })

        // The drag controller is a shared singleton; the workspace presenter is both registered
        // with it and added as a drag listener.
        val dc = DragController.getInstance()

        workspace = view.findViewById<View>(R.id.workspace) as Workspace
        DeviceUtils.adaptView(workspace)
        workspacePresenter = WorkspacePresenter(this, workspace)
        workspace!!.setPresenter(workspacePresenter!!)
        dc.register(workspacePresenter)
        dc.addDragListener(workspacePresenter!!)
        // The presenter becomes a handler of the dispatcher that changeState sends
        // StateChangeRequests to; onCreate and onDestroyView clear that dispatcher.
        RequestDispatcher.getInstance().addHandler(workspacePresenter)

        indicator = view.findViewById<View>(R.id.workspace_indicator) as AnimIndicator
        workspace!!.setIndicator(indicator!!)

        loadingLayout = view.findViewById(R.id.loading_layout)
        DeviceUtils.adaptView(loadingLayout)
        // Restores the page saved in onPause.
        workspace!!.setCurrentPage(currentPage)

        if (DeviceUtils.isBlurRenderSupported()) {
            val blur = BlurRenderView(context, null)
            blurHelper = DesktopAlphaController(blur)
            dragLayer!!.addView(blur)
            blurHelper!!.attach()
            // The blur view starts hidden at full alpha.
            blurHelper!!.setVisibility(View.GONE)
            blurHelper!!.alpha = 1f
        } else {
            blurView = BlurView(requireContext())
            // Blurs the wallpaper bitmap once at creation; the !! throws if no wallpaper bitmap is
            // returned.
            blurView!!.background = blurView!!.blurBitmap(DeviceUtils.getWallpaperBitmap()!!)
            blurView!!.visibility = View.GONE
            dragLayer!!.addView(blurView)
        }
        fakeItemLayout = view.findViewById<View>(R.id.fake_item) as ViewGroup
        adaptNavigationBar(view)
        updateWallpaper()
        return view
    }

    /**
     * Sets the bottom margin of home_content to the navigation bar height, or to 0 when there is
     * no bar; both branches write the margin so an earlier value never lingers.
     */
    private fun adaptNavigationBar(view : View) {
        val homeLayout = view.findViewById<View>(R.id.home_content)
        if (DeviceUtils.hasNavigationBar(requireContext())) {
            val height = DeviceUtils.getNavigationBarHeight()
            var lp = homeLayout.layoutParams as ViewGroup.MarginLayoutParams
            lp.bottomMargin = height
            homeLayout.layoutParams = lp
            LogUtil.d(TAG, "adapterNavigationBar navigationBarHeight:$height")
        } else {
            var lp = homeLayout.layoutParams as ViewGroup.MarginLayoutParams
            lp.bottomMargin = 0
            homeLayout.layoutParams = lp
        }
    }

    /**
     * While stopped only the loading layout changes; loadHome is skipped, and onResume calls reload on
     * resume.
     */
    fun handleBack() {
        // Does nothing while the fragment is detached or being removed.
        if (!isDetached() && !isRemoving()) {
            setLoadingVisible(true)
            if (!stopped) {
                presenter!!.loadHome()
            }
        }
    }

    private fun setLoadingVisible(visible: Boolean) {
        if (loadingLayout != null) {
            val vis = if (visible) View.VISIBLE else View.GONE
            // Writes visibility only when it differs from the current value.
            if (loadingLayout!!.getVisibility() != vis) {
                loadingLayout!!.setVisibility(vis)
            }
        }
    }

    /**
     * Only blurHelper is released here; the BlurView fallback is left as is.
     */
    fun releaseBlurOnExit() {
        LogUtil.d(TAG, "handleWhenExit")

        if (blurHelper != null) {
            blurHelper!!.release()
        }
    }

    /**
     * A call with the current state returns at once. Example: from USER_FOLDER to WORKSPACE,
     * previousState becomes USER_FOLDER, currentState becomes WORKSPACE, the folder icon is marked
     * to update its preview, the back text is shown, and the request is dispatched.
     */
    fun changeState(newState: DesktopConfig.State, folder: Folder?) {
        if (currentState === newState) {
            return // 切换到相同的状态
        }

        LogUtil.d(TAG, "MainActivity state changed, old state: " + currentState + ", new state: " + newState + " folder=" + folder)
        // Built from the old state before the fields are overwritten, so the request carries both
        // ends of the transition.
        val request = StateChangeRequest(currentState, newState, folder)

        previousState = currentState
        currentState = newState

        // && binds tighter than ||, so this matches two pairs: leaving USER_FOLDER for WORKSPACE,
        // or leaving USER_FOLDER_DRAG for DRAG; both mean a folder is being left.
        if (currentState === DesktopConfig.State.WORKSPACE && previousState === DesktopConfig.State.USER_FOLDER ||
                currentState === DesktopConfig.State.DRAG && previousState === DesktopConfig.State.USER_FOLDER_DRAG) {
            if (folder != null) {
                val fi = folder.folderIcon
                fi?.needUpdatePreview = true
            }
        }

        // INVISIBLE rather than GONE during both drag states, so the back text keeps its layout
        // space.
        backTextView!!.setVisibility(if (currentState !== DesktopConfig.State.DRAG && currentState !== DesktopConfig.State.USER_FOLDER_DRAG) View.VISIBLE else View.INVISIBLE)
        // Dispatched last, so handlers see currentState and previousState already updated.
        RequestDispatcher.getInstance().dispatch(request)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        LogUtil.d(TAG, "onCreate")
        // Runs before onCreateView adds the workspace presenter, so handlers left from an earlier
        // instance are dropped first.
        RequestDispatcher.getInstance().clear()
        GuidanceManager.getInstance().addListener(this)
        workspaceWidth = DeviceUtils.getScreenWidth(requireActivity())
        // The presenter exists before super.onCreate and before the openApp call below.
        presenter = HomePresenterImpl(this)
        super.onCreate(savedInstanceState)
        isTablet = DeviceUtils.isTablet(requireActivity())

        ReportManager.getInstance().flush()

        // On first launch, opening the app waits for the end of the entering animation in
        // onCreateAnimation.
        if (!isFirstLanuch) {
            presenter?.let {
                it.openApp(requireActivity().intent.getStringExtra("package"))
            }
        }
        // Registers this fragment with the host MainActivity and marks the desktop as the current
        // home state; the cast requires a MainActivity host.
        val mainActivity = activity as MainActivity
        mainActivity.setHomeState(MainActivity.HomeState.DESKTOP)
        mainActivity.desktopFragment = this
    }

    override fun onResume() {
        super.onResume()
        LogUtil.d(TAG, "onResume")
        WindowHelper.applyWindowFlags(requireActivity())
        // Cleared here so handleBack can call loadHome again.
        stopped = false
        isResumed = true
        updateWallpaper()
        MainActivity.getInstance()?.setNavBarVisibility(View.GONE)

        // The folder blur is paused in onPause while a folder is open, so it is given the wallpaper
        // again on resume.
        if ((currentState === DesktopConfig.State.USER_FOLDER || currentState === DesktopConfig.State.USER_FOLDER_DRAG)
                && DeviceUtils.isBlurRenderSupported()) {
            blurHelper?.setBitmap(DeviceUtils.getWallpaperBitmap())
        }
        // Any dialog registered with addShowingDialog is cancelled on every resume.
        dismissShowingDialogs()
        // The home data is reloaded on every resume.
        presenter!!.reload()
    }

    /**
     * Compares the constant state of the current decor background with that of a freshly loaded
     * wallpaper drawable and replaces the background only when they differ, so an unchanged
     * wallpaper setting normally leaves it untouched.
     */
    private fun updateWallpaper() {
        val num = PreferenceModel.Companion.getInstance().getWallpaper24()
        LogUtil.d(TAG, "mCurrentWallpaper = $currentWallpaper, num = $num")
        val window = requireActivity().window
        val view = window.decorView
        val drawable = view.background
        val drawableState = drawable.constantState
        val drawableState2 = requireActivity().getDrawable(DeviceUtils.getWallpaperRes(num))?.constantState
        if (drawableState != drawableState2) {
            view.background = requireActivity().getDrawable(DeviceUtils.getWallpaperRes(num))
        }
    }

    /**
     * Pauses the folder blur while a folder is open; onResume hands it the wallpaper again.
     */
    override fun onPause() {
        super.onPause()
        LogUtil.d(TAG, "onPause")

        if ((currentState === DesktopConfig.State.USER_FOLDER || currentState === DesktopConfig.State.USER_FOLDER_DRAG)
                && DeviceUtils.isBlurRenderSupported()) {
            blurHelper?.pause()
        }
        // Saved here so onCreateView can restore the page.
        currentPage = workspace!!.getCurrentPage()
    }

    override fun onStop() {
        super.onStop()
        // handleBack checks this flag to skip loadHome until the next onResume.
        stopped = true
    }

    /**
     * The screenshot is saved before workspace is set to null, because saveScreenShot returns
     * early once workspace is null.
     */
    override fun onDestroy() {
        super.onDestroy()
        LogUtil.d(TAG, "onDestroy")
        GuidanceManager.getInstance().removeListener(this)
        if (blurHelper != null) {
            blurHelper!!.release()
        }

        if (appStoreTips != null) {
            appStoreTips!!.clearAnimation()
        }

        saveScreenShot()
        isResumed = false
        workspace!!.releasePresenter()
        presenter!!.release()
        workspace = null
        workspacePresenter = null
    }

    /**
     * True in either drag state, inside a folder or on the workspace.
     */
    fun isDragging(): Boolean {
        return currentState === DesktopConfig.State.DRAG || currentState === DesktopConfig.State.USER_FOLDER_DRAG
    }

    /**
     * Does nothing if already dragging; otherwise picks the folder drag state when a folder is
     * open and plain DRAG in every other state.
     */
    fun startDrag() {
        if (currentState !== DesktopConfig.State.USER_FOLDER_DRAG && currentState !== DesktopConfig.State.DRAG) {
            if (currentState === DesktopConfig.State.USER_FOLDER) {
                changeState(DesktopConfig.State.USER_FOLDER_DRAG, openFolder)
            } else {
                changeState(DesktopConfig.State.DRAG, null)
            }
        }
    }

    /**
     * The drag controller is always cancelled, but the state changes only when the drag layer is
     * not screen-locked. Example: WORKSPACE to USER_FOLDER to USER_FOLDER_DRAG leaves
     * previousState as USER_FOLDER, so this returns to the open folder.
     */
    fun endDrag() {
        DragController.getInstance().cancel()
        if (!dragLayer!!.isScreenLocked) {
            if (currentState === DesktopConfig.State.USER_FOLDER_DRAG) {
                changeState(previousState, openFolder)
            } else {
                // Any state other than folder drag falls back to the workspace.
                backToWorkspace()
            }
        }
    }

    /**
     * Passes openFolder so changeState can mark that folder's icon preview for update.
     */
    fun backToWorkspace() {
        if (currentState !== DesktopConfig.State.WORKSPACE) {
            changeState(DesktopConfig.State.WORKSPACE, openFolder)
        }
    }

    /**
     * Re-reads the wallpaper background and the workspace and indicator margins from resources,
     * since dimensions may differ per configuration, and cancels registered dialogs.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateDragLayerBackground()
        dismissShowingDialogs()
        val nowTablet = DeviceUtils.isTablet(requireActivity())
        if (isTablet != nowTablet) {
            // Flips the flag to match nowTablet and sets needRefresh.
            isTablet = !isTablet
            needRefresh = true
        }
        saveScreenShot()
        if (openFolder != null) {
            // Recomputes the open folder's layout params for the new configuration.
            openFolder!!.setLayoutParams(openFolder!!.getFolderLayoutParam())
        }
        var lp = workspace!!.layoutParams as RelativeLayout.LayoutParams
        lp.topMargin = resources.getDimensionPixelSize(R.dimen.launcher_workspace_margin_top)
        workspace!!.layoutParams = lp

        lp = indicator!!.layoutParams as RelativeLayout.LayoutParams
        lp.bottomMargin = resources.getDimensionPixelSize(R.dimen.launcher_dot_margin_bottom)
        indicator!!.layoutParams = lp
    }

    /**
     * Uses cancel, not dismiss, on each registered dialog, then empties the list.
     */
    private fun dismissShowingDialogs() {
        LogUtil.d(TAG, "dismissShowingDialog")
        for (di in showingDialogs) {
            di.cancel()
        }
        showingDialogs.clear()
    }

    fun addShowingDialog(di: DialogInterface) {
        LogUtil.d(TAG, "addShowingDlg: $di")
        showingDialogs.add(di)
    }

    fun removeShowingDialog(di: DialogInterface) {
        LogUtil.d(TAG, "removeShowingDlg: $di")
        showingDialogs.remove(di)
    }

    /**
     * Loads the drawable through the application context, unlike updateWallpaper, which uses the
     * activity.
     */
    private fun updateDragLayerBackground() {
        val num = PreferenceModel.Companion.getInstance().getWallpaper24()
        dragLayer!!.background = ChildrenModeAppLication.getInstance().getDrawable(DeviceUtils.getWallpaperRes(num))
    }

    /**
     * Draws the first workspace child on the calling thread and writes the PNG on a worker thread,
     * overwriting the same cache file each time; it is skipped when there is no child or its
     * height is 0.
     */
    private fun saveScreenShot() {
        if (workspace == null) {
            LogUtil.d(TAG, "saveScreenShot mWorkSpace is null return")
            return
        }
        val child = workspace!!.getChildAt(0)
        if (null != child && child.height > 0) {
            val bitmap = createBitmap(child)
            ThreadUtils.runOnWorker(Runnable {
                LogUtil.d(TAG, "try to saveScreenShot")
                FileUtils.saveBitmap(ChildrenModeAppLication.getInstance().cacheDir, "cmscreenshot.png", bitmap, false)
            })
        }
    }

    private fun createBitmap(view: View): Bitmap {
        val canvas = Canvas()
        val height = view.height
        // Width is the screen width read in onCreate, not the child's width. For example, 1080 x 1600
        // at 4 bytes per pixel is 6,912,000 bytes.
        val bitmap = Bitmap.createBitmap(workspaceWidth, height, Bitmap.Config.ARGB_8888)
        canvas.setBitmap(bitmap)
        view.draw(canvas)
        // Detaches the bitmap from the canvas once drawing is done.
        canvas.setBitmap(null)
        return bitmap
    }

    /**
     * Asks MainModel to refresh workspace data and saves that settings guidance has finished.
     */
    override fun onGuidanceFinished() {
        MainModel.Companion.getInstance().sendWorkSpaceDataChangeRequest()
        PreferenceModel.Companion.getInstance().setSettingsGuidanceFinished(true)
    }

    override fun isUpgradeDialogShowing(): Boolean {
        // False when the dialog has never been created.
        return upgradeDialog?.isShowing?:false
    }

    /**
     * The dialog is created on first use and reused afterwards; touches outside do not close it,
     * and dismissing it shows the app store tip only while the fragment is resumed.
     */
    override fun showUpgradeDialog() {
        if (context == null) {
            return
        }

        if (upgradeDialog == null) {
            upgradeDialog = UpgradeDialog(requireContext(), R.style.UpgradeDialog)
            upgradeDialog!!.setOnDismissListener(DialogInterface.OnDismissListener {
                if (isResumed()) {
                    showAppStoreTips()
                }
            })
            upgradeDialog!!.setCanceledOnTouchOutside(false)
        }
        upgradeDialog!!.show()
    }

    /**
     * Not cancelable, so only the confirm button closes it; that button saves that the user was
     * notified and reloads the home data.
     */
    override fun showDeleteAppDialog() {
        val builder = AlertDialog.Builder(context, R.style.AlertDialog_Theme)
        builder.setTitle(R.string.dlg_tips_title_remind).setMessage(R.string.delete_app_noti_content).setPositiveButton(R.string.gotit) { dialog,id ->
            PreferenceModel.Companion.getInstance().setNotifiedAppDeleted(true)
            presenter!!.reload()
        }.setCancelable(false)
        builder.create().show()
    }

    /**
     * Shown at most once: the saved flag is set when the show animation starts, the hide runnable
     * is posted 5000 ms after it ends, and the end of the hide animation removes the view.
     */
    override fun showAppStoreTips() {
        if (PreferenceModel.Companion.getInstance().getBooleanValue("rec_app_store_tips_showed", false) || appStoreTips == null
                || !DeviceUtils.isAppStoreSupported() || activity == null) {
            return
        }
        appStoreTips!!.setVisibility(View.VISIBLE)
        mTipsShowAnim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
                // Set at the start of the animation, so the tip counts as shown even if the
                // animation is interrupted.
                PreferenceModel.Companion.getInstance().setBooleanValue("rec_app_store_tips_showed", true)
            }

            override fun onAnimationEnd(animation: Animation) {
                appStoreTips?.postDelayed(mHideTipsRunnable, 5000)
            }

            override fun onAnimationRepeat(animation: Animation) {

            }
        })
        mTipsHideAnim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {

            }

            override fun onAnimationEnd(animation: Animation) {
                hideTips()
            }

            override fun onAnimationRepeat(animation: Animation) {

            }
        })
        appStoreTips!!.startAnimation(mTipsShowAnim)
    }

    /**
     * Drops the pending hide, stops the show animation and plays the hide animation, but only
     * while the tip is visible.
     */
    fun cancelTips() {
        if (appStoreTips == null) {
            return
        }

        appStoreTips!!.removeCallbacks(mHideTipsRunnable)
        if (appStoreTips!!.getVisibility() == View.VISIBLE) {
            mTipsShowAnim.cancel()
            appStoreTips!!.startAnimation(mTipsHideAnim)
        }
    }

    /**
     * Clears any running animation before hiding, so the view stays gone.
     */
    private fun hideTips() {
        if (appStoreTips != null) {
            appStoreTips!!.clearAnimation()
            appStoreTips!!.setVisibility(View.GONE)
        }
    }

    override fun getPresenter(): HomeContract.HomePresenter? {
        return presenter
    }

    /**
     * Plays the hide animation only if the tip is still visible when the 5000 ms delay runs out.
     */
    private val mHideTipsRunnable = Runnable {
        if (appStoreTips != null && appStoreTips!!.getVisibility() == View.VISIBLE) {
            appStoreTips!!.startAnimation(mTipsHideAnim)
        }
    }

    override fun onScrollStateChanged(scrollState: Int) {
        // For scroll state 1 or 2 while a drag is active, the drag is cancelled and the desktop
        // state is ended through endDrag.
        if ((scrollState == 1 || scrollState == 2) && DragController.getInstance().isDragging()) {
            DragController.getInstance().cancel()
            endDrag()
        }
    }

    fun isEnabled(): Boolean {
        return mEnabled
    }

    /**
     * Unlike goHome, also cancels registered dialogs and dismisses the upgrade dialog; from the
     * workspace it leaves the desktop, otherwise it ends the drag or folder state.
     */
    fun returnToHome() {
        if (activity == null) {
            return
        }
        dismissShowingDialogs()
        dismissUpgradeDialog()

        if (currentState === DesktopConfig.State.WORKSPACE) {
            (activity as MainActivity).exitDesktop()
        } else {
            endDrag()
        }
    }

    fun goHome() {
        if (activity == null) {
            return
        }
        if (currentState === DesktopConfig.State.WORKSPACE) {
            (activity as MainActivity).exitDesktop()
        } else {
            endDrag()
        }
    }

    fun dismissUpgradeDialog() {
        if (upgradeDialog != null) {
            upgradeDialog!!.dismiss()
        }
    }

    /**
     * Clears the request dispatcher, dropping the handler added in onCreateView, and restores the
     * navigation bar colour.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        LogUtil.d(TAG, "onDestroyView")
        RequestDispatcher.getInstance().clear()
        requireActivity().window.navigationBarColor = requireActivity().resources.getColor(R.color.activity_main_layout_color)
    }

    companion object {
        private val TAG = "CM.ChildDesktopFragment"
        /**
         * Held in the companion, so it is shared by every instance in the process; it stays true
         * until the first entering animation ends.
         */
        private var isFirstLanuch: Boolean = true
        fun isFirstLaunch() = isFirstLanuch
        /**
         * With no argument the flag is cleared.
         */
        fun setFirstLanuchFlag(isFirst: Boolean = false) {
            isFirstLanuch = isFirst
        }
    }
}
