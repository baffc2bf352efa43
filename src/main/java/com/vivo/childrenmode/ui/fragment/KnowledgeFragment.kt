/*
 * Runs a content page made of a banner, a recommended-video list, a row of menu entries, and
 * fallback layouts for loading, no network and mobile-data consent. The page is the
 * ContentContract.View for a KnowledgeFragmentPresenter created in onCreate. The presenter chooses
 * which fallback layout is visible by calling showLoading, showNoNetwork, showSetMobileData and
 * checkLoadRecommendVideo. The fragment registers with DeepLinkManager and a local broadcast
 * receiver in onCreate and releases both in onDestroy. readyToHandleDeepLink gates pending links,
 * and several display paths call notifyReady so the manager checks again. Pull-to-refresh stays
 * off until RecommendVideoView reports loaded data through RefreshStateListener.
 */
package com.vivo.childrenmode.ui.fragment

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelStoreOwner
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.vivo.childrenmode.ChildrenModeAppLication
import com.vivo.childrenmode.R
import com.vivo.childrenmode.common.report.tracker.ExposureTracker
import com.vivo.childrenmode.common.deeplink.DeepLinkHandler
import com.vivo.childrenmode.common.deeplink.DeepLinkManager
import com.vivo.childrenmode.common.deeplink.info.DeepLinkInfo
import com.vivo.childrenmode.common.util.SystemUtils
import com.vivo.childrenmode.contract.ContentContract
import com.vivo.childrenmode.manager.AccountManager
import com.vivo.childrenmode.manager.ModeManager
import com.vivo.childrenmode.manager.SettingsManager
import com.vivo.childrenmode.model.BannerModel
import com.vivo.childrenmode.model.OrderViewModel
import com.vivo.childrenmode.model.PreferenceModel
import com.vivo.childrenmode.net.SeriesRepository
import com.vivo.childrenmode.presenter.KnowledgeFragmentPresenter
import com.vivo.childrenmode.receiver.RefreshContentBroadcastReceiver
import com.vivo.childrenmode.receiver.RefreshContentBroadcastReceiver.RefreshListener
import com.vivo.childrenmode.ui.activity.LoveChildActivity
import com.vivo.childrenmode.ui.activity.MainActivity
import com.vivo.childrenmode.ui.activity.MyOrderActivity
import com.vivo.childrenmode.ui.activity.PlayHistoryActivity
import com.vivo.childrenmode.ui.adapter.ScrollHelper
import com.vivo.childrenmode.ui.view.AgeSelectDialog
import com.vivo.childrenmode.ui.view.BannerView
import com.vivo.childrenmode.ui.view.CustomSnackbarContentLayout
import com.vivo.childrenmode.ui.view.CustomViewPagerForEx
import com.vivo.childrenmode.ui.view.NewLoadingView
import com.vivo.childrenmode.ui.view.PurchasedImageSpan
import com.vivo.childrenmode.ui.view.RecommendVideoView
import com.vivo.childrenmode.ui.view.RoundImageView2
import com.vivo.childrenmode.ui.view.TipDialog
import com.vivo.childrenmode.ui.view.TipDialogHelper
import com.vivo.childrenmode.ui.view.tip.MenuTipHelper
import com.vivo.childrenmode.common.util.DeviceUtils
import com.vivo.childrenmode.util.LogUtil2
import com.vivo.childrenmode.util.NetWorkUtils
import com.vivo.childrenmode.util.TimeUtils
import com.vivo.vivowidget.AnimButton
import java.util.ArrayList

class KnowledgeFragment : Fragment(R.layout.knowledge_layout), View.OnClickListener, ContentContract.View, DeepLinkManager.DeepLinkListener, RefreshListener {
    /**
     * Tag passed to LogUtil2 by this class's log calls, except the deep-link logs, which use their
     * own tag.
     */
    private val tag = "CM.KnowledgeFragment"
    /**
     * Held so that onPause can dismiss it and clear it, and so that updateAgeDialogLayout can lay
     * it out again after a configuration change. The isShowing checks in showSelectAgeDialog and
     * readyToHandleDeepLink read it.
     */
    private var ageDialog: AgeSelectDialog? = null
    /**
     * Replaced each time showNetworkTipDialog creates a new dialog. It is dismissed whenever a
     * fallback layout or a load takes over, and on pause, but the field is never reset to null.
     */
    private var tipDialog: TipDialog? = null
    /**
     * Set in onCreate. Many later calls use !! or cast it to KnowledgeFragmentPresenter, so they
     * rely on onCreate having already run.
     */
    private var presenter: ContentContract.Presenter? = null
    /**
     * Created lazily by showUnpaidOrderSnackBar and reset to null by its onDismissed callback.
     * onResume treats a non-null value as "the snackbar is up" and reports the unpaid-order
     * exposure again.
     */
    private var purchasedSnackBar: Snackbar? = null
    /**
     * Forwards the two local broadcast actions registered in registerRefreshReceiver to this
     * fragment, which acts as its RefreshListener.
     */
    private val refreshReceiver = RefreshContentBroadcastReceiver(this)
    /**
     * Written only by the AppBarLayout offset listener set up in setupViews. It is read by
     * restoreAppBarExpanded to decide whether to expand the bar again.
     */
    private var collapsingState = CollapsingState.EXPENDED

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogUtil2.d(tag, "onCreate")
        // The presenter must exist before any deep-link callback or broadcast can reach the
        // fragment. Both of those are registered right after this line.
        presenter = KnowledgeFragmentPresenter(this)
        DeepLinkManager.instance.register(this)
        // requireActivity works here because onCreate runs after the fragment is attached to its
        // host.
        registerRefreshReceiver()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The video view is linked to this fragment before the presenter starts, so anything the
        // presenter triggers on it finds the fragment already attached.
        requireView().findViewById<RecommendVideoView>(R.id.mRecommendVideoView).attachFragment(this)
        // Returns quietly if the fragment is detached. A host that is not MainActivity fails the
        // cast.
        val mainActivity = (activity ?: return) as MainActivity
        // Posting defers the measurement until after layout. Read earlier, the icon's width and
        // screen location would still be zero.
        view?.findViewById<ImageView>(R.id.mChildDesktopIv)?.post {
            if (isAdded && activity != null) {
                // getLocationOnScreen writes the icon's x and y into the array that MainActivity
                // returns, so the activity's guide location is filled in place.
                view?.findViewById<ImageView>(R.id.mChildDesktopIv)?.getLocationOnScreen((activity as MainActivity).getGuideLocation())
                val size = mainActivity.getHeadMoreSize()
                // Only index 1 of the activity's size array is overwritten, with the icon width;
                // index 0 is left as the activity set it.
                size[1] = requireView().findViewById<ImageView>(R.id.mChildDesktopIv).width
            }
        }
        presenter!!.start(false, mainActivity, mainActivity)
        // Views are wired after presenter.start, so the click handlers and the initial
        // child-activities menu state are applied once the presenter is running.
        setupViews()
        reportPageShow()
    }

    override fun onResume() {
        super.onResume()
        // Banner exposure is reported on every resume, not only on the first one.
        requireView().findViewById<BannerView>(R.id.mBannerView).reportExposure()
        presenter!!.resume()
        checkNetworkLayouts()
        // While an unpaid-order snackbar is still up and the fragment is not being removed, its
        // count is reported again. A null LiveData value is reported as 0.
        if (purchasedSnackBar != null && !isRemoving) {
            val liveData = OrderViewModel.getOrderViewModel(activity as MainActivity).mNotPaidOrderList
            ExposureTracker.getInstance().reportUnpaidOrderShow(if (liveData.value == null) 0 else liveData.value!!.totalCount)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // A new configuration can change the root and app bar heights, so any visible fallback
        // layout is shown again, which recomputes its size.
        checkNetworkLayouts()
        updateAgeDialogLayout()
    }

    /**
     * Re-applies whichever fallback layout is currently visible. Both are checked independently,
     * so each visible one is refreshed.
     */
    fun checkNetworkLayouts() {
        if (requireView().findViewById<LinearLayout>(R.id.mNoNetworkLayout).visibility == View.VISIBLE) {
            showNoNetwork()
        }
        if (requireView().findViewById<LinearLayout>(R.id.mSetMobileDataLayout).visibility == View.VISIBLE) {
            showSetMobileData()
        }
    }

    override fun onPause() {
        super.onPause()
        // The tip dialog is only dismissed, while the age dialog is also cleared, so the next
        // showSelectAgeDialog call builds a fresh one.
        if (tipDialog?.isShowing == true) {
            tipDialog!!.dismiss()
        }
        if (ageDialog?.isShowing == true) {
            // Dismissing fires the listener set in showSelectAgeDialog, which can call
            // checkUpgrade and always calls DeepLinkManager.notifyReady.
            ageDialog!!.dismiss()
            ageDialog = null
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        DeepLinkManager.instance.unregister(this)
        // Pairs with the registrations made in onCreate. requireContext is still valid in
        // onDestroy.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(refreshReceiver)
    }

    private fun setupViews() {
        // Only the top padding changes: it becomes the status bar height plus the title bar
        // dimension. For example, 24 px plus 56 px gives 80 px, and the start, end and bottom
        // paddings are kept as they were.
        requireView().findViewById<ConstraintLayout>(R.id.mKnowledgeRoot).setPaddingRelative(requireView().findViewById<ConstraintLayout>(R.id.mKnowledgeRoot).getPaddingStart(),
                (SystemUtils.getStatusBarHeight(this.requireActivity()) + resources.getDimensionPixelSize(R.dimen.main_title_bar_height)),
                requireView().findViewById<ConstraintLayout>(R.id.mKnowledgeRoot).getPaddingEnd(),
                requireView().findViewById<ConstraintLayout>(R.id.mKnowledgeRoot).getPaddingBottom())
        // Every menu entry and button below routes to onClick, which tells them apart by view id.
        requireView().findViewById<RelativeLayout>(R.id.mChildrenActivitiesMenu).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.mScanMenu).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.mGrowthReportMenuLinearLayout).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.mPlayRecordMenu).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.mChildDeskTopMenuRelativeLayout).setOnClickListener(this)
        requireView().findViewById<AnimButton>(R.id.mNetworkRefresh).setOnClickListener(this)
        requireView().findViewById<AnimButton>(R.id.mSetMobileDataConfirm).setOnClickListener(this)
        requireView().findViewById<AnimButton>(R.id.mCustomSetData).setOnClickListener(this)
        SystemUtils.styleButton(requireView().findViewById<AnimButton>(R.id.mCustomSetData))
        // Refresh and app bar scrolling start disabled. RefreshStateListener turns them on once
        // the video list reports that data has loaded.
        setRefreshEnabled(false)
        updateChildActivitiesMenu((SeriesRepository.getAvailability()))
        // The offset is negative while the bar scrolls up, so its absolute value is compared with
        // the full scroll range. With a range of 300, an offset of -300 gives COLLAPSING and an
        // offset of -299 gives EXPENDED.
        requireView().findViewById<AppBarLayout>(R.id.mAppBarLayout).addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { layout, offset -> collapsingState = if (Math.abs(offset) >= layout.totalScrollRange) CollapsingState.COLLAPSING else CollapsingState.EXPENDED })
    }

    /**
     * Toggles app bar scrolling, pull-to-refresh and load-more together. The change is posted so
     * it runs after pending layout, and it is skipped if the fragment has detached by then.
     */
    fun setRefreshEnabled(enable: Boolean) {
        view?.findViewById<AppBarLayout>(R.id.mAppBarLayout)?.post {
            if (!isAdded || activity == null) return@post
            ScrollHelper.setAppBarEnabled(requireView().findViewById<AppBarLayout>(R.id.mAppBarLayout), enable)
            requireView().findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout).setEnableRefresh(enable)
            requireView().findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout).setEnableLoadMore(enable)
        }
    }

    /**
     * Does nothing when detached or when an age dialog is already showing, so repeated calls never
     * stack dialogs.
     */
    override fun showSelectAgeDialog(category: String, hasDisclaimer: Boolean) {
        if (activity == null) {
            return
        }
        if (ageDialog?.isShowing == true) {
            return
        }
        // This flag is written before the dialog appears. readyToHandleDeepLink requires it for
        // purposes -1 and 4, but also requires that no age dialog is showing.
        PreferenceModel.getInstance().setBooleanValue("select_age_dialog_display", true)
        ageDialog = AgeSelectDialog(requireContext(), R.style.SelectAgeDialog, category)
        // On dismissal the listener calls checkUpgrade only when hasDisclaimer is true. It always
        // calls notifyReady, so deep links deferred while the dialog was up are checked again.
        ageDialog!!.setOnDismissListener(object : DialogInterface.OnDismissListener {
            override fun onDismiss(di: DialogInterface) {
                if (activity == null) {
                    return
                }
                if (hasDisclaimer) {
                    (activity as MainActivity).checkUpgrade()
                }
                DeepLinkManager.instance.notifyReady()
            }
        })
        ageDialog!!.show()
        ExposureTracker.getInstance().reportAgeDialog(category)
    }

    /**
     * Skips the call while a tip dialog is already visible. Otherwise it creates and shows a new
     * one, replacing the field.
     */
    fun showNetworkTipDialog() {
        if (tipDialog?.isShowing == true) {
            return
        }
        tipDialog = TipDialogHelper.createTipDialog(requireActivity(), "2", 3000)
        tipDialog!!.show()
    }

    /**
     * Switches to the mobile-data consent state: it hides the loading and no-network layouts,
     * clears the list, expands the app bar and disables refresh.
     */
    override fun showSetMobileData() {
        if (tipDialog?.isShowing == true) {
            tipDialog!!.dismiss()
        }
        requireView().findViewById<NewLoadingView>(R.id.mLoadingView).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.mNoNetworkLayout).visibility = View.GONE
        requireView().findViewById<RecommendVideoView>(R.id.mRecommendVideoView).clearContent()
        requireView().findViewById<AppBarLayout>(R.id.mAppBarLayout).setExpanded(true)
        // The visibility change is posted, so it lands after the app bar expansion. The image is
        // shown only while mobile data is switched off.
        requireView().findViewById<LinearLayout>(R.id.mSetMobileDataLayout).post {
            if (activity == null) {
                return@post
            }
            requireView().findViewById<LinearLayout>(R.id.mSetMobileDataLayout).visibility = View.VISIBLE
            if (SystemUtils.isMobileDataOn(this.requireActivity())) {
                requireView().findViewById<ImageView>(R.id.mMobileDataLayoutImage).visibility = View.GONE
            } else {
                requireView().findViewById<ImageView>(R.id.mMobileDataLayoutImage).visibility = View.VISIBLE
            }
        }
        // setRefreshEnabled posts again internally, so the refresh toggle runs two frames later,
        // after the layout change above.
        requireView().findViewById<AppBarLayout>(R.id.mAppBarLayout).post { setRefreshEnabled(false) }
        // Records that the consent layout has been shown at least once and reports its exposure.
        PreferenceModel.getInstance().setBooleanValue("has_show_set_data_flow", true)
        ExposureTracker.getInstance().reportSetDataFlow()
    }

    fun hideMobileDataLayout() {
        requireView().findViewById<LinearLayout>(R.id.mSetMobileDataLayout).visibility = View.GONE
    }

    /**
     * Acts only when the video view exists and has no data shown, so content already on screen is
     * never replaced by the no-network layout.
     */
    override fun showNoNetwork() {
        LogUtil2.d(tag, " showNoNetwork ")
        if (view?.findViewById<RecommendVideoView>(R.id.mRecommendVideoView) != null && !requireView().findViewById<RecommendVideoView>(R.id.mRecommendVideoView).isDataShown()) {
            // Returns without changing the layout when the stored data-network preference is on,
            // SystemUtils.isDataAllowed returns true and no connection exists.
            if (PreferenceModel.getInstance().getDataNetWorkEnable() && SystemUtils.isDataAllowed(requireContext()) && !NetWorkUtils.isNetworkConnected(requireContext())) {
                return
            } else {
                requireView().findViewById<NewLoadingView>(R.id.mLoadingView).visibility = View.GONE
                hideMobileDataLayout()
                requireView().findViewById<RecommendVideoView>(R.id.mRecommendVideoView).clearContent()
                requireView().findViewById<AppBarLayout>(R.id.mAppBarLayout).setExpanded(true)
                requireView().findViewById<LinearLayout>(R.id.mNoNetworkLayout).post {
                    if (activity == null) {
                        return@post
                    }
                    val params = (requireView().findViewById<LinearLayout>(R.id.mNoNetworkLayout).layoutParams as FrameLayout.LayoutParams)
                    // The layout fills the space between the app bar and the bottom navigation.
                    // For example, a root of 2000 px, an app bar of 600 px and a navigation bar of
                    // 150 px give a height of 1250 px. The value is measured inside the post,
                    // after layout.
                    params.height = requireView().findViewById<ConstraintLayout>(R.id.mKnowledgeRoot).height - requireView().findViewById<AppBarLayout>(R.id.mAppBarLayout).height - resources.getDimensionPixelSize(R.dimen.bottom_nav_height)
                    requireView().findViewById<LinearLayout>(R.id.mNoNetworkLayout).layoutParams = (params)
                    requireView().findViewById<LinearLayout>(R.id.mNoNetworkLayout).visibility = View.VISIBLE
                }
                requireView().findViewById<AppBarLayout>(R.id.mAppBarLayout).post { setRefreshEnabled(false) }
                // Showing this state counts as ready for deep links, so pending links can be
                // checked.
                DeepLinkManager.instance.notifyReady()
            }
        }
    }

    /**
     * Uses the same early-return condition as showNoNetwork. Otherwise the tip appears only when
     * the host is attached, the main guide is not showing and no network is available.
     */
    override fun showNetErrorTipIfNeeded() {
        if (PreferenceModel.getInstance().getDataNetWorkEnable() && SystemUtils.isDataAllowed(requireContext()) && !NetWorkUtils.isNetworkConnected(requireContext())) {
            return
        } else if (activity != null && !(activity as MainActivity).isGuideShowing() && !NetWorkUtils.isNetworkAvailable(context)) {
            showNetworkTipDialog()
        }
    }

    override fun onTipAction() {
        (activity as MainActivity).showMainGuide()
    }

    /**
     * Resets the page to its loading state: the list is empty, the app bar is expanded, both
     * fallback layouts are hidden and only the loading view is visible.
     */
    override fun showLoading() {
        requireView().findViewById<RecommendVideoView>(R.id.mRecommendVideoView).clearContent()
        requireView().findViewById<AppBarLayout>(R.id.mAppBarLayout).setExpanded(true)
        hideMobileDataLayout()
        requireView().findViewById<LinearLayout>(R.id.mNoNetworkLayout).visibility = View.GONE
        requireView().findViewById<NewLoadingView>(R.id.mLoadingView).visibility = View.VISIBLE
    }

    fun hideNoNetworkAndLoading() {
        hideMobileDataLayout()
        requireView().findViewById<LinearLayout>(R.id.mNoNetworkLayout).visibility = View.GONE
        requireView().findViewById<NewLoadingView>(R.id.mLoadingView).visibility = View.GONE
    }

    /**
     * Loads only if the settings allow the data network, the user has confirmed data use on the
     * consent layout, or Wi-Fi is connected. In every other case the consent layout is shown
     * instead.
     */
    override fun checkLoadRecommendVideo(groupId: Int) {
        LogUtil2.d(tag, " checkloadRecommendVideoContent groupId $groupId")
        val dataNetworkEnable = SettingsManager.instance.getSettings()!!.dataNetworkEnable
        // Written as true by the mSetMobileDataConfirm click, so once the user confirms, later
        // calls skip the consent layout.
        val hasSetDataFlow: Boolean = PreferenceModel.getInstance().getBooleanValue("has_set_data_flow_by_user", false)
        if (dataNetworkEnable || hasSetDataFlow || NetWorkUtils.isWifiConnected()) {
            presenter!!.showLoading()
            loadRecommendVideoContent(groupId)
        } else {
            showSetMobileData()
        }
    }

    /**
     * Skips the consent check made in checkLoadRecommendVideo. With no network it shows the
     * no-network state, possibly the tip, and reports a load failure, and no load starts.
     */
    override fun loadRecommendVideoContent(groupId: Int) {
        LogUtil2.d(tag, " loadRecommendVideoContent groupId $groupId")
        if (!NetWorkUtils.isNetworkAvailable(requireContext().applicationContext)) {
            LogUtil2.d(tag, " loadRecommendVideoContent no network")
            showNoNetwork()
            showNetErrorTipIfNeeded()
            ExposureTracker.getInstance().reportLoadFailed("0")
            return
        }
        if (tipDialog?.isShowing == true) {
            tipDialog!!.dismiss()
        }
        // The host must be both a ViewModelStoreOwner and a LifecycleOwner. The loading view is
        // passed along, and onDataLoaded decides whether refresh is re-enabled.
        requireView().findViewById<RecommendVideoView>(R.id.mRecommendVideoView).loadData(groupId, requireView().findViewById<NewLoadingView>(R.id.mLoadingView), activity as ViewModelStoreOwner,
                (activity as LifecycleOwner), object : RefreshStateListener {
            override fun onDataLoaded(state: Boolean) {
                setRefreshEnabled(state)
            }
        })
    }

    override fun refreshBanner() {
        (requireView().findViewById<BannerView>(R.id.mBannerView)).reset()
    }

    override fun updateReportRedDot(isPurchased: Boolean) {
        // getToday is compared with the date saved when the report menu was clicked, so after a
        // click the dot stays hidden for the rest of that day.
        if (TimeUtils.getToday() == PreferenceModel.getInstance().getStringValue("has_click_report_not_red_dot", null)) {
            LogUtil2.d(tag, " this red dot was clicked")
            return
        }
        if (view?.findViewById<ImageView>(R.id.mReportNotReadView) != null) {
            // The report dot is shown only for purchased users, and only while the
            // children-activities red icon is not visible, so the two dots are not shown together
            // when this runs.
            requireView().findViewById<ImageView>(R.id.mReportNotReadView).visibility = (if (isPurchased && requireView().findViewById<ImageView>(R.id.mChildrenActivitiesRedIv).visibility != View.VISIBLE) View.VISIBLE else View.GONE)
        }
    }

    /**
     * isAdultAge picks the before_age or after_age drawable for each of the three icons. Each view
     * is null-checked because the presenter may call this when the view is absent.
     */
    override fun updateMenuIcons(isAdultAge: Boolean) {
        var growthResId = if (isAdultAge) R.drawable.before_age_growth_report else R.drawable.after_age_growth_report
        var playResId = if (isAdultAge) R.drawable.before_age_play_record else R.drawable.after_age_play_record
        var deskResId = if (isAdultAge) R.drawable.before_age_desktop else R.drawable.after_age_desktop
        if (view?.findViewById<ImageView>(R.id.mGrowthReportIv) != null) {
            requireView().findViewById<ImageView>(R.id.mGrowthReportIv).setImageResource(growthResId)
        }
        if (view?.findViewById<ImageView>(R.id.mPlayRecordIv) != null) {
            requireView().findViewById<ImageView>(R.id.mPlayRecordIv).setImageResource(playResId)
        }
        if (view?.findViewById<ImageView>(R.id.mChildDesktopIv) != null) {
            requireView().findViewById<ImageView>(R.id.mChildDesktopIv).setImageResource(deskResId)
        }
    }

    override fun updateAgeDialogLayout() {
        ageDialog?.updateLayout()
    }

    /**
     * Makes the banner visible if it was GONE, replaces its items with bannerList and then signals
     * deep-link readiness.
     */
    override fun setBannerList(bannerList: ArrayList<BannerModel>) {
        if (view?.findViewById<BannerView>(R.id.mBannerView) == null) {
            return
        }
        if ((requireView().findViewById<BannerView>(R.id.mBannerView)).getVisibility() == View.GONE) {
            requireView().findViewById<BannerView>(R.id.mBannerView).visibility = (View.VISIBLE)
        }
        requireView().findViewById<BannerView>(R.id.mBannerView).updateBanners(bannerList)
        DeepLinkManager.instance.notifyReady()
    }

    /**
     * Shows the banner container and the static cover image and hides the pager, so the cover
     * stands in for the sliding banners. Readiness is signalled only when both views exist.
     */
    override fun hideBannerCover() {
        if (isAdded) {
            if (view?.findViewById<BannerView>(R.id.mBannerView) != null && view?.findViewById<RoundImageView2>(R.id.mBannerCover) != null) {
                requireView().findViewById<BannerView>(R.id.mBannerView).visibility = (View.VISIBLE)
                requireView().findViewById<RoundImageView2>(R.id.mBannerCover).visibility = (View.VISIBLE)
                requireView().findViewById<CustomViewPagerForEx>(R.id.mBannerPager).visibility = (View.GONE)
                DeepLinkManager.instance.notifyReady()
            }
        }
    }

    /**
     * Lets the presenter reach the host without risking the exception that requireActivity throws
     * when detached.
     */
    override fun getActivityOrNull(): Activity? {
        return activity
    }

    override fun reportPageShow() {
        ExposureTracker.getInstance().reportPageShow()
    }

    /**
     * The scan entry is hidden in school-age mode or when the device does not support scanning.
     */
    override fun updateScanMenu() {
        if (ModeManager.isSchoolAge() || !DeviceUtils.isScanSupported()) {
            requireView().findViewById<RelativeLayout>(R.id.mScanMenu).visibility = View.GONE
        } else {
            requireView().findViewById<RelativeLayout>(R.id.mScanMenu).visibility = View.VISIBLE
        }
    }

    /**
     * The menu is shown only when show is true and the mode is school-age. Both setupViews and the
     * presenter call this.
     */
    override fun updateChildActivitiesMenu(show: Boolean) {
        if (show && ModeManager.isSchoolAge()) {
            // The red icon stays until the menu is first clicked, because onClick stores
            // child_activities_red_icon_showed as true. The report dot is then re-evaluated
            // against the icon's new visibility.
            if (!PreferenceModel.getInstance().getBooleanValue("child_activities_red_icon_showed", false)) {
                if (view?.findViewById<ImageView>(R.id.mChildrenActivitiesRedIv) != null) {
                    requireView().findViewById<ImageView>(R.id.mChildrenActivitiesRedIv).visibility = View.VISIBLE
                }
                updateReportRedDot((presenter as KnowledgeFragmentPresenter).isPurchased)
            }
            // Exposure is reported only when the menu goes from not visible, or absent, to
            // visible. It is therefore not counted again on repeated calls while the menu is
            // already shown.
            if (view?.findViewById<RelativeLayout>(R.id.mChildrenActivitiesMenu) == null || requireView().findViewById<RelativeLayout>(R.id.mChildrenActivitiesMenu).visibility != View.VISIBLE) {
                ExposureTracker.getInstance().reportChildActivitiesShow()
            }
            if (view?.findViewById<RelativeLayout>(R.id.mChildrenActivitiesMenu) != null) {
                requireView().findViewById<RelativeLayout>(R.id.mChildrenActivitiesMenu).visibility = View.VISIBLE
            }
        } else {
            if (view?.findViewById<RelativeLayout>(R.id.mChildrenActivitiesMenu) != null) {
                requireView().findViewById<RelativeLayout>(R.id.mChildrenActivitiesMenu).visibility = View.GONE
            }
            // Hiding the menu also hides its red icon. The report dot is then re-evaluated, so it
            // can appear now that the icon is gone.
            val redIcon: ImageView? = view?.findViewById(R.id.mChildrenActivitiesRedIv)
            if (redIcon != null) {
                redIcon.visibility = View.GONE
            }
            updateReportRedDot((presenter as KnowledgeFragmentPresenter).isPurchased)
        }
    }

    fun isAgeDialogShowing(): Boolean {
        return ageDialog?.isShowing == true
    }

    fun isTipDialogShowing(): Boolean {
        return tipDialog?.isShowing == true
    }

    /**
     * Asks MenuTipHelper to show tips anchored on the scan menu and the desktop menu label.
     * Nothing happens when the fragment is detached.
     */
    fun setupMenuTips() {
        if (activity == null) {
            return
        }
        MenuTipHelper.showTip(requireView().findViewById<RelativeLayout>(R.id.mScanMenu), requireActivity())
        MenuTipHelper.showTip(requireView().findViewById<TextView>(R.id.mChildDeskTopMenu), requireActivity())
    }

    fun getPresenter(): ContentContract.Presenter? {
        return presenter
    }

    override fun onClick(v: View?) {
        // isPurchased is read once per click and passed with each branch's click report.
        val isPurchased = (presenter as KnowledgeFragmentPresenter).isPurchased
        when (v?.id) {
            R.id.mChildrenActivitiesMenu -> {
                val intent = Intent(activity, LoveChildActivity::class.java)
                intent.putExtra("ageId", presenter!!.ageId)
                // The new activity starts in a fresh task that clears the existing one.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                if (activity != null) {
                    activity!!.startActivity(intent)
                }
                // Persisting this flag stops updateChildActivitiesMenu from showing the red icon
                // again. updateReportRedDot then runs with the icon now hidden.
                PreferenceModel.getInstance().setBooleanValue("child_activities_red_icon_showed", true)
                requireView().findViewById<ImageView>(R.id.mChildrenActivitiesRedIv).visibility = View.GONE
                ExposureTracker.getInstance().reportClick(isPurchased, "4")
                updateReportRedDot(isPurchased)
            }
            R.id.mScanMenu -> {
                presenter!!.onScanClicked()
                ExposureTracker.getInstance().reportClick(isPurchased, "3")
            }
            R.id.mGrowthReportMenuLinearLayout -> {
                // Clearing the dot stores today's date, and updateReportRedDot uses that date to
                // keep the dot hidden until the date changes.
                if (requireView().findViewById<ImageView>(R.id.mReportNotReadView).visibility == View.VISIBLE) {
                    requireView().findViewById<ImageView>(R.id.mReportNotReadView).visibility = View.GONE
                    PreferenceModel.getInstance().setStringValue("has_click_report_not_red_dot", TimeUtils.getToday())
                }
                presenter!!.onPageSelected("0", isPurchased)
                ExposureTracker.getInstance().reportClick(isPurchased, "0")
            }
            R.id.mPlayRecordMenu -> {
                val intent1 = Intent(activity, PlayHistoryActivity::class.java)
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent1)
                ExposureTracker.getInstance().reportClick(isPurchased, "1")
            }
            R.id.mChildDeskTopMenuRelativeLayout -> {
                (activity as MainActivity).showDesktop()
                ExposureTracker.getInstance().reportClick(isPurchased, "2")
            }
            R.id.mNetworkRefresh -> {
                // The loading state is shown before the network check. showNoNetwork can then
                // replace it when no network is available.
                showLoading()
                // Reads the stored group id, which defaults to 3 when none has been saved.
                val groupId = PreferenceModel.getInstance().getIntValue("group_id", 3)
                if (!NetWorkUtils.isNetworkAvailable(requireActivity().applicationContext)) {
                    showNoNetwork()
                    showNetErrorTipIfNeeded()
                    return
                }
                showLoading()
                (presenter as KnowledgeFragmentPresenter).reloadCategories()
                checkLoadRecommendVideo(groupId)
            }
            R.id.mSetMobileDataConfirm -> {
                // The loading view is shown while the presenter requests data. The stored consent
                // flag makes later checkLoadRecommendVideo calls load directly. The report carries
                // the current data usage limit.
                requireView().findViewById<NewLoadingView>(R.id.mLoadingView).visibility = View.VISIBLE
                presenter!!.requestNetworkData()
                hideMobileDataLayout()
                PreferenceModel.getInstance().setBooleanValue("has_set_data_flow_by_user", true)
                ExposureTracker.getInstance().reportDataFlowSet("1", SettingsManager.instance.getSettings()!!.mDataUsageLimit.toString())
            }
            R.id.mCustomSetData -> presenter!!.onCustomSetDataClicked()
        }
    }

    /**
     * Starts banner auto-play. This is a no-op when the view is gone, and stopBannerScroll is
     * guarded the same way.
     */
    fun startBannerScroll() {
        view?.findViewById<BannerView>(R.id.mBannerView)?.startBannerAutoPlay()
    }

    fun stopBannerScroll() {
        view?.findViewById<BannerView>(R.id.mBannerView)?.stopBannerAutoPlay()
    }

    /**
     * Returns if the content layout is gone. A total of zero dismisses any visible snackbar, and
     * the onDismissed callback then clears the field.
     */
    override fun showUnpaidOrderSnackBar(newTotal: Int, isRefresh: Boolean) {
        val coordinatorLayout = view?.findViewById<CoordinatorLayout>(R.id.mKnowledgeContent)
        if (coordinatorLayout == null) return
        if (newTotal == 0) {
            purchasedSnackBar?.dismiss()
            return
        }
        if (purchasedSnackBar == null) {
            // The snackbar is created indefinite and empty. Its content is built by hand below on
            // every call.
            purchasedSnackBar = Snackbar.make(requireView().findViewById<CoordinatorLayout>(R.id.mKnowledgeContent), "", Snackbar.LENGTH_INDEFINITE)
        }
        // Only show when already visible, when asked to refresh, or when the manager allows it.
        if (!purchasedSnackBar!!.isShown && !isRefresh && !AccountManager.getInstance()!!.canShowUnpaidNotice()) return
        // The span covers the trailing " -image" text, from xml.length to the end. For example, a
        // 10-character message gives a 17-character string, and the span covers indices 10 to 17,
        // space included.
        val xml = resources.getString(R.string.unpaid_order_noti, newTotal)
        val imageSpan = PurchasedImageSpan(ChildrenModeAppLication.getInstance(), R.drawable.ic_bottom_purchased_more)
        val snackbar = SpannableString("$xml -image")
        snackbar.setSpan(imageSpan, xml.length, snackbar.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        (purchasedSnackBar!!.view as ViewGroup).removeAllViews()
        val customView = LayoutInflater.from(context).inflate(R.layout.test_snack_bar_layout, null) as CustomSnackbarContentLayout
        customView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, resources.getDimensionPixelSize(R.dimen.snackbar_height))
        (purchasedSnackBar!!.view as ViewGroup).addView(customView)
        val message = customView.findViewById<TextView>(R.id.snackbar_text)
        val action = customView.findViewById<View>(R.id.snackbar_action)
        message.text = snackbar
        purchasedSnackBar!!.view.setBackgroundColor(resources.getColor(R.color.bottom_purchased_bg_color))
        // Tapping the message dismisses the snackbar and opens the order list in a new cleared
        // task. Tapping the action only dismisses it. Each tap is reported with its own code and
        // the current unpaid count.
        message.setOnClickListener {
            purchasedSnackBar!!.dismiss()
            val intent = Intent(activity, MyOrderActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            getActivityOrNull()!!.startActivity(intent)
            ExposureTracker.getInstance().reportUnpaidOrderClick("1", OrderViewModel.getOrderViewModel((activity as MainActivity)).getUnPurchasedOrderNum())
        }
        action.setOnClickListener {
            purchasedSnackBar!!.dismiss()
            ExposureTracker.getInstance().reportUnpaidOrderClick("2", OrderViewModel.getOrderViewModel((activity as MainActivity)).getUnPurchasedOrderNum())
        }
        // The custom behavior turns off swipe-to-dismiss, so the snackbar closes only through its
        // two tap targets or a zero total.
        purchasedSnackBar!!.setBehavior(object : BaseTransientBottomBar.Behavior() {
            override fun canSwipeDismissView(child: View): Boolean {
                return false
            }
        })
        purchasedSnackBar!!.addCallback(object : BaseTransientBottomBar.BaseCallback<Snackbar>() {
            override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
                super.onDismissed(transientBottomBar, event)
                // Clearing the field makes the next call create a fresh snackbar and stops
                // onResume from re-reporting its exposure.
                purchasedSnackBar = null
            }
        })
        purchasedSnackBar!!.show()
        // After showing, the account manager's unpaid flag is cleared, the count is reported and
        // the show time is saved in milliseconds.
        AccountManager.getInstance()!!.setUnpaidShown(false)
        ExposureTracker.getInstance().reportUnpaidOrderShow(newTotal)
        PreferenceModel.getInstance().setLongValue("day_unpaid_order_showed", System.currentTimeMillis())
    }

    /**
     * Returns true only for purposes -1, 4, 6 and 7, and only when that purpose's conditions hold.
     * Other purposes, or a missing host, return false so the manager keeps the link pending.
     */
    override fun readyToHandleDeepLink(deepLinkInfo: DeepLinkInfo): Boolean {
        val purpose = deepLinkInfo.purpose
        LogUtil2.d("CM.DLStore", "readyToHandleDeepLink deepLinkInfo.purpose = $purpose ageDialogDisplayed = " + PreferenceModel.getInstance().getBooleanValue("select_age_dialog_display", false))
        val activity = getActivity() as MainActivity?
        if (activity != null) {
            // Purposes -1 and 4 need the age-selection flag to be set, no age dialog open, an idle
            // main presenter and no storage-permission dialog shown.
            when (deepLinkInfo.purpose) {
                -1, 4 -> {
                    // The age has to be chosen and nothing may cover the page yet
                    if (!PreferenceModel.getInstance().getBooleanValue("select_age_dialog_display", false)) {
                        return false
                    }
                    if (ageDialog?.isShowing == true) {
                        return false
                    }
                    if (activity.mainPresenter!!.isBusy()) {
                        return false
                    }
                    if (activity.showStoragePermissionDialog() != null && activity.showStoragePermissionDialog()!!.isShown()) {
                        return false
                    }
                    return true
                }

                // Purpose 6 waits until the loading view exists and is GONE, which means the
                // content has finished loading or a fallback layout has replaced it.
                6 -> {
                    if (view?.findViewById<NewLoadingView>(R.id.mLoadingView) == null) {
                        return false
                    }
                    if (requireView().findViewById<NewLoadingView>(R.id.mLoadingView).visibility != View.GONE) {
                        return false
                    }
                    return true
                }

                // Purpose 7 only needs the main presenter to be idle.
                7 -> {
                    if (activity.mainPresenter!!.isBusy()) {
                        return false
                    }
                    return true
                }
            }
        }
        return false
    }

    /**
     * A missing host is reported to the manager with code "5". Otherwise each handled purpose runs
     * its action, and the link is always reported as handled at the end.
     */
    override fun handleDeepLink(deepLinkInfo: DeepLinkInfo) {
        LogUtil2.d("CM.DLStore", "main handleDeepLink deepLinkInfo.purpose = " + deepLinkInfo.purpose)
        val activity = getActivity() as MainActivity?
        if (activity == null) {
            DeepLinkManager.instance.notifyHandled("5")
            return
        }
        when (deepLinkInfo.purpose) {
            -1 -> deepLinkInfo.setResultCode(if (canScan(activity)) "1" else "5")
            4 -> deepLinkInfo.setResultCode(if (MenuTipHelper.canShowTip(requireView().findViewById<RelativeLayout>(R.id.mChildDeskTopMenuRelativeLayout), activity)) "1" else "5")
            6 -> DeepLinkHandler.launch(deepLinkInfo)
            7 -> activity.mainPresenter?.openFromDeepLink()
        }
        DeepLinkManager.instance.notifyHandled(deepLinkInfo)
    }

    /**
     * Returns false with a toast when scanning is unsupported or the mode is school-age. In all
     * other cases MenuTipHelper decides based on the scan menu. The toasts use the application
     * context.
     */
    private fun canScan(activity: Activity): Boolean {
        if (DeviceUtils.isScanSupported()) {
            if (ModeManager.isSchoolAge()) {
                val tip: Toast = Toast.makeText(ChildrenModeAppLication.getInstance(), R.string.switch_school_age_to_scan, Toast.LENGTH_SHORT)
                tip.show()
                return false
            }
        } else {
            val tip: Toast = Toast.makeText(ChildrenModeAppLication.getInstance(), R.string.scan_not_support, Toast.LENGTH_SHORT)
            tip.show()
            return false
        }
        return MenuTipHelper.canShowTip(requireView().findViewById<RelativeLayout>(R.id.mScanMenu), activity)
    }

    /**
     * Registers for two actions through the local broadcast manager. The matching unregister call
     * is in onDestroy.
     */
    private fun registerRefreshReceiver() {
        val localManager = LocalBroadcastManager.getInstance(requireActivity())
        val filter = IntentFilter()
        filter.addAction("refresh_knowledge_content_from_data_setting")
        filter.addAction("refresh_purchased_tag")
        localManager.registerReceiver(refreshReceiver, filter)
    }

    /**
     * Acts only while the consent layout is visible. It hides that layout and loads directly,
     * passing the presenter's ageId as the group id.
     */
    override fun refreshMobileDataContent() {
        if (requireView().findViewById<LinearLayout>(R.id.mSetMobileDataLayout).visibility == View.VISIBLE) {
            hideMobileDataLayout()
            loadRecommendVideoContent(presenter!!.ageId)
        }
    }

    override fun pauseRecommendVideo() {
        requireView().findViewById<RecommendVideoView>(R.id.mRecommendVideoView).pauseVideo()
    }

    /**
     * Expands the bar again when it was expanded before. A collapsed bar is expanded only if the
     * current video page reports that it is ready, and otherwise it stays collapsed.
     */
    fun restoreAppBarExpanded() {
        if (collapsingState == CollapsingState.EXPENDED) {
            requireView().findViewById<AppBarLayout>(R.id.mAppBarLayout).setExpanded(true)
        } else if (requireView().findViewById<RecommendVideoView>(R.id.mRecommendVideoView).isCurrentPageReady()) {
            requireView().findViewById<AppBarLayout>(R.id.mAppBarLayout).setExpanded(true)
        }
    }

    /**
     * The two app bar states written by the offset listener in setupViews.
     */
    private enum class CollapsingState {
        EXPENDED,
        COLLAPSING
    }

    /**
     * Passed to RecommendVideoView.loadData. The state value it reports turns refresh and app bar
     * scrolling on or off through setRefreshEnabled.
     */
    interface RefreshStateListener {
        fun onDataLoaded(state: Boolean)
    }
}
